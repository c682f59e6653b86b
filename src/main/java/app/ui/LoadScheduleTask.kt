package app.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import it.sylavan.app.OraInTvActivity
import it.sylavan.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Date
import kotlin.coroutines.Continuation

/**
 * Coroutine body that fills the schedule panel of [OraInTvActivity] with the programmes of
 * [canale] on the chosen day (offset `giornoPalinsesto` from today: -archiveDays … +1) and sets
 * the day row (name, previous / next enabled).
 */
class LoadScheduleTask(val activity: OraInTvActivity, val canale: ContentCard, cont: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val giorno = activity.giornoPalinsesto
        val (inizio, fine) = localDayBounds(giorno)
        val lista = withContext(Dispatchers.IO) { activity.archivio.getProgram(inizio, fine, canale.epg) }
        // Another channel or day was chosen meanwhile: its own load wins.
        if (activity.isFinishing || activity.guida !== canale || activity.giornoPalinsesto != giorno) return
        // No schedule today: only the strip is shown.
        if (lista.isEmpty() && giorno == 0) {
            activity.pannelloPalinsesto.visibility = View.GONE
            activity.mostraStriscia()
            return
        }
        activity.elencoPalinsesto.adapter = MultiTypeAdapter(activity, lista, 4)
        activity.pannelloPalinsesto.visibility = View.VISIBLE
        val giorniArchivio = canale.archiveDays
        // Day navigation exists only for channels with an archive.
        activity.rigaGiorni.visibility = if (giorniArchivio > 0) View.VISIBLE else View.GONE
        activity.giornoNome.text = when (giorno) {
            -1 -> activity.getString(R.string.giorno_ieri)
            0 -> activity.getString(R.string.giorno_oggi)
            1 -> activity.getString(R.string.giorno_domani)
            else -> activity.giornoFormat.format(Date(inizio))
        }
        activity.tastoGiornoPrima.isEnabled = giorno > -giorniArchivio
        activity.tastoGiornoDopo.isEnabled = giorno < 1
        activity.tastoGiornoPrima.alpha = if (activity.tastoGiornoPrima.isEnabled) 1.0f else 0.35f
        activity.tastoGiornoDopo.alpha = if (activity.tastoGiornoDopo.isEnabled) 1.0f else 0.35f
    }

    companion object {
        /** Starts the task on the activity's lifecycle scope (day buttons). */
        @JvmStatic
        fun avvia(activity: OraInTvActivity, canale: ContentCard): Job =
            activity.lifecycleScope.launch(block = LoadScheduleTask(activity, canale, null))
    }
}

/**
 * From local midnight of the day [dayOffset] days from today to the next local midnight; -1 gives
 * yesterday 00:00 to today 00:00. Across a clock change the day lasts 23 or 25 hours.
 */
fun localDayBounds(dayOffset: Int): Pair<Long, Long> {
    val calendar = Calendar.getInstance()
    calendar.add(Calendar.DAY_OF_YEAR, dayOffset)
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    val dayStart = calendar.timeInMillis
    val dayEnd = calendar.apply { add(Calendar.DAY_OF_YEAR, 1) }.timeInMillis
    return dayStart to dayEnd
}
