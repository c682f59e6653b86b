package app.text;

/**
 * The state of a fixed-size ring buffer (as kotlin.collections.RingBuffer, which is private to the
 * Kotlin library) that a mode-1 {@link SequenceIterator} walks.
 */
public final class RingBuffer {
    public final Object[] buffer;
    public final int capacity;
    public final int startIndex;
    public final int size;

    public RingBuffer(Object[] buffer, int startIndex, int size) {
        this.buffer = buffer;
        this.capacity = buffer.length;
        this.startIndex = startIndex;
        this.size = size;
    }
}
