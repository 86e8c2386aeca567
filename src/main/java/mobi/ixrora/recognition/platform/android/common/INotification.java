/*
 * Intent action and extra key constants for notifications.
 */
package mobi.ixrora.recognition.platform.android.common;

public class INotification {

	public static final String INTENT_ACTION = "mobi.ixrora.intent.notification";
    public static final String EXTRA_NOTIFICATION = "mobi.ixrora.extra.notification";
}
