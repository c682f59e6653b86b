package app.ui

import android.content.Context
import android.os.Looper
import androidx.work.testing.WorkManagerTestInitHelper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Fresh singletons (the sandbox keeps statics between tests) and a test WorkManager for the app. */
fun freshApp(app: Context) {
    TvDatabase.instance = null
    SettingsStore.instance = null
    WorkManagerTestInitHelper.initializeTestWorkManager(app)
}

/** Runs the main looper, 10 ms of its clock a round, until [done] holds or [rounds] rounds have passed. */
fun waitFor(rounds: Int = 250, done: () -> Boolean) {
    for (i in 0 until rounds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); if (done()) return; Thread.sleep(20) }
}
