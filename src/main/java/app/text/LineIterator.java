/*
 * Splits a string into lines lazily and leaves the \n, \r and \r\n line ends out of each line.
 * hasNext finds the next line end and caches it, and next returns that slice and moves start past
 * the delimiter. A trailing delimiter yields a final empty line, so "a\n" gives "a" and then "",
 * and an empty string gives one empty line.
 */
package app.text;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.NoSuchElementException;

public final class LineIterator implements Iterator, KMappedMarker {

    public int start;

    public int end;

    public int nextStart;

    /**
     * 0 means no line is computed yet, 1 means a line is ready, and 2 means iteration is finished.
     */
    public int state;
    public final String text;

    public LineIterator(String text) {
        this.text = text;
    }

    @Override
    public final boolean hasNext() {
        int state = this.state;
        if (state != 0) {
            return state == 1;
        }
        if (this.nextStart < 0) {
            this.state = 2;
            return false;
        }
        String str = this.text;
        int lineEnd = str.length();
        // 2 fits \r\n and is lowered to 1 for a lone \n or \r. It becomes -1 when no delimiter is
        // left, which marks the last line.
        int delimiterLength = 2;
        int pos = this.start;
        while (true) {
            if (pos >= str.length()) {
                delimiterLength = -1;
                break;
            }
            char ch = str.charAt(pos);
            if (ch != '\n' && ch != '\r') {
                pos++;
                continue;
            }
            if (ch != '\r'
                    || pos + 1 >= str.length()
                    || str.charAt(pos + 1) != '\n') {
                delimiterLength = 1;
            }
            lineEnd = pos;
            break;
        }
        this.state = 1;
        this.nextStart = delimiterLength;
        this.end = lineEnd;
        return true;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        this.state = 0;
        int lineEnd = this.end;
        int lineStart = this.start;
        // For "a\r\nb" the first line ends at 1 with nextStart 2, so the next line starts at 3.
        // After the last line nextStart is -1, and the following hasNext stops on it.
        this.start = this.nextStart + lineEnd;
        return this.text.subSequence(lineStart, lineEnd).toString();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
