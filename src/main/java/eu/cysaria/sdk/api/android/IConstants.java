package eu.cysaria.sdk.api.android;

/**
 * Interface containing the constants that are used within the CYSARIA middleware
 * client API.
 */
public interface IConstants {

	/**
	 * Search term to identify CYSARIA application(s) on the device.
	 */
	public static final String CYSARIA_SEARCH = "cysaria middleware";

	/**
	 * CYSARIA permission to communicate with the middleware.
	 */
	public static final String CYSARIA_PERMISSION = "eu.cysaria.permission.ACCESS";

	/**
	 * Actual package name of the CYSARIA middleware.
	 */
	public static final String CYSARIA_PACKAGE = "eu.cysaria.application.app";

	/**
	 * Actual package name of the CYSARIA service.
	 */
	public static final String CYSARIA_SERVICE = "eu.cysaria.application.app.CoreService";

	/**
	 * Action of the intent for starting CYSARIA service.
	 */
	public static final String INTENT_START_APPLICATION = "eu.cysaria.action.start";

	/**
	 * Action of the intent for stopping CYSARIA service.
	 */
	public static final String INTENT_STOP_APPLICATION = "eu.cysaria.action.stop";

	/**
	 * Action of the intent for query result callbacks.
	 */
	public static final String INTENT_QUERY_RESULT = "eu.cysaria.action.result";

	/**
	 * Action of the intent for stream query result callbacks.
	 */
	public static final String INTENT_STREAM_RESULT = "eu.cysaria.action.result.cqels";

	/**
	 * Action of the intent for registering a client application with CYSARIA.
	 */
	public static final String INTENT_SET_REGISTRATION = "eu.cysaria.action.registration";

	/**
	 * Action of the intent for adding a configuration.
	 */
	public static final String INTENT_ADD_CONFIGURATION = "eu.cysaria.action.add";

	/**
	 * Action of the intent for removing a configuration.
	 */
	public static final String INTENT_REMOVE_CONFIGURATION = "eu.cysaria.action.remove";

	/**
	 * Action of the intent for storing data in CYSARIA.
	 */
	public static final String INTENT_STORE_DATA = "eu.cysaria.action.store";

	/**
	 * Action of the intent for executing a continuous query.
	 */
	public static final String INTENT_QUERY_DATA_CONT = "eu.cysaria.action.query.cont";

	/**
	 * Action of the intent for executing a continuous stream query.
	 */
	public static final String INTENT_QUERY_DATA_STREAM = "eu.cysaria.action.query.cqels";

	/**
	 * Action of the intent for executing a onetime query.
	 */
	public static final String INTENT_QUERY_DATA_ONCE = "eu.cysaria.action.query.once";

	/**
	 * Action of the intent for transferring data to someone.
	 */
	public static final String INTENT_TRANSFER_DATA = "eu.cysaria.action.transfer";

	/**
	 * Action of the intent for adding a certificate.
	 */
	public static final String INTENT_ADD_CERTIFICATE = "eu.cysaria.action.security.certificate";

	/**
	 * Action of the intent for bootstrapping NFC authentication.
	 */
	public static final String INTENT_RECEIVE_NFC = "eu.cysaria.action.security.nfc";

	/**
	 * Action of the intent for updating the device descriptor.
	 */
	public static final String INTENT_UPDATE_DEVICE_DESCRIPTOR = "eu.cysaria.action.communication.devicedescriptor";

	/**
	 * Extra of the different intents for the application's package.
	 */
	public static final String EXTRA_PACKAGE = "package";

	/**
	 * Extra of the different intents for the data of the query result
	 * callbacks.
	 */
	public static final String EXTRA_DATA = "data";

	/**
	 * Extra of the different intents for the identifier of the query result
	 * callbacks.
	 */
	public static final String EXTRA_ID = "id";

	/**
	 * Extra of the different intents for the success of the query result
	 * callbacks.
	 */
	public static final String EXTRA_SUCCESS = "success";

	/**
	 * Extra of the different (list) intents for indicating whether the result
	 * is complete (for all packages).
	 */
	public static final String EXTRA_COMPLETE = "complete";

	/**
	 * Extra of the different intents for specifying the pseudonym of the user.
	 */
	public static final String EXTRA_PSEUDONYM = "pseudonym";

}
