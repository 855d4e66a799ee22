/*
 * Declares a byte destination that takes byteCount bytes from a Buffer, and that has flush, close
 * and a Timeout.
 */
package bytes;

import java.io.Closeable;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable {
    @Override
    void close();

    @Override
    void flush();

    Timeout timeout();

    void write(Buffer source, long byteCount);
}
