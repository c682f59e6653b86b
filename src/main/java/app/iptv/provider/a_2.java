package app.iptv.provider;

import androidx.media3.common.util.ParsableByteArray;

/**
 * Stato di un sottotitolo PGS in costruzione, come PgsParser.CueBuilder di media3 (privato là):
 * a = dati del bitmap, b = tavolozza ARGB, c = tavolozza ricevuta, d/e = larghezza e altezza
 * del piano, f/g = posizione del bitmap, h/i = larghezza e altezza del bitmap.
 */
public final class a_2 {
    public final ParsableByteArray a = new ParsableByteArray();
    public final int[] b = new int[256];
    public boolean c;
    public int d;
    public int e;
    public int f;
    public int g;
    public int h;
    public int i;
}
