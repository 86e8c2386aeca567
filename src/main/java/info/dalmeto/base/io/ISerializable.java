/*
 * Lets an object write its state to, and restore it from, object streams.
 */
package info.dalmeto.base.io;

import java.io.IOException;

public interface ISerializable {
    void readObject(IObjectInput oi) throws IOException;

    void writeObject(IObjectOutput oo) throws IOException;
}
