/*
 * Holds the system clock, in milliseconds, as a callable function value.
 */
package app.ui

object CurrentTimeRef {
    val CURRENT_TIME: () -> Long = System::currentTimeMillis
}
