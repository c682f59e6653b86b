package app.tls

object TlsChecks {
    /**
     * True when TMDB's episode numbers cover every episode number the provider lists for the
     * season, so metadata keyed by number belongs to the same episodes.
     */
    @JvmStatic
    fun sameNumbers(numbers: List<Int>, keys: Set<Int>): Boolean =
        keys.isNotEmpty() && numbers.all { it in keys }
}
