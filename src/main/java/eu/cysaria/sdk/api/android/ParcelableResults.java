package eu.cysaria.sdk.api.android;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import eu.cysaria.sdk.data.CompactSparqlQueryResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for converting {@link CompactSparqlQueryResults}, which are
 * used for transferring query results to the application. It makes use of a
 * format that allows for optimal data transfer, avoiding data transfer size
 * constraints of parcels. Specifically, the variables and strings which are
 * encoded within the strings array are transferred separately.
 * 
 * @see CompactSparqlQueryResults
 */
public class ParcelableResults implements Parcelable {

	// Maximum estimated size of a single parcelable result chunk
	private static final int MAX_SIZE = 512000;

	// separate the size of each type
	private static final int CHAR_SIZE = 4;
	/**
	 * Rough per-unit costs used only to estimate chunk size against MAX_SIZE, not exact parcel
	 * sizes.
	 */
	private static final int INT_SIZE = 8;

	private String[] variables;
	private String[] strings;
	private List<int[]> solutions;
	private boolean last;

	@Override
	public int describeContents() {
		return 0;
	}

	private ParcelableResults(String[] variables, String[] strings,
			List<int[]> solutions, boolean last) {
		this.variables = variables;
		this.strings = strings;
		this.solutions = solutions;
		this.last = last;
	}

	/**
	 * Returns whether the results represent the end of the query executions and
	 * therefore will not receive any additional updates.
	 * 
	 * @return True if this is the final update of results.
	 */
	public boolean isLast() {
		return last;
	}

	private ParcelableResults(Parcel parcel) {
		readFromParcel(parcel);
	}

	private void readFromParcel(Parcel src) {
		// Read order mirrors writeToParcel: last flag, then variables, strings and solutions, each
		// preceded by its count.
		last = src.readByte() == 1;

		int varCount = readLength(src);
		variables = new String[varCount];
		src.readStringArray(variables);

		int stringCount = readLength(src);
		strings = new String[stringCount];
		src.readStringArray(strings);

		int solutionCount = readLength(src);
		solutions = new ArrayList<int[]>();

		for (int i = 0; i < solutionCount; i++) {
			int solutionLength = readLength(src);
			int[] solution = new int[solutionLength];
			src.readIntArray(solution);
			solutions.add(solution);
		}
	}

	private static int readLength(Parcel src) {
		final int length = src.readInt();
		// Each array element takes at least 4 bytes in the parcel, so a count above the remaining
		// bytes divided by 4 cannot be genuine. For example, 400 bytes left allows at most 100
		// elements. Negative counts are rejected too.
		if (length < 0 || length > src.dataAvail() / 4) {
			throw new BadParcelableException("Invalid array length: " + length);
		}
		return length;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (last ? 1 : 0));

		// The count is written before each array so the reader can size its destination array
		// before calling readStringArray.
		dest.writeInt(variables.length);
		dest.writeStringArray(variables);

		dest.writeInt(strings.length);
		dest.writeStringArray(strings);

		int solutionSize = solutions.size();
		dest.writeInt(solutionSize);

		for (int i = 0; i < solutionSize; i++) {
			int[] solution = solutions.get(i);
			dest.writeInt(solution.length);
			dest.writeIntArray(solution);
		}
	}

	/**
	 * Converts SPARQL query results to one (or more if the total size is above
	 * {@link ParcelableResults#MAX_SIZE}) parcelable representations. This is
	 * done by separating the results into the variables and strings arrays
	 * within {@link CompactSparqlQueryResults} and setting appropriate flags.
	 * 
	 * @param results
	 * The results to convert.
	 * 
	 * @return The parcelable representation referencing the result items.
	 */
	public static List<ParcelableResults> createParcelables(
			CompactSparqlQueryResults results) {
		List<ParcelableResults> result = new ArrayList<ParcelableResults>();
		List<String> variables = new ArrayList<String>();
		List<String> strings = new ArrayList<String>();
		List<int[]> solutions = new ArrayList<int[]>();

		int total = 0;

		for (String v : results.getVariables()) {
			// The size check runs before adding, so a chunk can exceed MAX_SIZE by one item. The
			// running total spans variables, strings and solutions, so one chunk may mix all
			// three.
			if (total > MAX_SIZE) {
				result.add(createParcelable(variables, strings, solutions,
						false));
				total = 0;
			}

			variables.add(v);
			// Example: a 10-character variable adds 10 * 4 = 40 to the estimate.
			total += v.length() * CHAR_SIZE;
		}

		for (String s : results.getStrings()) {
			if (total > MAX_SIZE) {
				result.add(createParcelable(variables, strings, solutions,
						false));
				total = 0;
			}

			strings.add(s);
			total += s.length() * CHAR_SIZE;
		}

		for (int[] s : results.getSolutions()) {
			if (total > MAX_SIZE) {
				result.add(createParcelable(variables, strings, solutions,
						false));
				total = 0;
			}

			solutions.add(s);
			// The extra int accounts for the length prefix written before each solution. A 3-int
			// solution adds (3 + 1) * 8 = 32.
			total += (s.length + 1) * INT_SIZE;
		}

		// When results.size() is zero, one chunk flagged last is still produced, so the receiver
		// always sees an end marker. Otherwise the leftovers form the final chunk.
		if (results.size() == 0 || variables.size() > 0 || strings.size() > 0
				|| solutions.size() > 0) {
			result.add(createParcelable(variables, strings, solutions, true));
		}

		return result;
	}

	/**
	 * Copies the shared buffers into a new chunk and then clears them, so the next chunk starts
	 * empty. The copy must happen before the clear.
	 */
	private static ParcelableResults createParcelable(List<String> variables,
			List<String> strings, List<int[]> solutions, boolean last) {
		String[] vars = variables.toArray(new String[variables.size()]);
		String[] strgs = strings.toArray(new String[strings.size()]);
		List<int[]> sols = new ArrayList<int[]>(solutions);

		variables.clear();
		strings.clear();
		solutions.clear();

		return new ParcelableResults(vars, strgs, sols, last);
	}

	/**
	 * Converts a list of parcelables representing SPARQL query results to a
	 * {@link CompactSparqlQueryResults} instance. This is done by merging the
	 * variables and strings arrays into one instance and retaining the
	 * solutions.
	 * 
	 * @param results
	 * The list of results to convert.
	 * 
	 * @return The query results without parcelability.
	 */
	public static CompactSparqlQueryResults createResults(
			List<ParcelableResults> results) {
		// Arrays are concatenated in list order, so the chunks must be passed in the order
		// createParcelables produced them.
		int varsSize = 0;
		int strgSize = 0;

		for (int i = 0; i < results.size(); i++) {
			varsSize += results.get(i).variables.length;
			strgSize += results.get(i).strings.length;
		}

		String[] vars = new String[varsSize];
		String[] strg = new String[strgSize];
		List<int[]> sols = new ArrayList<int[]>();

		int strgIdx = 0;
		int varsIdx = 0;

		for (int i = 0; i < results.size(); i++) {
			ParcelableResults result = results.get(i);

			final String[] variables = result.variables;
			final String[] strings = result.strings;

			// The solution arrays are added by reference, not copied.
			sols.addAll(result.solutions);

			System.arraycopy(variables, 0, vars, varsIdx, variables.length);
			varsIdx += variables.length;

			System.arraycopy(strings, 0, strg, strgIdx, strings.length);
			strgIdx += strings.length;
		}

		return new CompactSparqlQueryResults(vars, strg, sols);
	}

	/**
	 * Sets the way how the utility class will be made available to parcelable
	 * objects.
	 */
	public static final Parcelable.Creator<ParcelableResults> CREATOR = new Parcelable.Creator<ParcelableResults>() {

		@Override
		public ParcelableResults createFromParcel(Parcel parcel) {
			return new ParcelableResults(parcel);
		}

		@Override
		public ParcelableResults[] newArray(int size) {
			return new ParcelableResults[size];
		}
	};

}
