package app.ui

/**
 * Esito della scelta della fonte dopo un errore o un blocco (vedi [UniqueIndexPicker.nextAction]):
 * [SwitchSource] passa a un'altra fonte, [FirstSource] riprova la stessa fonte dopo un attimo,
 * [RepeatSource] si arrende e mostra l'errore.
 */
interface SwitchResult

/** Nessuna fonte nuova: si riprova la fonte attuale (una volta). */
object FirstSource : SwitchResult {
    override fun toString(): String = "FirstSource"
}

/** Fonti esaurite e nuovo tentativo già fatto: errore. */
object RepeatSource : SwitchResult {
    override fun toString(): String = "RepeatSource"
}
