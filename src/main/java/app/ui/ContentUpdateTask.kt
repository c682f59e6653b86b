package app.ui

import it.sylavan.app.ImpostazioniActivity

/** The catalogue update started from settings (row 12); it runs in App.scope and reports to the screen. */
class ContentUpdateTask(private val activity: ImpostazioniActivity) {
    suspend operator fun invoke() = importCatalog(activity)
}
