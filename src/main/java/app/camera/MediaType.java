/*
 * Enumerates picture, video and all-media choices, each pairing a wildcard MIME type with an
 * integer code from 0 to 2.
 */
package app.camera;

import app.support.TaggedInstance;

public enum MediaType {
    PICTURE("image/*", 0),
    VIDEO("video/*", 1),
    ALL("*/*", 2);

    public final String mimeType;
    public final int typeCode;

    public static final TaggedInstance typeFactory = new TaggedInstance(20);

    MediaType(String mimeType, int typeCode) {
        this.typeCode = typeCode;
        this.mimeType = mimeType;
    }
}
