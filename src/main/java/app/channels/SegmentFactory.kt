@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.channels

import java.util.Objects
import kotlinx.coroutines.channels.ChannelSegment

/** Creates the segment with the given id that follows [prev]. */
internal class SegmentFactory : Function2<Long, ChannelSegment<Any?>, ChannelSegment<Any?>> {
    companion object {
        val instance = SegmentFactory()
    }

    /**
     * Throws NullPointerException when prev.channel is null, before any segment is created.
     */
    override fun invoke(id: Long, prev: ChannelSegment<Any?>): ChannelSegment<Any?> =
        ChannelSegment(id, prev, Objects.requireNonNull(prev.channel), 0)
}
