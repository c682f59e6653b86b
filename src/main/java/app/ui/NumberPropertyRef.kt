/*
 * Exposes Episode::number as a reusable property reference, read via NUMBER.get(episode).
 */
package app.ui

import kotlin.reflect.KProperty1

object NumberPropertyRef {
    val NUMBER: KProperty1<Episode, Int> = Episode::number
}
