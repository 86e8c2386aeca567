/*
 * STAND-IN for the part of Android that delivers started services: Robolectric
 * records the intents that startService sends but delivers none. This helper
 * hands each recorded intent to the service it is addressed to and runs the
 * main looper, until none is left.
 */
package eu.cysaria.application.app;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import eu.cysaria.sdk.api.android.IConstants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

public final class ServiceDelivery {

	private ServiceDelivery() {
	}

	/**
	 * Delivers the started services: intents for the middleware's component to
	 * the middleware stand-in, intents for the application's package to its
	 * service.
	 */
	public static void deliver(CoreService middleware, Service application) {
		ShadowApplication android = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		looper.idle();
		for (Intent intent = android.getNextStartedService(); intent != null; intent = android.getNextStartedService()) {
			String target = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
			if (IConstants.CYSARIA_PACKAGE.equals(target)) {
				middleware.onStartCommand(intent, 0, 0);
			} else if (application.getPackageName().equals(target)) {
				application.onStartCommand(intent, 0, 0);
			}
			looper.idle();
		}
	}
}
