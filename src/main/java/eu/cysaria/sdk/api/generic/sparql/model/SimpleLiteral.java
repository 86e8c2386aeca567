/*
 * An immutable plain string literal, stored without its surrounding quotes. createFromSparql
 * parses the quoted SPARQL form by checking the quotes and stripping them. asSparqlString always
 * writes the value back in double quotes. Equality and hashing use only the stored value.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

//TODO check constraints
public class SimpleLiteral implements Literal {

	private String value;
	
	public SimpleLiteral(String value) {
		checkAndHandleIfNull(value);
		this.value=value;
	}

	private static void checkAndHandleIfNull(String value) {
		if (value==null) throw new NullPointerException();
	}
	
	/**
	 * Example: the input "abc" in double quotes gives the value abc, and two quotes alone give an
	 * empty value. The start and end checks run separately, so the opening and closing quote
	 * characters are not compared with each other.
	 */
	public static SimpleLiteral createFromSparql(String valueAsString) {
		checkAndHandleIfNull(valueAsString);
		checkAndHandleIfLongEnough(valueAsString);
		checkAndHandleIfStartsCorrect(valueAsString);
		checkAndHandleIfEndsCorrect(valueAsString);
		valueAsString=convert(valueAsString);
		return new SimpleLiteral(valueAsString);
	}
	
	private static void checkAndHandleIfLongEnough(String valueAsString)
	{
		// Without this check a single quote character would pass both quote checks, and the later
		// substring(1, 0) would throw StringIndexOutOfBoundsException.
		if (valueAsString.length()<2) throw new IllegalArgumentException();
	}

	private static void checkAndHandleIfStartsCorrect(String valueAsString)
	{
		if (!valueAsString.startsWith("\"") && !valueAsString.startsWith("'")) throw new IllegalArgumentException();
	}

	private static void checkAndHandleIfEndsCorrect(String valueAsString)
	{
		if (!valueAsString.endsWith("\"") && !valueAsString.endsWith("'")) throw new IllegalArgumentException();
	}

	private static String convert(String valueAsString)
	{
		return valueAsString.substring(1, valueAsString.length()-1);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj==this) return true;
		return obj instanceof SimpleLiteral && value.equals(((SimpleLiteral)obj).value);
	}

	@Override
	public int hashCode()
	{
		return value.hashCode();
	}
	
	@Override
	public String toString() {
		return value;
	}

	@Override
	public String asSparqlString()
	{
		//the value keeps its escapes; a quote left bare by a single-quoted literal is escaped
		return "\""+value.replaceAll("\\G((?:[^\\\\\"]|\\\\.)*)\"", "$1\\\\\"")+"\"";
	}

	public String getValue()
	{
		return value;
	}

	@Override
	public Object asSparqlString( PrefixList prefixes )
	{
		return asSparqlString();
	}
	
}
