/*
 * Picks which source index to try next without repeating one. reset sets the count and starting
 * index and marks the start as used. nextUnusedIndex steps forward cyclically from corrente to the
 * first unused index and marks it. nextAction returns SwitchSource when switching is requested and
 * an unused index remains. Otherwise it returns FirstSource once, then RepeatSource until the next
 * switch or reset.
 */
package app.ui;

import java.util.LinkedHashSet;

public final class UniqueIndexPicker {
    public int corrente;
    public int dimensione = 1;
    public final LinkedHashSet indiciUsati = new LinkedHashSet();
    public boolean fontiMostrate;

    public final Integer nextUnusedIndex() {
        // With fewer than two sources there is nothing to switch to.
        if (this.dimensione < 2) {
            return null;
        }
        for (int i = 1; i < this.dimensione; i++) {
            // Example: dimensione 4, corrente 2 and used {2, 3}: i = 1 gives 3, already used; i =
            // 2 gives 0, which is returned and marked used.
            int prossimo = (this.corrente + i) % this.dimensione;
            LinkedHashSet usati = this.indiciUsati;
            Integer indice = Integer.valueOf(prossimo);
            if (!usati.contains(indice)) {
                this.corrente = prossimo;
                // A successful switch clears fontiMostrate, so the next fallback returns
                // FirstSource again.
                this.fontiMostrate = false;
                usati.add(indice);
                return indice;
            }
        }
        return null;
    }

    public final SwitchResult nextAction(boolean cambiaFonte) {
        if (cambiaFonte) {
            Integer indice = nextUnusedIndex();
            if (indice != null) {
                return new SwitchSource(indice.intValue());
            }
        }
        if (!this.fontiMostrate) {
            this.fontiMostrate = true;
            return FirstSource.INSTANCE;
        }
        return RepeatSource.INSTANCE;
    }

    /**
     * A totale below 1 becomes 1, and iniziale is clamped into range. Example: reset(3, 7) sets
     * corrente to 2 and the used set to {2}.
     */
    public final void reset(int totale, int iniziale) {
        if (totale < 1) {
            totale = 1;
        }
        this.dimensione = totale;
        this.corrente = kotlin.ranges.RangesKt.coerceIn(iniziale, 0, totale - 1);
        this.fontiMostrate = false;
        LinkedHashSet usati = this.indiciUsati;
        usati.clear();
        usati.add(Integer.valueOf(this.corrente));
    }
}
