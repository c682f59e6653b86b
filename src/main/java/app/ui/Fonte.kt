package app.ui

/** Sorgente di uno stream: [url] e relativa [qualita]. */
data class Fonte(val url: String, val qualita: String)
