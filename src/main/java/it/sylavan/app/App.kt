package it.sylavan.app

import android.app.Application
import android.os.SystemClock
import app.ui.LoadingBarCallbacks
import app.ui.StartupTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The application: its scope outlives the activities; the start-up work runs off the main thread. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(LoadingBarCallbacks())
        Thread(StartupTask(this, SystemClock.elapsedRealtime()), "SylaVan-avvio").start()
    }

    companion object {
        /** Work that must finish even when the screen that started it is gone. */
        val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
