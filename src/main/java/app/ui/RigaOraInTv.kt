/*
 * Immutable twelve-field value class with generated equals, hashCode, copy and componentN
 * functions.
 */
package app.ui

data class RigaOraInTv(val idCanale: Int, val canale: String, val logo: String, val categoria: String, val titoloAdesso: String?, val inizio: Long, val fine: Long, val titoloPoi: String?, val ordineCategoria: Int, val numero: Int, val etichetta: String, val fonti: Int)
