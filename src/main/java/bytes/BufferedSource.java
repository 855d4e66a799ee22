/*
 * Declares a source with typed reads for bytes, numbers, byte strings and text, and it also serves
 * as a ReadableByteChannel. Most reads declare EOFException; select matches against an Options set
 * of byte strings and returns an int.
 */
package bytes;

import java.io.EOFException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedSource extends Source, ReadableByteChannel {
    byte readByte() throws EOFException;

    long readDecimalLong() throws EOFException;

    int readInt() throws EOFException;

    long readAll(Buffer buffer);

    ByteString readByteString(long byteCount) throws EOFException;

    void require(long byteCount) throws EOFException;

    void skip(long byteCount) throws EOFException;

    int select(Options options);

    short readShort() throws EOFException;

    String readString(Charset charset);

    String readUtf8(long byteCount) throws EOFException;

    String readUtf8Line() throws EOFException;
}
