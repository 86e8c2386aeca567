/*
 * Declares the write side of a binary object stream: primitives, UTF strings, byte ranges and
 * nested objects, any of which may throw IOException.
 */
package info.dalmeto.base.io;

import java.io.IOException;

public interface IObjectOutput {
    void writeBoolean(boolean b) throws IOException;

    void writeChar(char c) throws IOException;

    void writeInt(int i) throws IOException;

    void writeLong(long l) throws IOException;

    /**
     * Takes an int, so callers need not cast to short first.
     */
    void writeShort(int s) throws IOException;

    void writeUTF(String s) throws IOException;

    void writeByte(byte b) throws IOException;

    void writeBytes(byte[] buffer) throws IOException;

    void writeBytes(byte[] buffer, int offset, int length) throws IOException;

    void writeObject(Object o) throws IOException;
}
