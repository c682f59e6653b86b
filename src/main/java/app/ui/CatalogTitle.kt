package app.ui

/**
 * Film o serie del catalogo del provider: id, nome, copertina, categoria, estensione del file,
 * voto, data di aggiunta e indirizzo del flusso (vuoto quando va costruito dall'id).
 */
data class CatalogTitle(
    @JvmField val titleId: Int,
    @JvmField val name: String,
    @JvmField val cover: String,
    @JvmField val categoryId: String,
    @JvmField val extension: String,
    @JvmField val rating: String = "",
    @JvmField val addedAt: Long = 0L,
    @JvmField val streamUrl: String = ""
)
