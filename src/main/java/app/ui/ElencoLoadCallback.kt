/*
 * A no-argument callback that marks the shared flag as loaded and launches HideCategoryCoroutine
 * in the activity's lifecycle scope, which cancels it when that scope ends.
 */
package app.ui

import androidx.lifecycle.lifecycleScope
import it.sylavan.app.ElencoActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Imposta [caricato] e avvia il caricamento nel lifecycleScope dell'activity.
 */
internal class ElencoLoadCallback(
    private val caricato: Ref.BooleanRef,
    private val activity: ElencoActivity,
    private val holder: CategoryViewHolder,
    private val position: Int,
    private val adapter: MultiTypeAdapter,
    private val group: MediaGroup
) : () -> Unit {
    override fun invoke(): Unit {
        // Set before the launch, so the flag is already true while the coroutine is still pending.
        caricato.element = true
        activity.lifecycleScope.launch {
            HideCategoryCoroutine(holder, position, adapter, activity, group).run()
        }
    }
}
