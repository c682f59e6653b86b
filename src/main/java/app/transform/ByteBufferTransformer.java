package app.transform;

import a3.d_2;

import b4.c0_2;

import i4.z_2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import z3.h_2;

public final class ByteBufferTransformer implements Transformation {

    /**
     * Type 0 returns its input unchanged, and any other type copies the bytes.
     */
    public static final ByteBufferTransformer IDENTITY = new ByteBufferTransformer(0);

    public final int type;

    public ByteBufferTransformer(int type) {
        this.type = type;
    }

    @Override
    public final c0_2 transform(c0_2 resource, h_2 options) {
        switch (this.type) {
            case 0:
                return resource;
            default:
                ByteBuffer asReadOnlyBuffer =
                        ((m4.c_2) resource.get()).f.a.a.d.asReadOnlyBuffer();
                // Use the backing array directly only when it is writable and covers the whole buffer.
                d_2 safeArray;
                if (!asReadOnlyBuffer.isReadOnly() && asReadOnlyBuffer.hasArray()) {
                    safeArray = new d_2(
                            asReadOnlyBuffer.array(),
                            asReadOnlyBuffer.arrayOffset(),
                            asReadOnlyBuffer.limit());
                } else {
                    safeArray = null;
                }
                if (safeArray != null
                        && safeArray.f == 0
                        && safeArray.g == ((byte[]) safeArray.h).length) {
                    return new z_2(asReadOnlyBuffer.array());
                }
                // A second view has its own position, so resetting it leaves the source buffer's
                // position alone.
                ByteBuffer copy = asReadOnlyBuffer.asReadOnlyBuffer();
                // Copies from 0 up to the limit whatever the position is, so a limit of 10 gives a
                // 10-byte array. The position call goes through Buffer because later Java versions
                // give ByteBuffer.position a ByteBuffer return type.
                byte[] bytes = new byte[copy.limit()];
                ((Buffer) copy).position(0);
                copy.get(bytes);
                return new z_2(bytes);
        }
    }
}
