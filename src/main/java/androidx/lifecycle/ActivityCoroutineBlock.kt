/*
 * Runs one of several suspend bodies chosen by caseId, each working on the receiver and argument
 * the block was built with and returning that body's result as Any?. The bodies attach a lifecycle
 * scope as an observer, build and rank search results, show or hide a group, test a server login,
 * assemble home rows, report an import outcome, or look up a channel. Each body casts receiver and
 * argument to the types it expects, so a mismatched pairing throws ClassCastException when
 * invoked, except in case 3, whose catch turns it into false.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package androidx.lifecycle

import it.sylavan.app.CercaActivity
import it.sylavan.app.ControlloActivity
import it.sylavan.app.CredenzialiActivity
import it.sylavan.app.ElencoActivity
import it.sylavan.app.HomeActivity
import it.sylavan.app.ImpostazioniActivity
import it.sylavan.app.OraInTvActivity
import it.sylavan.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import app.iptv.provider.IptvProviderClient
import app.mapper.FieldMapper
import app.text.DeferredAction
import app.ui.ActivityNavigator
import app.ui.ChannelRepository
import app.ui.HomeBase
import app.ui.HomeRiga as HomeRow
import app.ui.ImportResult
import app.ui.MediaGroup
import app.ui.OpenDetailAction
import app.ui.RigaOraInTv as OraInTvRow
import app.ui.Outcome
import app.ui.PlaylistRepository
import app.ui.ServerLogin
import app.ui.TvDatabase
import app.ui.XtreamApiImpl

// Each caseId selects the body of one coroutine launched on behalf of the receiver.
class ActivityCoroutineBlock(
    var receiver: Any?,
    val argument: Any?,
    val caseId: Int,
) {
    /**
     * Builds the case-0 block, with no receiver and the lifecycle scope carried as the argument.
     */
    constructor(scopeImpl: LifecycleCoroutineScopeImpl) : this(null, scopeImpl, 0)

    /**
     * The scope parameter is read only by case 0, to reach the running coroutine's Job.
     */
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        return when (caseId) {
            0 -> {
                val scopeImpl = argument as LifecycleCoroutineScopeImpl
                val lifecycle = scopeImpl.lifecycle
                // DESTROYED is the only state ordered below INITIALIZED, so the scope registers
                // itself as an observer unless the lifecycle is already destroyed, in which case
                // the coroutine's own Job is cancelled instead.
                if (lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                    lifecycle.addObserver(scopeImpl)
                    kotlin.Unit
                } else {
                    scope.coroutineContext[Job]?.cancel()
                    Unit
                }
            }
            1 -> {
                val query = argument as String
                val activity = receiver as CercaActivity
                val database = activity.archivio
                // The current time in milliseconds is bound twice as a string, so the subquery
                // picks the programme that starts at or before now and ends after now, taking the
                // latest start if several overlap.
                val now = System.currentTimeMillis().toString()
                val browseRows = buildList {
                    val readableDatabase = database.readableDatabase
                    // Percent signs on both sides let LIKE match the query anywhere in the channel
                    // name; at most 60 rows come back, and channels whose category is listed in
                    // nascosta with type 'd' are left out.
                    val pattern = "%$query%"
                    val cursor = readableDatabase.rawQuery(
                        """
            SELECT c.id, c.nome, IFNULL(c.logo,''), IFNULL(t.nome,''),
                   (SELECT p.titolo FROM programma p
                     WHERE p.epg = c.epg AND p.inizio <= ? AND p.fine > ?
                     ORDER BY p.inizio DESC LIMIT 1),
                   IFNULL(t.ordine, 999), IFNULL(c.numero, 0)
            FROM canale c LEFT JOIN categoria t ON t.id = c.categoria
            WHERE c.nome LIKE ?
              AND IFNULL(c.categoria,'') NOT IN (SELECT id FROM nascosta WHERE tipo = 'd')
            ORDER BY c.nome LIMIT ?
        """,
                        arrayOf(now, now, pattern, 60.toString()),
                    )
                    // use closes the cursor even if reading a row throws.
                    cursor.use {
                        while (it.moveToNext()) {
                            val channelId = it.getInt(0)
                            val channelName = it.getString(1)
                            val logoUrl = it.getString(2)
                            val category = it.getString(3)
                            // Column 4 is null when no programme covers the current time, while
                            // IFNULL already gives 999 for a missing category order and 0 for a
                            // missing number.
                            val nowTitle = if (it.isNull(4)) null else it.getString(4)
                            val categoryOrder = it.getInt(5)
                            val numero = it.getInt(6)
                            // The remaining row fields get fixed values: 0L twice, null, an empty
                            // string and 1.
                            add(
                                OraInTvRow(
                                    channelId,
                                    channelName,
                                    logoUrl,
                                    category,
                                    nowTitle,
                                    0L,
                                    0L,
                                    null,
                                    categoryOrder,
                                    numero,
                                    "",
                                    1,
                                ),
                            )
                        }
                    }
                }
                // Results are gathered in three passes, channels, then titles of type "f", then
                // type "s", and a single sort afterwards decides the final order.
                val outcomes = mutableListOf<Outcome>()
                for (row in browseRows) {
                    val tipoLabel = activity.getString(R.string.diretta)
                    val titolo = ActivityNavigator.stripLanguagePrefix(row.canale)
                    // A channel's subtitle is its current programme title, or the cleaned category
                    // name when nothing is on air.
                    val sottoTitolo = row.titoloAdesso ?: ActivityNavigator.stripLanguagePrefix(row.categoria)
                    val action = DeferredAction(activity, 2, row)
                    outcomes.add(Outcome("d", tipoLabel, titolo, sottoTitolo, 0L, action))
                }
                for (movie in activity.archivio.searchTitles("f", query)) {
                    val tipoLabel = activity.getString(R.string.film)
                    val titolo = ActivityNavigator.stripLanguagePrefix(movie.name)
                    val positionMs = activity.archivio.getPosition(movie.id, "f")
                    // Only a saved position above zero yields a "watch again" subtitle built from
                    // the formatted duration; 0 leaves the subtitle empty, though the position
                    // still goes into the Outcome.
                    val sottoTitolo = if (positionMs > 0L) {
                        activity.getString(
                            R.string.guarda_ancora,
                            CercaActivity.formatDuration(activity, positionMs),
                        )
                    } else {
                        ""
                    }
                    val action = OpenDetailAction(activity, movie, 0)
                    outcomes.add(Outcome("f", tipoLabel, titolo, sottoTitolo, positionMs, action))
                }
                for (series in activity.archivio.searchTitles("s", query)) {
                    val tipoLabel = activity.getString(R.string.serie)
                    val titolo = ActivityNavigator.stripLanguagePrefix(series.name)
                    // Series repeat the movie pass but read their position under type "s" and pass
                    // 1 instead of 0 as the third argument to OpenDetailAction.
                    val seriePositionMs = activity.archivio.getPosition(series.id, "s")
                    val sottoTitolo = if (seriePositionMs > 0L) {
                        activity.getString(
                            R.string.guarda_ancora,
                            CercaActivity.formatDuration(activity, seriePositionMs),
                        )
                    } else {
                        ""
                    }
                    val action = OpenDetailAction(activity, series, 1)
                    outcomes.add(Outcome("s", tipoLabel, titolo, sottoTitolo, seriePositionMs, action))
                }
                val upperQuery = query.uppercase()
                // Boolean keys order false before true, so outcomes whose FieldMapper(4) value
                // starts with the upper-cased query come first, then those whose FieldMapper(3)
                // value is false, with ties broken by title.
                val sort = compareBy<Outcome>(
                    { outcome -> !(FieldMapper(4).invoke(outcome) as String).startsWith(upperQuery) },
                    { FieldMapper(3).invoke(it) as Boolean },
                    { it.title },
                )
                // sortedWith returns a new sorted list, and that list is this case's result.
                outcomes.sortedWith(sort)
            }
            2 -> {
                val activity = receiver as ControlloActivity
                val database = activity.archivio
                // Clears the hidden flag for the group in the activity's current section; case 4
                // sets the same flag to true.
                database.setHidden(
                    activity.currentSection,
                    (argument as MediaGroup).id,
                    false,
                )
                kotlin.Unit
            }
            3 -> {
                // Any exception from the casts, from building the source or from the check itself
                // yields false instead of propagating.
                try {
                    val login = receiver as ServerLogin
                    val context = (argument as CredenzialiActivity).applicationContext
                    // Type "playlist" builds a playlist repository that also gets the EPG URL and
                    // context, "stalker" throws so the catch returns false, and every other type
                    // goes through the Xtream client.
                    val source: ChannelRepository = when {
                        login.type == "playlist" -> PlaylistRepository(
                            login.host,
                            login.epgUrl,
                            login.user,
                            login.password,
                            context,
                        )
                        login.type == "stalker" -> throw UnsupportedOperationException(
                            "Stalker Portal non e' ancora disponibile in questa versione",
                        )
                        else -> XtreamApiImpl(
                            IptvProviderClient(login.host, login.user, login.password),
                        )
                    }
                    // The case's result is whatever checkConnection returns.
                    source.checkConnection()
                } catch (e: Exception) {
                    false
                }
            }
            4 -> {
                val activity = receiver as ElencoActivity
                val database = activity.database
                // The activity level picks the type code: "cat_diretta" gives "d", "cat_film"
                // gives "f", and any other level gives "s".
                val tipo = when (activity.level) {
                    "cat_diretta" -> "d"
                    "cat_film" -> "f"
                    else -> "s"
                }
                database.setHidden(
                    tipo,
                    (argument as MediaGroup).id,
                    true,
                )
                kotlin.Unit
            }
            5 -> {
                val builder = (receiver as HomeActivity).compositore
                buildList {
                    val base = argument as HomeBase
                    // The cast fails if the builder's repository is not a TvDatabase.
                    val repository = builder.repository as TvDatabase
                    // At most five movie groups and three series groups are read, each capped at
                    // 24 titles, and groups with no titles add no row, so the result holds at most
                    // eight rows of at most 24 items each.
                    for (category in repository.getGroups("f", false).take(5)) {
                        val movies = repository.getTitles("f", category.id).take(24)
                        if (movies.isNotEmpty()) {
                            val title = ActivityNavigator.stripLanguagePrefix(category.name)
                            val items = movies.map { movie -> IptvProviderClient.toHomeElement(movie, base.categories, emptyMap<Any, Any>()) }
                            add(HomeRow(title, "", items, false))
                        }
                    }
                    for (category in repository.getGroups("s", false).take(3)) {
                        val series = repository.getTitles("s", category.id).take(24)
                        if (series.isNotEmpty()) {
                            val title = ActivityNavigator.stripLanguagePrefix(category.name)
                            val items = series.map { serie -> IptvProviderClient.toHomeElement(serie, base.categories, emptyMap<Any, Any>()) }
                            add(HomeRow(title, "", items, false))
                        }
                    }
                }
            }
            6 -> {
                val activity = receiver as ImpostazioniActivity
                val result = argument as ImportResult
                val aggregatedWarnings = result.warnings
                // Nothing is shown or reloaded once the activity is finishing or destroyed, yet
                // the case still returns Unit.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // The flag is cleared before reloadList runs.
                    activity.syncStarted = false
                    if (result.success) {
                        // Each warning is translated and the translations are joined with "; "
                        // into a partial-update note, so two warnings give their two translations
                        // separated by "; "; with no warnings the note is empty.
                        val gaps = if (aggregatedWarnings.isNotEmpty()) {
                            activity.getString(
                                R.string.impostazioni_aggiornamento_parziale,
                                aggregatedWarnings.joinToString("; ") { warning ->
                                    activity.translateSyncMessage(warning)
                                },
                            )
                        } else {
                            ""
                        }
                        // The success message formats the channel, movie, series and programme
                        // counts followed by the note.
                        activity.showToast(
                            activity.getString(
                                R.string.impostazioni_aggiornamento_ok,
                                result.channelCount,
                                result.movieCount,
                                result.seriesCount,
                                result.programCount,
                                gaps,
                            ),
                        )
                    } else {
                        // A null message is replaced by an empty string before translation.
                        activity.showToast(
                            activity.getString(
                                R.string.impostazioni_aggiornamento_errore,
                                activity.translateSyncMessage(result.message ?: ""),
                            ),
                        )
                    }
                    // reloadList runs after both success and failure.
                    activity.reloadList()
                }
                Unit
            }
            else -> {
                // Any caseId not matched above, such as 7 or a negative value, reaches this branch
                // and returns the channel looked up by the row's channel id.
                val database = (receiver as OraInTvActivity).archivio
                database.getChannel(
                    (argument as OraInTvRow).idCanale,
                )
            }
        }
    }
}
