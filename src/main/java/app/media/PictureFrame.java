package app.media;

import androidx.room.b_2;

import b1.a0_2;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import y0.b0_2;
import y0.d0_2;
import y0.z_2;

public final class PictureFrame implements b0_2 {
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
     * Reads in a fixed order: type, then MIME length and ASCII bytes, then description length and
     * UTF-8 bytes, then width, height, depth, color count, and finally data length and data. Each
     * length is read before its bytes because call arguments are evaluated first. A negative data
     * length throws NegativeArraySizeException.
     */
    public static PictureFrame parse(a0_2 valueObserver) {
        int pictureType = valueObserver.m();
        String mimeType =
                d0_2.p(valueObserver.x(valueObserver.m(), StandardCharsets.US_ASCII));
        String description = valueObserver.x(valueObserver.m(), StandardCharsets.UTF_8);
        int width = valueObserver.m();
        int height = valueObserver.m();
        int colorDepth = valueObserver.m();
        int colorCount = valueObserver.m();
        int length = valueObserver.m();
        byte[] data = new byte[length];
        valueObserver.k(data, 0, length);
        return new PictureFrame(pictureType, mimeType, description, width, height, colorDepth, colorCount, data);
    }

    /**
     * Only the picture type and the raw bytes are passed on.
     */
    @Override
    public final void c(z_2 builder) {
        builder.a(this.pictureType, this.pictureData);
    }

    /**
     * This frame's mimeType and description must be non-null, or the comparison throws.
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

    /**
     * Folds every field that equals compares, with multiplier 31, so equal frames hash equal.
     */
    @Override
    public final int hashCode() {
        int result = (527 + this.pictureType) * 31;
        result = b_2.g(this.mimeType, result, 31);
        result = ((((b_2.g(this.description, result, 31)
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

    /**
     * Dimensions and picture bytes are left out.
     */
    @Override
    public final String toString() {
        return "Picture: mimeType="
                + this.mimeType
                + ", description="
                + this.description;
    }
}
