/*
 * Wraps any value, which may be a Closed marker, with equality and hashing by that value; toString
 * prints a marker as itself and anything else as Value(...).
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")
package app.channels

import kotlinx.coroutines.channels.ChannelResult.Failed as Sentinel

/**
 * Holds either a value or a [Closed] marker.
 */
class Result(@JvmField val value: Any?) {
    override fun equals(other: Any?): Boolean = other is Result && value == other.value

    override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun toString(): String =
        when (value) {
            is Closed -> value.toString()
            else -> "Value($value)"
        }

    companion object {
        @JvmField
        val EMPTY = Sentinel()
    }
}
