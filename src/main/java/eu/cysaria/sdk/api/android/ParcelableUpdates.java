package eu.cysaria.sdk.api.android;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;
import eu.cysaria.util.StringIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for converting lists of {@link DataUpdate} items, which are
 * used for transferring data to the application. It makes use of a format
 * that allows for optimal data transfer, avoiding data transfer size
 * constraints of parcels. Specifically, the strings within {@link DataUpdate}
 * and {@link DataTriple} are merged into one array and the other values (e.g.
 * node types) within each of these elements are represented as integer values.
 * 
 * @see DataUpdate
 */
public class ParcelableUpdates implements Parcelable {

	/**
	 * Every update is encoded as exactly 7 ints. A delete query uses only slots 0 and 1, and the
	 * rest stay zero. QUERY_TYPE shares slot 1 with SUBJECT_NODE_TYPE.
	 */
	private static final int UPDATE_LENGTH = 7;

	private static final int UPDATE_TYPE = 0;
	private static final int QUERY_TYPE = 1;

	private static final int SUBJECT_NODE_TYPE = 1;
	private static final int SUBJECT_NODE_VALUE = 2;

	private static final int PREDICATE_NODE_TYPE = 3;
	private static final int PREDICATE_NODE_VALUE = 4;

	private static final int OBJECT_NODE_TYPE = 5;
	private static final int OBJECT_NODE_VALUE = 6;

	@Override
	public int describeContents() {
		return 0;
	}

	private final List<DataUpdate> updates;

	/**
	 * Creates a new parcelable instance for the specified set of updates.
	 * @param updates
	 * The set of updates to store.
	 */
	public ParcelableUpdates(List<DataUpdate> updates) {
		this.updates = updates;
	}

	/**
	 * Retrieves the updates that are stored within this object.
	 * @return The set of updates.
	 */
	public List<DataUpdate> getUpdates() {
		return updates;
	}

	/**
	 * The list must exist before readFromParcel runs, because reading appends to it.
	 */
	private ParcelableUpdates(Parcel parcel) {
		this.updates = new ArrayList<DataUpdate>();
		readFromParcel(parcel);
	}

	private void readFromParcel(Parcel src) {
		final int stringLength = readLength(src);
		final String[] strings = new String[stringLength];
		src.readStringArray(strings);

		final int updateLength = readLength(src);
		// One buffer is reused for every update. This works because its values are copied into new
		// nodes before the next read overwrites it.
		final int[] update = new int[UPDATE_LENGTH];

		for (int i = updateLength; i > 0; --i) {
			src.readIntArray(update);

			// Enum ordinals are the wire format, so reordering UpdateType or NodeType constants
			// changes the meaning of data sent between the two sides.
			DataUpdate.UpdateType type = element(DataUpdate.UpdateType.values(), update[UPDATE_TYPE]);

			if (type == DataUpdate.UpdateType.DELETE_QUERY) {
				updates.add(new DataUpdate(type, element(strings, update[QUERY_TYPE])));
			} else {
				DataNode subject = new DataNode(
						element(DataNode.NodeType.values(), update[SUBJECT_NODE_TYPE]),
						element(strings, update[SUBJECT_NODE_VALUE]));
				DataNode predicate = new DataNode(
						element(DataNode.NodeType.values(), update[PREDICATE_NODE_TYPE]),
						element(strings, update[PREDICATE_NODE_VALUE]));
				DataNode object = new DataNode(
						element(DataNode.NodeType.values(), update[OBJECT_NODE_TYPE]),
						element(strings, update[OBJECT_NODE_VALUE]));

				DataTriple triple = new DataTriple(subject, predicate, object);
				updates.add(new DataUpdate(type, triple));
			}
		}
	}

	private static int readLength(Parcel src) {
		final int length = src.readInt();
		if (length < 0 || length > src.dataAvail() / 4) {
			throw new BadParcelableException("Invalid array length: " + length);
		}
		return length;
	}

	/**
	 * Turns an out-of-range index from a corrupt parcel into BadParcelableException instead of an
	 * array index failure.
	 */
	private static <T> T element(T[] values, int index) {
		if (index < 0 || index >= values.length) {
			throw new BadParcelableException("Invalid index: " + index);
		}
		return values[index];
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each string is stored once in the index, and only its position goes into the int array.
		// The reader resolves that position against the strings array written below.
		final StringIndex index = new StringIndex();
		final List<int[]> values = new ArrayList<int[]>(updates.size());

		// The updates are walked backwards here and the values are written backwards below, so the
		// parcel keeps the original list order. Both loops must change together.
		for (int i = updates.size() - 1; i >= 0; i--) {
			final DataUpdate u = updates.get(i);
			final int[] value = new int[UPDATE_LENGTH];

			value[UPDATE_TYPE] = u.getType().ordinal();

			if (u.getType() == DataUpdate.UpdateType.DELETE_QUERY) {
				value[QUERY_TYPE] = index.addString(u.getQuery());
			} else {
				value[SUBJECT_NODE_TYPE] = u.getTriple().getSubject().getType()
						.ordinal();
				value[SUBJECT_NODE_VALUE] = index.addString(u.getTriple()
						.getSubject().getValue());

				value[PREDICATE_NODE_TYPE] = u.getTriple().getPredicate()
						.getType().ordinal();
				value[PREDICATE_NODE_VALUE] = index.addString(u.getTriple()
						.getPredicate().getValue());

				value[OBJECT_NODE_TYPE] = u.getTriple().getObject().getType()
						.ordinal();
				value[OBJECT_NODE_VALUE] = index.addString(u.getTriple()
						.getObject().getValue());
			}

			values.add(value);
		}

		final String[] strings = index.getStrings();

		// Strings must precede the updates because readFromParcel reads them first to resolve
		// indices.
		dest.writeInt(strings.length);
		dest.writeStringArray(strings);

		dest.writeInt(values.size());

		for (int i = values.size() - 1; i >= 0; i--) {
			dest.writeIntArray(values.get(i));
		}
	}

	/**
	 * Sets the way how the utility class will be made available to parcelable
	 * objects.
	 */
	public static final Parcelable.Creator<ParcelableUpdates> CREATOR = new Parcelable.Creator<ParcelableUpdates>() {

		@Override
		public ParcelableUpdates createFromParcel(Parcel parcel) {
			return new ParcelableUpdates(parcel);
		}

		@Override
		public ParcelableUpdates[] newArray(int size) {
			return new ParcelableUpdates[size];
		}
	};

}
