/*
 * Immutable name and value pair, both required non-null. Equality and hash use only the name, so
 * two parameters with one name and different values are equal, and a HashSet keeps only the first.
 */
package mobi.ixrora.recognition.configuration;

public final class ParameterConfiguration {

	private String name;
	private String value;

	public ParameterConfiguration(String name, String value) {
		super();
		if (name == null || value == null) {
			throw new NullPointerException("Parameter requires non-null name and value.");
		}
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		// The class is final, so only another ParameterConfiguration can compare equal.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		ParameterConfiguration p = (ParameterConfiguration)obj;
		return this.name.equals(p.name);
	}

	@Override
	public int hashCode() {
		return this.name.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("NAME (");
		b.append(this.name);
		b.append(") VALUE (");
		b.append(this.value);
		b.append(")");
		return b.toString();
	}
}
