/*
 * Links an AsyncTimeout to one socket. When the timeout fires, closing the socket makes blocked
 * reads and writes on it fail. Close failures are logged rather than thrown, so the thread that
 * fires the timeout keeps running. newTimeoutException gives callers a SocketTimeoutException with
 * the message "timeout" and an optional cause.
 */
package bytes;

import units.TextUnits;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

public final class SocketAsyncTimeout extends AsyncTimeout {
    public final Socket socket;

    public SocketAsyncTimeout(Socket socket) {
        this.socket = socket;
    }

    @Override
    public final void timedOut() {
        try {
            socket.close();
        } catch (Exception e) {
            Logs.LOGGER.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
        } catch (AssertionError error) {
            // An AssertionError that TextUnits classifies as socket-related is logged and
            // swallowed like an exception; any other AssertionError is rethrown.
            if (TextUnits.isSocketAssertion(error)) {
                Logs.LOGGER.log(Level.WARNING, "Failed to close timed out socket " + socket, error);
                return;
            }
            throw error;
        }
    }

    public final IOException newTimeoutException(IOException cause) {
        SocketTimeoutException socketTimeoutException = new SocketTimeoutException("timeout");
        // A null cause leaves the exception with no cause attached.
        if (cause != null) {
            socketTimeoutException.initCause(cause);
        }
        return socketTimeoutException;
    }
}
