/*
 * Gives the package one shared java.util.logging Logger for its warnings.
 */
package bytes;

import java.util.logging.Logger;

public abstract class Logs {
    public static final Logger LOGGER = Logger.getLogger("okio.Okio");
}
