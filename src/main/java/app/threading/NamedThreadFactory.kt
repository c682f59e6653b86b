package app.threading

import java.util.concurrent.ThreadFactory

/**
 * Thread con nome fisso; kind 1 = scrittore della cronologia di TvDatabase.
 */
class NamedThreadFactory(private val kind: Int) : ThreadFactory {
    override fun newThread(r: Runnable): Thread {
        val t = Thread(r, if (kind == 1) "SylaVan/cronologia" else "SylaVan/lavoro")
        t.isDaemon = true
        return t
    }
}
