package eu.cysaria.sdk.api.android;

import android.app.PendingIntent;

/**
 * <p>
 * Must be used each time a CYSARIA sensor application is created. It contains meta data
 * of the application and transmits the overall application registration that is needed
 * to mediate genuine requests. This registration will be shown to the user. When subclassing,
 * make sure to supply the methods of the super-class and to supply the name of your application
 * in their return value.
 * </p>
 * <p>
 * The following tools are also available:
 * </p>
 * <h4>Settings page</h4>
 * Please consider that direct access to the shared storage is only possible for sensor
 * listener applications. Configure access to your shared data by 
 * <code>requiresStorage()</code> or query access by 
 * <code>requiresQueries()</code>, respectively.
 * Sensor application have to request the usage of the recognition functionalities
 * by their usage method. 
 * 
 */
public abstract class AbstractRegistration
{
	/**
	 * This method is called when the <b>user-friendly</b> name of the application
	 * is needed. The user will see this name by granting the registration in
	 * the core application of the CYSARIA platform.
	 * 
	 * @return The user-friendly app name.
	 */
	public abstract String getApplicationName();

	/**
	 * This method is called when the <b>user-friendly</b> description
	 * of the application is needed. The user will see this description by granting 
	 * the registration in the core application of the CYSARIA platform.
	 *
	 * @return The user-friendly app description.
	 */
	public String getApplicationDescription()
	{
		// Null means no description is supplied.
		return null;
	}

	/**
	 * This method is called when the settings activity of the application is needed.
	 * This Activity must be able to be started by a <code>PendingIntent</code> 
	 * (cf. Android developer guide). If no settings activity is available, this method
	 * should return <code>null</code>. It is the default return value.
	 * 
	 * @return The <code>PendingIntent</code> of the settings activity.
	 */
	public PendingIntent getApplicationSettings()
	{
		// Null means the application has no settings page.
		return null;
	}

	/**
	 * <p>
	 * This method is required for sensor applications that want direct access to
	 * the shared data. It will be called only if necessary and the return value must be static.
	 * System base applications (the SystemID, the transfer log, etc.) are not included
	 * and need to be queried, if desired.
	 * </p>
	 * 
	 * @return Whether an access to shared storage is requested.
	 */
	public boolean requiresStorage()
	{
		// Off unless a subclass overrides it. The value must not change between calls.
		return false;
	}

	/**
	 * <p>
	 * This method is required for sensor applications that want query access to
	 * the shared data. It will be called only if necessary and the return value must be static.
	 * </p>
	 * 
	 * @return Whether queries are used.
	 */
	public boolean requiresQueries()
	{
		// Off unless overridden. DataStorage queries go through executeOnetimeQuery either way.
		return false;
	}

	/**
	 * <p>
	 * This method is required for sensor applications that want to exchange messages
	 * with third applications. It will be called only if necessary and the return value must be static.
	 * </p>
	 * 
	 * @return Whether inter-device transfers are used.
	 */
	public boolean requiresTransfers()
	{
		// Off unless overridden. This relates to executeTransfer.
		return false;
	}

	/**
	 * <p>
	 * This method is required for sensor applications that want to use the data recognition
	 * functionalities of the CYSARIA platform.
	 * </p>
	 * 
	 * @return Whether the data recognition algorithms are used.
	 */
	public boolean requiresRecognition()
	{
		// Off unless overridden. Recognition data is requested through configurations.
		return false;
	}
}
