package app.iptv.provider;

import androidx.media3.common.util.ParsableByteArray;

/**
 * Stato di un sottotitolo PGS in costruzione, come PgsParser.CueBuilder di media3 (privato là):
 * dati del bitmap, tavolozza ARGB, tavolozza ricevuta, piano, posizione e dimensioni del bitmap.
 */
public final class CueBuilder {
    public final ParsableByteArray bitmapData = new ParsableByteArray();
    public final int[] colors = new int[256];
    public boolean colorsSet;
    public int planeWidth;
    public int planeHeight;
    public int bitmapX;
    public int bitmapY;
    public int bitmapWidth;
    public int bitmapHeight;
}
