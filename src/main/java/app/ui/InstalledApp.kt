package app.ui

data class InstalledApp(
    // Pacchetto e nome della app
    val packageName: String,
    val appName: String
) {
    /**
     * Replaces the generated text only; equality still uses both fields.
     */
    override fun toString(): String {
        // (pacchetto, nome) in forma leggibile
        return "App(pacchetto=$packageName, nome=$appName)"
    }
}
