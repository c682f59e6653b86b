package app.ui

import android.view.View
import it.sylavan.app.OraInTvActivity

/** Once the schedule panel is open, scrolls to and focuses the programme on air now (else the first one). */
class LoadProgressTask(val activity: OraInTvActivity) : () -> Unit {
    override fun invoke() {
        if (activity.pannelloPalinsesto.visibility != View.VISIBLE) return
        val programmi = (activity.elencoPalinsesto.adapter as? MultiTypeAdapter)?.items ?: return
        val ora = System.currentTimeMillis()
        val indice = programmi.indexOfFirst { it is EpgProgram && it.startTime <= ora && it.endTime > ora }
        activity.elencoPalinsesto.post(ScrollFocusRunnable(activity, indice.coerceAtLeast(0), 2))
    }
}
