/*
 * Runs one of two database jobs for ControlloActivity, chosen by taskId. Task 0 deletes, in one
 * transaction, favourites that belong to hidden categories. It then reads the hidden ids of each
 * section and returns the hidden groups of the activity's current section, paired with a count of
 * hidden ids per section. Any other taskId deletes every nascosta row of types d, f and s and
 * returns Unit.
 */
package app.ui

import it.sylavan.app.ControlloActivity

class HiddenCleanupTask(
    private val activity: ControlloActivity,
    private val taskId: Int
) {

    fun run(): Any {
        return when (taskId) {
            0 -> {
                val repository = activity.archivio
                val database = repository.writableDatabase
                // The transaction makes the three deletes commit together; without
                // setTransactionSuccessful they are rolled back at endTransaction.
                database.beginTransaction()
                try {
                    // Live channels are matched through their category in canale.
                    database.execSQL(
                        "DELETE FROM preferito WHERE tipo=? AND id IN " +
                            "(SELECT c.id FROM canale c JOIN nascosta n ON n.tipo=? AND n.id=c.categoria)",
                        arrayOf("d", "d")
                    )
                    // Titles of types f and s are matched only against hidden rows of their own
                    // type.
                    for (tipo in listOf("f", "s")) {
                        database.execSQL(
                            "DELETE FROM preferito WHERE tipo=? AND id IN " +
                                "(SELECT t.id FROM titolo t JOIN nascosta n ON n.tipo=t.tipo AND n.id=t.categoria WHERE t.tipo=?)",
                            arrayOf(tipo, tipo)
                        )
                    }
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                // Hidden ids are loaded for all three sections, so the counts cover every section
                // and not only the current one.
                val sectionMap = listOf("d", "f", "s").associateWith { section ->
                    val value = repository.getHiddenIds(section)
                    value
                }
                // getValue throws if currentSection is not d, f or s.
                val hiddenIds = sectionMap.getValue(activity.currentSection)
                val isChannels = activity.currentSection == "d"
                val hiddenGroups = ArrayList<MediaGroup>()
                val groups = if (isChannels) {
                    repository.getLiveCategories(true)
                } else {
                    repository.getGroups(activity.currentSection, true)
                }
                for (group in groups) {
                    if (hiddenIds.contains(group.id)) {
                        hiddenGroups.add(group)
                    }
                }
                // The groups keep the order the repository returned, and the counts map could read
                // d to 3, f to 0, s to 1.
                Pair(hiddenGroups, sectionMap.mapValues { it.value.size })
            }
            else -> {
                activity.archivio.writableDatabase.delete(
                    "nascosta",
                    "tipo IN (?,?,?)",
                    arrayOf("d", "f", "s")
                )
                Unit
            }
        }
    }
}
