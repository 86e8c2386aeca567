package eu.cysaria.sdk.api.android;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Utility class for sending {@link AbstractRegistration} elements to the
 * CYSARIA service.
 * 
 * @see AbstractRegistration
 */
public class ParcelableRegistration implements Parcelable {

	/**
	 * Only these fields cross the parcel; anything added here must also be written in
	 * writeToParcel and read back in readFromParcel at the same position.
	 */
	private String applicationName;
	private String applicationDescription;

	private PendingIntent applicationSettings;
	private boolean requiresStorage;
	private boolean requiresQueries;
	private boolean requiresTransfer;
	private boolean requiresRecognition;

	/**
	 * Creates a registration from an existing instance of the
	 * {@link AbstractRegistration} class.
	 * 
	 * @param registration
	 * The existing instance.
	 */
	public ParcelableRegistration(AbstractRegistration registration) {
		// Values are read from the registration once, at construction; later changes to that
		// registration do not reach this object.
		this.applicationName = registration.getApplicationName();
		this.applicationDescription = registration.getApplicationDescription();

		this.applicationSettings = registration.getApplicationSettings();
		this.requiresStorage = registration.requiresStorage();
		this.requiresQueries = registration.requiresQueries();
		this.requiresTransfer = registration.requiresTransfers();
		this.requiresRecognition = registration.requiresRecognition();
	}

	/**
	 * Used only by CREATOR; every field is filled from the parcel rather than from a registration.
	 */
	private ParcelableRegistration(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Retrieve the name of the CYSARIA application.
	 * 
	 * @return The name of the CYSARIA application.
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Retrieve the description of the CYSARIA application.
	 * 
	 * @return The description of the CYSARIA application.
	 */
	public String getApplicationDescription() {
		return applicationDescription;
	}

	/**
	 * Retrieve the pending intent for the CYSARIA application settings.
	 * 
	 * @return The pending intent for the CYSARIA application settings.
	 */
	public PendingIntent getApplicationSettings() {
		return applicationSettings;
	}

	/**
	 * Retrieve the indication whether the CYSARIA application requires
	 * storage functionality.
	 * 
	 * @return True if the CYSARIA application requires storage functionality.
	 */
	public boolean requiresStorage() {
		return requiresStorage;
	}

	/**
	 * Retrieve the indication whether the CYSARIA application requires
	 * query functionality.
	 * 
	 * @return True if the CYSARIA application requires query functionality.
	 */
	public boolean requiresQueries() {
		return requiresQueries;
	}

	/**
	 * Retrieve the indication whether the CYSARIA application requires
	 * transfer functionality.
	 * 
	 * @return True if the CYSARIA application requires transfer functionality.
	 */
	public boolean requiresTransfers() {
		return requiresTransfer;
	}

	/**
	 * Retrieve the indication whether the CYSARIA application requires
	 * recognition functionality.
	 * 
	 * @return True if the CYSARIA application requires recognition
	 * functionality.
	 */
	public boolean requiresRecognition() {
		return requiresRecognition;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private void readFromParcel(Parcel parcel) {
		// Read order must mirror writeToParcel exactly: name, description, settings intent, then
		// the flag array.
		this.applicationName = parcel.readString();
		this.applicationDescription = parcel.readString();

		// The class loader of this class is passed to unmarshal the PendingIntent.
		this.applicationSettings = parcel.readParcelable(getClass()
				.getClassLoader());

		// Array positions are fixed as queries, recognition, storage, transfer, the same order
		// writeToParcel uses. Reordering either side swaps the flags without any error.
		final boolean[] requires = new boolean[4];
		parcel.readBooleanArray(requires);
		this.requiresQueries = requires[0];
		this.requiresRecognition = requires[1];
		this.requiresStorage = requires[2];
		this.requiresTransfer = requires[3];
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.applicationName);
		parcel.writeString(this.applicationDescription);

		parcel.writeParcelable(this.applicationSettings, 0);

		// Four flags go out as one boolean array; its order must stay in step with readFromParcel.
		parcel.writeBooleanArray(new boolean[] { this.requiresQueries,
				this.requiresRecognition, this.requiresStorage,
				this.requiresTransfer });
	}

	/**
	 * Sets the way how the utility class will be made available to parcelable
	 * objects.
	 */
	public static final Parcelable.Creator<ParcelableRegistration> CREATOR = new Parcelable.Creator<ParcelableRegistration>() {

		@Override
		public ParcelableRegistration createFromParcel(Parcel parcel) {
			return new ParcelableRegistration(parcel);
		}

		@Override
		public ParcelableRegistration[] newArray(int size) {
			return new ParcelableRegistration[size];
		}
	};

}
