package app.ui

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import it.sylavan.app.BenvenutoActivity
import it.sylavan.app.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeActivity.initHome(started:Long,showGuide:Boolean){
    storage=withContext(Dispatchers.IO){SettingsStore.getInstance(this@initHome)}
    val builder=HomeRowsBuilder(applicationContext,archivio,storage)
    compositore=builder
    // isStarted is set only after compositore is filled in.
    isStarted=true
    // The update check (HomeTask 0, network I/O) starts once per process, off the main thread.
    if(!HomeActivity.updateCheckStarted){HomeActivity.updateCheckStarted=true;Thread({HomeTask(this,0)()},"sylavan-update-check").start()}
    Log.i("SylaVan/home","archivio e preferenze pronti in ${SystemClock.elapsedRealtime()-started} ms")
    // The guide opens only when asked for, never completed and with no logins; otherwise refresh
    // and sync need a resumed activity.
    val guida=!storage.prefs.getBoolean("guida_fatta",false)&&storage.getLogins().isEmpty()&&showGuide
    if(guida){startActivity(Intent(this,BenvenutoActivity::class.java))}
    else if(isResumed){refreshWhenVisible();startSyncIfNeeded()}
    // A launcher start past the guide reopens the last channel watched, as Home opens a live item; Home stays below it.
    val ultimo=storage.prefs.getInt("ultimo_canale",0)
    if(showGuide&&!guida&&intent?.action==Intent.ACTION_MAIN&&ultimo!=0&&storage.prefs.getBoolean("riprendi_ultimo",true)&&withContext(Dispatchers.IO){archivio.getChannel(ultimo)}!=null){
        openItem(HomeElement("d",ultimo,"","",""),null)
    }
}
