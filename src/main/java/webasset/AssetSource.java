package webasset;

import java.util.Objects;

/**
 * Holds either a path or raw data; {@code type} tells which.
 */
public final class AssetSource {
    public final int type;
    public final String path;

    /**
     * Type 0 marks a path source. The path itself may be null.
     */
    public AssetSource(String path) {
        this.path = path;
        type = 0;
    }

    /**
     * The array must be non-null. Type is 1 and path stays null.
     */
    public AssetSource(byte[] data) {
        Objects.requireNonNull(data);
        type = 1;
        path = null;
    }
}
