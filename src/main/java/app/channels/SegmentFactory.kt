package app.channels

import java.util.Objects

/** Creates the segment with the given id that follows [prev]. */
internal class SegmentFactory : Function2<Long, ChannelSegment, ChannelSegment> {
    companion object {
        val instance = SegmentFactory()
    }

    /**
     * Throws NullPointerException when prev.j is null, before any segment is created.
     */
    override fun invoke(id: Long, prev: ChannelSegment): ChannelSegment =
        ChannelSegment(id, prev, Objects.requireNonNull(prev.j), 0)
}
