/*
 * Declares a sink that exposes its Buffer and adds typed writes for byte strings, arrays, numbers
 * and UTF-8 text. Each write returns a BufferedSink, so calls can be chained, and the sink also
 * serves as a WritableByteChannel.
 */
package bytes;

import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends Sink, WritableByteChannel {
    Buffer buffer();

    @Override
    void flush();

    BufferedSink write(ByteString byteString);

    BufferedSink write(byte[] source);

    BufferedSink write(byte[] source, int byteCount);

    BufferedSink writeByte(int b);

    BufferedSink writeDecimalLong(long value);

    BufferedSink writeHexLong(long value);

    BufferedSink writeInt(int value);

    BufferedSink writeShort(int value);

    BufferedSink writeUtf8(String string);
}
