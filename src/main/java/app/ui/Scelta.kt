/*
 * Holds one selectable option: its label, whether it is selected, and the action that applies it.
 */
package app.ui

data class Scelta(val etichetta: String, val selezionata: Boolean, val applica: () -> Unit)
