package app.ui

/** Esito di uno spostamento col telecomando nella griglia della home (righe di tessere). */
sealed class GridPosition

/** Tessera di destinazione: riga e colonna. */
data class GridCell(@JvmField val row: Int, @JvmField val column: Int) : GridPosition()

/** Uscita a sinistra dalla griglia (verso la barra laterale). */
object GridExit : GridPosition()

/** Sopra la prima riga: il fuoco torna al tasto di riserva (il tasto Guarda della hero). */
object GridFallback : GridPosition()

/** Nessuno spostamento: il fuoco resta dov'è. */
object GridStay : GridPosition()
