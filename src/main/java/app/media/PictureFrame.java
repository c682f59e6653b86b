/*
 * Holds one embedded picture as a Media3 metadata entry: its type, MIME type, description, size,
 * color depth, color count and raw bytes. parse reads these from a byte buffer in a fixed field
 * order, while writeToParcel and CREATOR carry the same fields through a Parcel. The Parcel writes
 * and reads must keep the same order, so a field added to one has to be added to the other at the
 * same place. populateMediaMetadata passes only the bytes and picture type to the builder as
 * artwork.
 */
package app.media;

import android.os.Parcel;

import androidx.media3.common.util.ParsableByteArray;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.MimeTypes;

public final class PictureFrame implements Metadata.Entry {
    public final String mimeType;
    public final String description;
    public final int width;
    public final int height;
    public final int colorDepth;
    public final int colorCount;
    public final byte[] pictureData;

    public final int pictureType;

    public PictureFrame(
            int pictureType,
            String mimeType,
            String description,
            int width,
            int height,
            int colorDepth,
            int colorCount,
            byte[] pictureData) {
        this.pictureType = pictureType;
        this.mimeType = mimeType;
        this.description = description;
        this.width = width;
        this.height = height;
        this.colorDepth = colorDepth;
        this.colorCount = colorCount;
        this.pictureData = pictureData;
    }

    /**
     * Each string is preceded by its byte length as a 4-byte int. The MIME type is decoded as
     * US-ASCII and normalized, and the description is decoded as UTF-8.
     */
    public static PictureFrame parse(ParsableByteArray buffer) {
        int pictureType = buffer.readInt();
        String mimeType =
                MimeTypes.normalizeMimeType(buffer.readString(buffer.readInt(), StandardCharsets.US_ASCII));
        String description = buffer.readString(buffer.readInt(), StandardCharsets.UTF_8);
        int width = buffer.readInt();
        int height = buffer.readInt();
        int colorDepth = buffer.readInt();
        int colorCount = buffer.readInt();
        // The picture bytes follow their own length field and are copied exactly that many bytes
        // long; a negative length makes the array allocation throw NegativeArraySizeException.
        int length = buffer.readInt();
        byte[] data = new byte[length];
        buffer.readBytes(data, 0, length);
        return new PictureFrame(pictureType, mimeType, description, width, height, colorDepth, colorCount, data);
    }

    @Override
    public final void populateMediaMetadata(MediaMetadata.Builder builder) {
        builder.maybeSetArtworkData(this.pictureData, this.pictureType);
    }

    /**
     * Only an object of exactly this class can be equal, not a subclass. The strings are compared
     * with equals, so this frame's mimeType and description must be non-null, and the bytes are
     * compared by content.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || PictureFrame.class != obj.getClass()) {
            return false;
        }
        PictureFrame pictureFrame = (PictureFrame) obj;
        return this.pictureType == pictureFrame.pictureType
                && this.mimeType.equals(pictureFrame.mimeType)
                && this.description.equals(pictureFrame.description)
                && this.width == pictureFrame.width
                && this.height == pictureFrame.height
                && this.colorDepth == pictureFrame.colorDepth
                && this.colorCount == pictureFrame.colorCount
                && Arrays.equals(this.pictureData, pictureFrame.pictureData);
    }

    @Override
    public final int hashCode() {
        // Folds in each field with the multiply-by-31 chain, starting from 527, and ends with the
        // content hash of the bytes, so equal frames hash alike. For example, pictureType 3 gives
        // (527 + 3) * 31 = 16430 before mimeType is added.
        int result = (527 + this.pictureType) * 31;
        result = (result + this.mimeType.hashCode()) * 31;
        result = ((((((result + this.description.hashCode()) * 31)
                                                + this.width)
                                                * 31
                                        + this.height)
                                * 31
                        + this.colorDepth)
                * 31
                + this.colorCount)
                * 31;
        return Arrays.hashCode(this.pictureData) + result;
    }

    @Override
    public final String toString() {
        // Leaves out the size, color fields and bytes.
        return "Picture: mimeType="
                + this.mimeType
                + ", description="
                + this.description;
    }

    // Metadata.Entry is Parcelable in this media3 version: the fields are written in the order the
    // constructor takes them.
    @Override
    public final int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pictureType);
        dest.writeString(this.mimeType);
        dest.writeString(this.description);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.colorDepth);
        dest.writeInt(this.colorCount);
        // writeByteArray stores the array length before the bytes, which createByteArray reads
        // back.
        dest.writeByteArray(this.pictureData);
    }

    public static final Creator<PictureFrame> CREATOR =
            new Creator<PictureFrame>() {
                @Override
                public PictureFrame createFromParcel(Parcel in) {
                    // Java evaluates constructor arguments left to right, which is what makes
                    // these reads follow the order writeToParcel used.
                    return new PictureFrame(
                            in.readInt(),
                            in.readString(),
                            in.readString(),
                            in.readInt(),
                            in.readInt(),
                            in.readInt(),
                            in.readInt(),
                            in.createByteArray());
                }

                @Override
                public PictureFrame[] newArray(int size) {
                    return new PictureFrame[size];
                }
            };
}
