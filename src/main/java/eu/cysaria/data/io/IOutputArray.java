/*
 * Declares a writer that appends array elements; writeObject and writeArray return writers for
 * nested values.
 */
package eu.cysaria.data.io;

import java.io.IOException;

public interface IOutputArray
{
    public IOutputObject writeObject () throws IOException;

    public IOutputArray writeArray () throws IOException;

    public void writeInt (int value) throws IOException;

    public void writeString (String value) throws IOException;
}
