/*
 * Marks a closed channel with a ChannelResult.Failed subclass holding an optional cause; equality
 * and hashing use that cause alone.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.channels

import kotlinx.coroutines.channels.ChannelResult.Failed as Sentinel

internal class Closed(@JvmField val cause: Throwable?) : Sentinel() {
    override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
    override fun hashCode(): Int = cause?.hashCode() ?: 0
    override fun toString(): String = "Closed($cause)"
}
