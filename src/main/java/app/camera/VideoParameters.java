/*
 * Immutable value holding three video capture flags (saving to the gallery, including metadata and
 * persistence), each tagged with a JsonKey name, with equals, hashCode and toString covering all
 * three.
 */
package app.camera;

import app.codec.HashMix;
import app.serial.JsonKey;

public final class VideoParameters {

    @JsonKey("saveToGallery")
    private final boolean saveToGallery;
    /**
     * The persistent field is serialized under isPersistent, the same label toString prints.
     */
    @JsonKey("isPersistent")
    private final boolean persistent;
    @JsonKey("includeMetadata")
    private final boolean includeMetadata;

    /**
     * Parameter order is saveToGallery, includeMetadata, persistent, which differs from the field
     * declaration order; callers pass all three booleans positionally.
     */
    public VideoParameters(boolean saveToGallery, boolean includeMetadata, boolean persistent) {
        this.saveToGallery = saveToGallery;
        this.includeMetadata = includeMetadata;
        this.persistent = persistent;
    }

    public final boolean isIncludeMetadata() {
        return this.includeMetadata;
    }

    public final boolean isSaveToGallery() {
        return this.saveToGallery;
    }

    public final boolean isPersistent() {
        return this.persistent;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VideoParameters o)) {
            return false;
        }
        if (this.saveToGallery != o.saveToGallery) {
            return false;
        }
        if (this.includeMetadata != o.includeMetadata) {
            return false;
        }
        return this.persistent == o.persistent;
    }

    @Override
    public int hashCode() {
        // saveToGallery's hash times 31 seeds the value, includeMetadata is mixed in through
        // HashMix with 31, and persistent's hash is added at the end.
        return Boolean.hashCode(this.persistent)
                + HashMix.addBoolean(Boolean.hashCode(this.saveToGallery) * 31, 31, this.includeMetadata);
    }

    @Override
    public String toString() {
        return "IONCAMRVideoParameters(saveToGallery=" + this.saveToGallery + ", includeMetadata=" + this.includeMetadata + ", isPersistent=" + this.persistent + ')';
    }
}
