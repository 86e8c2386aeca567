/*
 * Wraps a RecognitionConfiguration so it can travel through an Android Parcel. writeToParcel
 * writes the name, then a component count, then for each component its name, class name, parameter
 * count and name/value pairs. After that come a link count and four strings per link.
 * readFromParcel reads the same fields in the same order, so any change to one side must be
 * mirrored in the other. The public constructor stores a copy, so later additions to the caller's
 * sets do not reach the wrapper.
 */
package mobi.ixrora.recognition.platform.android.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

import mobi.ixrora.recognition.configuration.ComponentConfiguration;
import mobi.ixrora.recognition.configuration.LinkConfiguration;
import mobi.ixrora.recognition.configuration.ParameterConfiguration;
import mobi.ixrora.recognition.configuration.RecognitionConfiguration;

public class ParcelableConfiguration implements Parcelable {

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<ParcelableConfiguration> CREATOR = new Parcelable.Creator<ParcelableConfiguration>() {
		@Override
		public ParcelableConfiguration createFromParcel(Parcel parcel) {
	        return new ParcelableConfiguration(parcel);
		}

		@Override
		public ParcelableConfiguration[] newArray(int size) {
			return new ParcelableConfiguration[size];
		}
	};
	
	private RecognitionConfiguration configuration;
	
	/**
	 * Used only by CREATOR; every field comes from readFromParcel.
	 */
	private ParcelableConfiguration(Parcel parcel) {
		readFromParcel(parcel);
	}
	
	public ParcelableConfiguration(RecognitionConfiguration configuration) {
		this.configuration = new RecognitionConfiguration(configuration);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public RecognitionConfiguration getConfiguration() {
		return configuration;
	}
	
	private void readFromParcel(Parcel parcel) {
		// Read name
		String configurationName = parcel.readString();
		this.configuration = new RecognitionConfiguration(configurationName);
		// Read components
		int components = parcel.readInt();
		// Each count tells how many records follow. The loops must read exactly what writeToParcel
		// wrote, or every later read shifts.
		for (int i = 0; i < components; i++) {
			// Read name and classname
			String componentName = parcel.readString();
			String componentClassname = parcel.readString();
			ComponentConfiguration component = new ComponentConfiguration(componentName, componentClassname);
			// Read parameters
			int parameters = parcel.readInt();
			for (int j = 0; j < parameters; j++) {
				String parameterName = parcel.readString();
				String parameterValue = parcel.readString();
				ParameterConfiguration parameter = new ParameterConfiguration(parameterName, parameterValue);
				// The parameter goes straight into the component's own set, returned by
				// getParameters.
				component.getParameters().add(parameter);
			}
			// Components compare by name, so a second record with the same name would be dropped.
			// Records written by writeToParcel have unique names because they come from such a
			// set.
			this.configuration.getComponents().add(component);
		}
		// Read links
		int links = parcel.readInt();
		for (int i = 0; i < links; i++) {
			// Read components and ports
			String sourceComponent = parcel.readString();
			String sourcePort = parcel.readString();
			String targetComponent = parcel.readString();
			String targetPort = parcel.readString();
			LinkConfiguration link = new LinkConfiguration(sourceComponent, sourcePort, targetComponent, targetPort);
			this.configuration.getLinks().add(link);
		}
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Write name
		parcel.writeString(this.configuration.getName());
		// Write components
		Set<ComponentConfiguration> components = this.configuration.getComponents();
		// Each size is written before its entries so readFromParcel knows how many to read.
		parcel.writeInt(components.size());
		for (ComponentConfiguration component : components) {
			// Write name and classname
			parcel.writeString(component.getName());
			parcel.writeString(component.getClassname());
			// Write parameters
			Set<ParameterConfiguration> parameters = component.getParameters();
			parcel.writeInt(parameters.size());
			// Iteration order of the set need not survive the round trip; only the contents do.
			for (ParameterConfiguration parameter : parameters) {
				parcel.writeString(parameter.getName());
				parcel.writeString(parameter.getValue());
			}
		}
		// Write links
		Set<LinkConfiguration> links = this.configuration.getLinks();
		parcel.writeInt(links.size());
		for (LinkConfiguration link : links) {
			parcel.writeString(link.getSourceComponent());
			parcel.writeString(link.getSourcePort());
			parcel.writeString(link.getTargetComponent());
			parcel.writeString(link.getTargetPort());
		}
	}
}
