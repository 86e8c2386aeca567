/*
 * Lets an object load its state from an IInputObject and save it to an IOutputObject.
 */
package eu.cysaria.data.io;

import java.io.IOException;

public interface ISerializable
{
    public void readObject (IInputObject input) throws IOException;

    public void writeObject (IOutputObject output) throws IOException;
}
