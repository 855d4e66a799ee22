/*
 * Declares a byte source that reads into a Buffer, given a byteCount, and that has a Timeout.
 */
package bytes;

import java.io.Closeable;

public interface Source extends Closeable {
    long read(Buffer sink, long byteCount);

    Timeout timeout();
}
