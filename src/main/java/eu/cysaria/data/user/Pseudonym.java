package eu.cysaria.data.user;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;

import java.io.IOException;
import java.util.HashSet;

/**
 * <p>
 * Objects of this class represent Pseudonyms. They assume a String
 * representation and the required methods to compare and serialize the data
 * into an UTF-8 String.
 * </p>
 * <p>
 * A pseudonym is a String of the following class: {<em>[a-f0-9]</em>}
 * </p>
 * 
 */
public class Pseudonym implements ISerializable, Comparable<Pseudonym>
{
	/**
	 * The ID is this many bytes long. At two hex characters per byte the name is 40 characters.
	 */
	public static final int BASE_SYSTEMID_LENGTH = 20;
    private static final char[] HEX_CHARS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    /**
     * Set form of HEX_CHARS, used for the per-character lookup in the constructor.
     */
    private static final HashSet<Character> HASH_HEX_CHARS = new HashSet<Character>();

    static
    {
        for (char c : HEX_CHARS)
            HASH_HEX_CHARS.add(c);
    }

    private String name;

    /**
     * Creates an empty pseudonym for readObject to fill.
     */
    public Pseudonym()
    {
    }

    /**
     * Accepts the bare 40-character name or the same name wrapped in braces. Upper-case hex is
     * rejected.
     */
    public Pseudonym(String name)
    {
        if (name == null)
            throw new NullPointerException("Pseudonyms may not have a null name.");

        // At most one pair of braces is stripped before the length check.
        if (name.startsWith("{") && name.endsWith("}"))
            name = name.substring(1, name.length() - 1);

        if (name.length() != 2 * BASE_SYSTEMID_LENGTH)
            throw new RuntimeException("String length must be equal to " + (2 * BASE_SYSTEMID_LENGTH));

        for (char c : name.toCharArray())
            if (!HASH_HEX_CHARS.contains(c))
                throw new RuntimeException("String must only contain hex chars (lower case)");

        this.name = name;
    }

    /**
     * <p>
     * Creates a pseudonym form a string of the following class:
     * {<em>[a-f0-9]{40}</em>}
     * </p>
     * <p>
     * Example String:
     * </p>
     * <p>
     * <code>{a17f6fe080b80dd8446475036d01bd8db75db973}</code>
     * </p>
     * 
     * @param string
     *            The String representation of the SystemID.
     * @return The correspondent SystemID.
     * @throws IllegalArgumentException
     */
    public static Pseudonym fromString(String string)
    {
        // Unlike the constructor, this method requires the braces and throws
        // IllegalArgumentException without them.
        if (string.length() >= 2 && string.startsWith("{") && string.endsWith("}"))
            return new Pseudonym(string.substring(1, string.length() - 1));
        else
            throw new IllegalArgumentException(string + " is not a valid pseudonym.");
    }

    /**
     * Returns the SystemID as String.
     * 
     * @return The String representation.
     */
    public String asString()
    {
        // Example: a 40-character name gives a 42-character string that fromString accepts back.
        return "{" + name + "}";
    }

    @Override
    public String toString()
    {
        return asString();
    }

    @Override
    public int compareTo(Pseudonym o)
    {
        // Orders by the bare name, without braces.
        return name.compareTo(o.name);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        // A subclass instance is never equal to a plain Pseudonym, even with the same name.
        if (obj.getClass() != getClass())
            return false;

        return name.equals(((Pseudonym) obj).name);
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    /**
     * Restores only the bare name that writeObject stored.
     */
    @Override
    public void readObject(IObjectInput input) throws IOException
    {
        name = input.readUTF();
    }

    @Override
    public void writeObject(IObjectOutput output) throws IOException
    {
        output.writeUTF(name);
    }
}
