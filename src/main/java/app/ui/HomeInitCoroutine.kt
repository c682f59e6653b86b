package app.ui

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import it.sylavan.app.BenvenutoActivity
import it.sylavan.app.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeActivity.initHome(started:Long,showGuide:Boolean){
    storage=withContext(Dispatchers.IO){HomeRowsLoader(this@initHome)}
    val holder=b3.b_2()
    holder.f=applicationContext
    holder.g=archive
    holder.h=storage
    holder.i_2=HandlerRunnableRef.client
    helper=holder
    // isReady is set only after helper is filled in.
    isReady=true
    Log.i("SylaVan/home","archivio e preferenze pronti in ${SystemClock.elapsedRealtime()-started} ms")
    // The guide opens only when asked for, never completed and with no logins; otherwise refresh
    // and sync need a resumed activity.
    if(!storage.prefs.getBoolean("guida_fatta",false)&&storage.getLogins().isEmpty()&&showGuide){startActivity(Intent(this,BenvenutoActivity::class.java))}
    else if(isResumed){refreshWhenVisible();startSyncIfNeeded()}
}
