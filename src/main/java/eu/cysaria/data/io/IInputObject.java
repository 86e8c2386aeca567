/*
 * Declares a reader that fetches the fields of a structured object by name, as strings, booleans,
 * numbers or nested object and array readers.
 */
package eu.cysaria.data.io;

import java.io.IOException;

public interface IInputObject
{
    public String readString (String name) throws IOException;

    public boolean readBoolean (String name) throws IOException;

    public long readLong (String name) throws IOException;

    public int readInt (String name) throws IOException;

    public double readDouble (String name) throws IOException;

    public IInputObject readObject (String name) throws IOException;

    public IInputArray readArray (String name) throws IOException;
}
