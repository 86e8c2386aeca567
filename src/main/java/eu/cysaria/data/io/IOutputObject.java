/*
 * Declares a writer that stores the named fields of an object; scalar writers take a name and
 * value, while writeObject and writeArray return writers for a nested value under that name.
 */
package eu.cysaria.data.io;

import java.io.IOException;

public interface IOutputObject
{
    public void writeString (String name, String value) throws IOException;

    public void writeBoolean (String name, boolean value) throws IOException;

    public void writeLong (String name, long value) throws IOException;

    public void writeInt (String name, int value) throws IOException;

    public void writeDouble (String name, double value) throws IOException;

    public IOutputObject writeObject (String name) throws IOException;

    public IOutputArray writeArray (String name) throws IOException;
}
