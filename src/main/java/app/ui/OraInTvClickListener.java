package app.ui;

import android.content.Intent;
import android.view.View;

import it.sylavan.app.CercaActivity;
import it.sylavan.app.ElencoActivity;
import it.sylavan.app.ImpostazioniActivity;
import it.sylavan.app.OraInTvActivity;
import it.sylavan.app.R;

/**
 * One listener class for every button of the screen, chosen by mode. Mode 8 and any unknown value
 * take the default branch.
 */
public final class OraInTvClickListener implements View.OnClickListener {
    public final int mode;
    public final OraInTvActivity activity;

    public OraInTvClickListener(OraInTvActivity oraInTvActivity, int i) {
        this.mode = i;
        this.activity = oraInTvActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                OraInTvActivity oraInTvActivity = this.activity;
                // Toggles between PREFERITI and TUTTI, and any other current filter switches to
                // PREFERITI. The chips are refreshed before the guide reloads.
                ContentFilter nuovoFiltro = oraInTvActivity.filter == ContentFilter.PREFERITI ? ContentFilter.TUTTI : ContentFilter.PREFERITI;
                oraInTvActivity.filter = nuovoFiltro;
                oraInTvActivity.aggiornaFiltro();
                oraInTvActivity.caricaElenco();
                return;
            }
            case 1: {
                int defaultId = OraInTvActivity.DEFAULT_ID;
                OraInTvActivity oraInTvActivity2 = this.activity;
                String string = oraInTvActivity2.getString(R.string.cronologia);
                // Opens the list in "recenti" mode with no category and the history title as
                // header.
                oraInTvActivity2.startActivity(new Intent(oraInTvActivity2, ElencoActivity.class).putExtra("livello", "recenti").putExtra("categoria", "").putExtra("intestazione", string));
                // The transition applies to the activity just started, so it must follow startActivity.
                oraInTvActivity2.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            }
            case 2: {
                int defaultId = OraInTvActivity.DEFAULT_ID;
                OraInTvActivity oraInTvActivity3 = this.activity;
                // Does nothing until channelGroups is loaded.
                ContentCard gruppo = oraInTvActivity3.getGuida();
                if (gruppo != null) {
                    int nuovoValore = kotlin.ranges.RangesKt.coerceIn(oraInTvActivity3.getGiornoPalinsesto() - 1, -gruppo.archiveDays, 1);
                    // A schedule load starts only when the new value differs from requestCounter,
                    // so repeated presses that don't change it trigger no reload.
                    if (nuovoValore != oraInTvActivity3.getGiornoPalinsesto()) {
                        oraInTvActivity3.setGiornoPalinsesto(nuovoValore);
                        ContentCard gruppoAttuale = oraInTvActivity3.getGuida();
                        if (gruppoAttuale != null) {
                            LoadScheduleTask.avvia(oraInTvActivity3, gruppoAttuale);
                        }
                    }
                }
                return;
            }
            case 3: {
                int defaultId = OraInTvActivity.DEFAULT_ID;
                OraInTvActivity oraInTvActivity4 = this.activity;
                oraInTvActivity4.startActivity(new Intent(oraInTvActivity4, ImpostazioniActivity.class));
                return;
            }
            case 4: {
                int defaultId = OraInTvActivity.DEFAULT_ID;
                OraInTvActivity oraInTvActivity5 = this.activity;
                ContentCard gruppo2 = oraInTvActivity5.getGuida();
                if (gruppo2 != null) {
                    // Same as mode 2, but steps requestCounter up by one instead of down.
                    int nuovoValore2 = kotlin.ranges.RangesKt.coerceIn(oraInTvActivity5.getGiornoPalinsesto() + 1, -gruppo2.archiveDays, 1);
                    if (nuovoValore2 != oraInTvActivity5.getGiornoPalinsesto()) {
                        oraInTvActivity5.setGiornoPalinsesto(nuovoValore2);
                        ContentCard gruppoAttuale2 = oraInTvActivity5.getGuida();
                        if (gruppoAttuale2 != null) {
                            LoadScheduleTask.avvia(oraInTvActivity5, gruppoAttuale2);
                        }
                    }
                }
                return;
            }
            case 5: {
                int defaultId = OraInTvActivity.DEFAULT_ID;
                OraInTvActivity oraInTvActivity6 = this.activity;
                oraInTvActivity6.startActivity(new Intent(oraInTvActivity6, CercaActivity.class));
                return;
            }
            case 6: {
                int defaultId = OraInTvActivity.DEFAULT_ID;
                int elencoDefaultId = ElencoActivity.DEFAULT_ID;
                ActivityNavigator.openList(this.activity, "cat_diretta", "", "");
                return;
            }
            case 7: {
                int defaultId = OraInTvActivity.DEFAULT_ID;
                int elencoDefaultId = ElencoActivity.DEFAULT_ID;
                ActivityNavigator.openList(this.activity, "cat_film", "", "");
                return;
            }
            default: {
                int defaultId = OraInTvActivity.DEFAULT_ID;
                int elencoDefaultId = ElencoActivity.DEFAULT_ID;
                ActivityNavigator.openList(this.activity, "cat_serie", "", "");
                return;
            }
        }
    }
}
