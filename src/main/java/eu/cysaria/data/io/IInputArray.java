/*
 * Declares a reader for array elements taken one at a time; nested objects and arrays come back as
 * their own readers.
 */
package eu.cysaria.data.io;

import java.io.IOException;

public interface IInputArray
{
    public boolean hasNext () throws IOException;

    public IInputObject readObject () throws IOException;

    public IInputArray readArray () throws IOException;

    public int readInt () throws IOException;

    public String readString () throws IOException;
}
