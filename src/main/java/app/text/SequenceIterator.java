/*
 * Runs two unrelated read-only iterators in one class, with the mode fixed by the constructor
 * used. In mode 0 it yields the IntRange between successive delimiter matches, which the
 * SequenceSource's getNextMatch function finds, and it ends with the piece after the last match.
 * In mode 1 it yields the ringBuffer's size elements from startIndex, wrapping at capacity. The
 * fields index, count, current and state mean different things in each mode.
 */
package app.text;

import java.util.Iterator;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.markers.KMappedMarker;

import kotlin.ranges.IntRange;

import kotlin.ranges.RangesKt;

import app.mapper.SequenceSource;

import kotlin.text.StringsKt;

import kotlin.Pair;

import java.util.NoSuchElementException;

/** Mode 0 walks the delimited ranges of a sequence, mode 1 walks a ring buffer. */
public final class SequenceIterator implements Iterator, KMappedMarker {

    public final Object source;
    public final int mode;

    /**
     * In mode 0 this is where the next delimiter search starts, and -1 once the last range has
     * been produced. In mode 1 it is the buffer slot of the next element.
     */
    public int index;

    /**
     * In mode 0 this is the start of the pending range; in mode 1 it is the number of elements
     * still to return.
     */
    public int count;

    public Object current;
    /**
     * Mode 0 uses -1 for not computed, 0 for done and 1 for ready. Mode 1 uses 0 for not computed,
     * 1 for ready, 2 for done and 3 while advancing.
     */
    public int state;

    public SequenceIterator(SequenceSource sequence) {
        this.mode = 0;
        this.source = sequence;
        this.state = -1;
        // The range start and the search position both begin at 0.
        this.index = this.count = RangesKt.coerceIn(0, 0, sequence.input.length());
    }

    /**
     * Used only in mode 0. For "a,b" with a "," delimiter the first call yields 0..0 and sets
     * count and index to 2. The second call finds no match, yields 2..2 and sets index to -1. The
     * third call sees the negative index and marks the iteration done.
     */
    public void computeNext() {
        SequenceSource sequence = (SequenceSource) this.source;
        CharSequence input = sequence.input;
        int index = this.index;
        if (index < 0) {
            this.state = 0;
            this.current = null;
            return;
        }
        // An index past the end, which an empty match at the end can cause, ends the iteration
        // with the rest of the input as the last range.
        if (index > input.length()) {
            this.current = new IntRange(this.count, StringsKt.getLastIndex(input));
            this.index = -1;
        } else {
            Pair match = (Pair) ((Function2) sequence.getNextMatch).invoke(input, this.index);
            if (match == null) {
                this.current = new IntRange(this.count, StringsKt.getLastIndex(input));
                this.index = -1;
            } else {
                int matchIndex = ((Number) match.getFirst()).intValue();
                int matchLength = ((Number) match.getSecond()).intValue();
                // until leaves matchIndex out, so the range stops just before the delimiter.
                this.current = RangesKt.until(this.count, matchIndex);
                this.count = matchIndex + matchLength;
                // An empty delimiter must still move the search forward.
                this.index = this.count + (matchLength == 0 ? 1 : 0);
            }
        }
        this.state = 1;
    }

    /**
     * Used only in mode 1. It reads buffer[index] and wraps index with % capacity, so capacity 4
     * with startIndex 3 reads slots 3, 0 and 1. It sets state 2 once count is 0.
     */
    public boolean advance() {
        this.state = 3;
        int count = this.count;
        if (count == 0) {
            this.state = 2;
        } else {
            RingBuffer ringBuffer = (RingBuffer) this.source;
            Object[] buffer = ringBuffer.buffer;
            int index = this.index;
            this.current = buffer[index];
            this.state = 1;
            this.index = (index + 1) % ringBuffer.capacity;
            count--;
            this.count = count;
        }
        return this.state == 1;
    }

    @Override
    public final boolean hasNext() {
        switch (this.mode) {
            case 0:
                if (this.state == -1) {
                    computeNext();
                }
                return this.state == 1;
            // State 3 remains only if advance threw partway through, and hasNext then throws
            // IllegalArgumentException.
            default: {
                int state = this.state;
                boolean hasNext;
                if (state != 0) {
                    hasNext = true;
                    if (state != 1) {
                        if (state != 2) {
                            throw new IllegalArgumentException("hasNext called when the iterator is in the FAILED state.");
                        }
                        hasNext = false;
                    }
                } else {
                    hasNext = advance();
                }
                return hasNext;
            }
        }
    }

    @Override
    public final Object next() {
        switch (this.mode) {
            case 0: {
                if (this.state == -1) {
                    computeNext();
                }
                IntRange range;
                if (this.state != 0) {
                    range = (IntRange) this.current;
                    range.getClass();
                    this.current = null;
                    // Resetting state to -1 makes the next call compute the following range; at
                    // the end of the input failNoSuchElement throws.
                    this.state = -1;
                } else {
                    failNoSuchElement();
                    range = null;
                }
                return range;
            }
            default: {
                int state = this.state;
                Object item;
                // State 1 means hasNext already advanced, so the stored element is returned
                // without advancing again. Otherwise next advances itself, unless the iterator is
                // already done.
                if (state == 1) {
                    this.state = 0;
                    item = this.current;
                } else if (state != 2 && advance()) {
                    this.state = 0;
                    item = this.current;
                } else {
                    failNoSuchElement();
                    item = null;
                }
                return item;
            }
        }
    }

    @Override
    public final void remove() {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    /**
     * state keeps its default 0, so the first hasNext or next calls advance.
     */
    public SequenceIterator(RingBuffer ringBuffer) {
        this.mode = 1;
        this.source = ringBuffer;
        this.count = ringBuffer.size;
        this.index = ringBuffer.startIndex;
    }

    // The library's outlined throw: it always throws, so the assignment after a call is never
    // reached.
    private static void failNoSuchElement() {
        throw new NoSuchElementException();
    }
}
