package app.transform;

/**
 * A buffer's backing array with its offset and limit (as Glide's ByteBufferUtil.SafeArray, which
 * is not public).
 */
final class SafeArray {
    final int offset;
    final int limit;
    final byte[] data;

    SafeArray(byte[] data, int offset, int limit) {
        this.data = data;
        this.offset = offset;
        this.limit = limit;
    }
}
