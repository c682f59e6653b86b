/*
 * Serves as the click handler for the buttons of OraInTvActivity, with the action picked by the
 * mode given at construction. Mode 0 toggles the favorites filter and reloads the list. Mode 1
 * opens the recent-history list. Modes 2 and 4 move the schedule day back or forward. Modes 3 and
 * 5 open the settings and search screens, and the remaining modes open the live, film or series
 * category lists. Modes 2 and 4 read and write giornoPalinsesto on the activity and start a
 * schedule load only when its value actually changes.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import it.sylavan.app.CercaActivity;
import it.sylavan.app.ElencoActivity;
import it.sylavan.app.ImpostazioniActivity;
import it.sylavan.app.OraInTvActivity;
import it.sylavan.app.R;

public final class OraInTvClickListener implements View.OnClickListener {
    public final int mode;
    public final OraInTvActivity activity;

    public OraInTvClickListener(OraInTvActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                OraInTvActivity oraInTvActivity = this.activity;
                // Any filter other than PREFERITI switches to PREFERITI; PREFERITI switches back
                // to TUTTI.
                ContentFilter nuovoFiltro = oraInTvActivity.filter == ContentFilter.PREFERITI ? ContentFilter.TUTTI : ContentFilter.PREFERITI;
                oraInTvActivity.filter = nuovoFiltro;
                oraInTvActivity.aggiornaFiltro();
                oraInTvActivity.caricaElenco();
                return;
            }
            case 1: {
                OraInTvActivity oraInTvActivity = this.activity;
                String titolo = oraInTvActivity.getString(R.string.cronologia);
                // Opens the list at level "recenti" with no category, titled with the localized
                // history string.
                oraInTvActivity.startActivity(new Intent(oraInTvActivity, ElencoActivity.class).putExtra("livello", "recenti").putExtra("categoria", "").putExtra("intestazione", titolo));
                // The transition applies to the activity just started, so it must follow startActivity.
                oraInTvActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            }
            case 2: {
                OraInTvActivity oraInTvActivity = this.activity;
                // Does nothing until guida is loaded.
                ContentCard gruppo = oraInTvActivity.getGuida();
                if (gruppo != null) {
                    // The day is kept within [-archiveDays, 1]; coerceIn throws if archiveDays is
                    // below -1, since that range would be empty. Example: archiveDays 3 and day -3
                    // gives -4, clamped to -3, which equals the current day, so nothing reloads.
                    int nuovoValore = kotlin.ranges.RangesKt.coerceIn(oraInTvActivity.getGiornoPalinsesto() - 1, -gruppo.archiveDays, 1);
                    // A schedule load starts only when the new value differs from giornoPalinsesto,
                    // so repeated presses that don't change it trigger no reload.
                    if (nuovoValore != oraInTvActivity.getGiornoPalinsesto()) {
                        oraInTvActivity.setGiornoPalinsesto(nuovoValore);
                        // Re-reads guida after the setter and starts the load only if it is still
                        // non-null.
                        ContentCard gruppoAttuale = oraInTvActivity.getGuida();
                        if (gruppoAttuale != null) {
                            LoadScheduleTask.avvia(oraInTvActivity, gruppoAttuale);
                        }
                    }
                }
                return;
            }
            case 3: {
                OraInTvActivity oraInTvActivity = this.activity;
                oraInTvActivity.startActivity(new Intent(oraInTvActivity, ImpostazioniActivity.class));
                return;
            }
            case 4: {
                OraInTvActivity oraInTvActivity = this.activity;
                ContentCard gruppo = oraInTvActivity.getGuida();
                if (gruppo != null) {
                    // Same as mode 2, but steps giornoPalinsesto up by one instead of down.
                    int nuovoValore = kotlin.ranges.RangesKt.coerceIn(oraInTvActivity.getGiornoPalinsesto() + 1, -gruppo.archiveDays, 1);
                    if (nuovoValore != oraInTvActivity.getGiornoPalinsesto()) {
                        oraInTvActivity.setGiornoPalinsesto(nuovoValore);
                        ContentCard gruppoAttuale = oraInTvActivity.getGuida();
                        if (gruppoAttuale != null) {
                            LoadScheduleTask.avvia(oraInTvActivity, gruppoAttuale);
                        }
                    }
                }
                return;
            }
            case 5: {
                OraInTvActivity oraInTvActivity = this.activity;
                oraInTvActivity.startActivity(new Intent(oraInTvActivity, CercaActivity.class));
                return;
            }
            case 6: {
                // Opens the category list at level "cat_diretta" with empty category and heading
                // arguments.
                ActivityNavigator.openList(this.activity, "cat_diretta", "", "");
                return;
            }
            case 7: {
                ActivityNavigator.openList(this.activity, "cat_film", "", "");
                return;
            }
            // Handles mode 8 and any mode outside 0–7.
            default: {
                ActivityNavigator.openList(this.activity, "cat_serie", "", "");
                return;
            }
        }
    }
}
