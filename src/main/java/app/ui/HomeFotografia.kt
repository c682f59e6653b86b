package app.ui

// Righe della home già caricate insieme ai preferiti correnti.
data class HomeFotografia(val righe: List<HomeRiga>, val preferiti: Set<String>)
