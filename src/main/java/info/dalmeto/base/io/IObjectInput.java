/*
 * Source of UTF strings whose reading may fail with IOException.
 */
package info.dalmeto.base.io;

import java.io.IOException;

public interface IObjectInput {
    String readUTF() throws IOException;
}
