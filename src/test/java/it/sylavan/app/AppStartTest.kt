package it.sylavan.app

import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startingTheAppSchedulesThePeriodicSync() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val workManager = WorkManager.getInstance(app)
        // StartupTask waits until 5 s after the start before it schedules.
        var infos: List<WorkInfo> = emptyList()
        val deadline = System.currentTimeMillis() + 15_000
        while (infos.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200)
            infos = workManager.getWorkInfosForUniqueWork("sylavan_sync_periodico").get()
        }
        val work = infos.single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertTrue("sylavan_sync" in work.tags)
        assertEquals(TimeUnit.HOURS.toMillis(6), work.periodicityInfo!!.repeatIntervalMillis)
    }
}
