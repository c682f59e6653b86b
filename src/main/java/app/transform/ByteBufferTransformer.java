/*
 * Implements Transformation in two ways chosen by type. Type 0, the shared IDENTITY instance,
 * returns the resource unchanged. Any other type turns a GifDrawable resource into a BytesResource
 * that holds its buffer's bytes.
 */
package app.transform;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.Options;

public final class ByteBufferTransformer implements Transformation {

    public static final ByteBufferTransformer IDENTITY = new ByteBufferTransformer(0);

    public final int type;

    public ByteBufferTransformer(int type) {
        this.type = type;
    }

    @Override
    public final Resource transform(Resource resource, Options options) {
        switch (this.type) {
            case 0:
                return resource;
            default:
                // Non-zero types need the resource to hold a GifDrawable, or this cast throws
                // ClassCastException.
                ByteBuffer buffer =
                        ((GifDrawable) resource.get()).getBuffer();
                // Use the backing array directly only when it is writable and covers the whole buffer.
                SafeArray safeArray;
                if (!buffer.isReadOnly() && buffer.hasArray()) {
                    safeArray = new SafeArray(
                            buffer.array(),
                            buffer.arrayOffset(),
                            buffer.limit());
                } else {
                    safeArray = null;
                }
                if (safeArray != null
                        && safeArray.offset == 0
                        && safeArray.limit == safeArray.data.length) {
                    // buffer.array() is passed as it is, with no copy made here.
                    return new BytesResource(buffer.array());
                }
                // The read-only view has its own position, so rewinding it to 0 leaves the
                // drawable's buffer untouched. It copies from 0 up to limit, so a limit of 80
                // gives an 80-byte array.
                ByteBuffer copy = buffer.asReadOnlyBuffer();
                byte[] bytes = new byte[copy.limit()];
                ((Buffer) copy).position(0);
                copy.get(bytes);
                return new BytesResource(bytes);
        }
    }
}
