package eu.cysaria.sdk.api.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for receiving event detection callbacks from the CYSARIA
 * middleware. These callbacks are used to handle the failure, success, start or
 * stop of a requested event detection configuration.
 */
public class RecognitionReceiver extends BroadcastReceiver {

	/**
	 * The action for intent filters listening to the event callbacks.
	 */
	public static final String INTENT_ACTION = "eu.cysaria.recognition.notification";

	/**
	 * The extra describing the message of the event callback.
	 * 
	 * @see MESSAGE
	 */
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * The extra describing the configurations of the event callback.
	 */
	public static final String EXTRA_CONFIGURATION = "configurations";

	/**
	 * List of messages that can be send to the client applications.
	 */
	public static enum MESSAGE {
		/**
		 * If the client application is not allowed to start the client based on
		 * the request.
		 */
		DENIED,
		/**
		 * If the client application has started the requested configuration.
		 */
		STARTED,
		/**
		 * If the client application has stopped the requested configuration.
		 */
		STOPPED,
		/**
		 * If the client application has added the requested configuration.
		 */
		ADDED,
		/**
		 * If the client application has removed the requested configuration.
		 */
		REMOVED,
		/**
		 * If the client application failed to start the requested
		 * configuration.
		 */
		FAILED;
	}

	/**
	 * Final, so subclasses override the callbacks instead. All callbacks default to doing nothing.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Any intent with a different action, such as a query result, goes to onResult.
		if (INTENT_ACTION.equals(intent.getAction())) {
			// perform the requested method
			int type = intent.getIntExtra(EXTRA_MESSAGE, -1);
			String[] configurations = intent
					.getStringArrayExtra(EXTRA_CONFIGURATION);

			// A missing configurations extra dispatches nothing, even when a message is present.
			if (configurations != null) {
				for (int i = 0; i < configurations.length; i++) {
					String configuration = configurations[i];
					// Only names prefixed with this app's package are handled. The prefix plus one
					// separator character is removed, so "com.example.app.walk" becomes "walk".
					if (configuration.startsWith(context.getPackageName())) {
						configuration = configuration.substring(context
								.getPackageName().length() + 1);

						// The message travels as a MESSAGE ordinal, with -1 when the extra is
						// absent. Out-of-range values are ignored, and the enum order must match
						// the sender's.
						if (type >= 0 && type < MESSAGE.values().length) {
							switch (MESSAGE.values()[type]) {
							case DENIED:
								onDeny(context, configuration);
								break;
							case STARTED:
								onStart(context, configuration);
								break;
							case STOPPED:
								onStop(context, configuration);
								break;
							case REMOVED:
								onRemove(context, configuration);
								break;
							case ADDED:
								onAdd(context, configuration);
								break;
							case FAILED:
								onFail(context, configuration);
								break;
							}
						}
					}
				}
			}
		} else {
			onResult(context, intent);
		}

	}

	/**
	 * Event callback that is triggered if the configuration has been removed
	 * from the client application for some reason (e.g. the client was removed
	 * due to client starvation).
	 * 
	 * @param context
	 * The context within which the event callback is triggered.
	 * @param configuration
	 * The name of the configuration.
	 */
	public void onRemove(Context context, String configuration) {
	}

	/**
	 * Event callback that is triggered if the configuration has been added to
	 * the client application.
	 * 
	 * @param context
	 * The context within which the event callback is triggered.
	 * @param configuration
	 * The name of the configuration.
	 */
	public void onAdd(Context context, String configuration) {
	}

	/**
	 * Event callback that is triggered if the client application is not allowed
	 * to start for the requested configuration.
	 * 
	 * @param context
	 * The context within which the event callback is triggered.
	 * @param configuration
	 * The name of the configuration.
	 */
	public void onDeny(Context context, String configuration) {
	}

	/**
	 * Event callback that is triggered if the client application started
	 * detection for the requested configuration.
	 * 
	 * @param context
	 * The context within which the event callback is triggered.
	 * @param configuration
	 * The name of the configuration.
	 */
	public void onStart(Context context, String configuration) {
	}

	/**
	 * Event callback that is triggered if the client application stopped
	 * detection for the requested configuration.
	 * 
	 * @param context
	 * The context within which the event callback is triggered.
	 * @param configuration
	 * The name of the configuration.
	 */
	public void onStop(Context context, String configuration) {
	}

	/**
	 * Event callback that is triggered if the client application has failed to
	 * start for the requested configuration.
	 * 
	 * @param context
	 * The context within which the event callback is triggered.
	 * @param configuration
	 * The name of the configuration.
	 */
	public void onFail(Context context, String configuration) {
	}

	/**
	 * Event callback that is triggered for any received intent that is not an
	 * event detection notification, such as query results.
	 * 
	 * @param context
	 * The context within which the event callback is triggered.
	 * @param intent
	 * The received intent.
	 */
	public void onResult(Context context, Intent intent) {
	}

}
