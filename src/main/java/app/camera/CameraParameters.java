/*
 * Holds the options for one camera capture (quality, target size, encoding type, editing,
 * orientation correction, album saving and metadata) as a value object. Each field carries a
 * JsonKey name for serialization. Only target width and height can change after construction.
 * equals, hashCode and toString all cover the same nine fields, mediaType included.
 */
package app.camera;

import app.codec.HashMix;
import app.serial.JsonKey;

public final class CameraParameters {

    @JsonKey("targetWidth")
    private int targetWidth;

    @JsonKey("targetHeight")
    private int targetHeight;

    /**
     * The JSON key for quality is mQuality rather than quality, and toString uses the same label,
     * so serialized data carries this value under mQuality.
     */
    @JsonKey("mQuality")
    private final int quality;
    @JsonKey("encodingType")
    private final int encodingType;
    @JsonKey("mediaType")
    private final int mediaType;
    @JsonKey("saveToPhotoAlbum")
    private final boolean saveToPhotoAlbum;
    @JsonKey("correctOrientation")
    private final boolean correctOrientation;
    @JsonKey("allowEdit")
    private final boolean allowEdit;
    @JsonKey("includeMetadata")
    private final boolean includeMetadata;

    /**
     * Parameter order differs from field order: quality comes first, then width and height, and
     * allowEdit comes before correctOrientation, so call sites must pass these same-typed values
     * in exactly this order.
     */
    public CameraParameters(int quality, int targetWidth, int targetHeight,
                            int encodingType, boolean allowEdit, boolean correctOrientation,
                            boolean saveToPhotoAlbum, boolean includeMetadata) {
        this.quality = quality;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.encodingType = encodingType;
        // mediaType has no constructor parameter and is always 0 here, yet it still takes part in
        // equals, hashCode and toString.
        this.mediaType = 0;
        this.allowEdit = allowEdit;
        this.correctOrientation = correctOrientation;
        this.saveToPhotoAlbum = saveToPhotoAlbum;
        this.includeMetadata = includeMetadata;
    }

    public final boolean isAllowEdit() {
        return this.allowEdit;
    }

    public final boolean isCorrectOrientation() {
        return this.correctOrientation;
    }

    public final int getEncodingType() {
        return this.encodingType;
    }

    public final boolean isIncludeMetadata() {
        return this.includeMetadata;
    }

    public final int getQuality() {
        return this.quality;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The pattern test rejects null and any other type in one step and binds o for the
        // field-by-field comparisons that follow.
        if (!(other instanceof CameraParameters o)) {
            return false;
        }
        if (this.quality != o.quality) {
            return false;
        }
        if (this.targetWidth != o.targetWidth) {
            return false;
        }
        if (this.targetHeight != o.targetHeight) {
            return false;
        }
        if (this.encodingType != o.encodingType) {
            return false;
        }
        if (this.mediaType != o.mediaType) {
            return false;
        }
        if (this.allowEdit != o.allowEdit) {
            return false;
        }
        if (this.correctOrientation != o.correctOrientation) {
            return false;
        }
        if (this.saveToPhotoAlbum != o.saveToPhotoAlbum) {
            return false;
        }
        return this.includeMetadata == o.includeMetadata;
    }

    public final boolean isSaveToPhotoAlbum() {
        return this.saveToPhotoAlbum;
    }

    public final int getTargetHeight() {
        return this.targetHeight;
    }

    public final int getTargetWidth() {
        return this.targetWidth;
    }

    @Override
    public int hashCode() {
        // Fields are folded through HashMix with multiplier 31 in the order quality, width,
        // height, encoding type, media type, allowEdit, correctOrientation, saveToPhotoAlbum, and
        // includeMetadata's hash is added last; equals compares the same nine fields, so equal
        // instances hash alike.
        return Boolean.hashCode(this.includeMetadata) + HashMix.addBoolean(HashMix.addBoolean(HashMix.addBoolean(HashMix.addInt(this.mediaType,
                HashMix.addInt(this.encodingType, HashMix.addInt(this.targetHeight, HashMix.addInt(
                        this.targetWidth, Integer.hashCode(this.quality) * 31, 31), 31), 31), 31), 31, this.allowEdit), 31,
                this.correctOrientation), 31, this.saveToPhotoAlbum);
    }

    /**
     * Width and height feed equals and hashCode, so setting either one changes both results for
     * this instance.
     */
    public final void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    public final void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    @Override
    public String toString() {
        return "IONCAMRCameraParameters(mQuality=" + this.quality + ", targetWidth=" + this.targetWidth + ", targetHeight=" + this.targetHeight + ", encodingType=" + this.encodingType + ", mediaType=" + this.mediaType + ", allowEdit=" + this.allowEdit + ", correctOrientation=" + this.correctOrientation + ", saveToPhotoAlbum=" + this.saveToPhotoAlbum + ", includeMetadata=" + this.includeMetadata + ')';
    }
}
