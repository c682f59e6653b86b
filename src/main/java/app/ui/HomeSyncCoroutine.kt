/*
 * IO work runs first: with changed set, the proposed categories are hidden; afterwards a resumed
 * Home drops its cached content and refreshes.
 */
package app.ui

import it.sylavan.app.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeActivity.syncHome(items:List<CategoryProposal>,changed:Boolean){
    withContext(Dispatchers.IO){
        if(changed)items.forEach{archivio.setHidden(it.type,it.id,true)}
        // remember the categories already proposed
        val prefs=storage.prefs
        val previous=prefs.getStringSet(storage.categoryCacheKey(),emptySet())?.toSet()?:emptySet()
        // Keys are type:id strings merged into the earlier set, so repeated proposals collapse
        // into one entry.
        prefs.edit().putStringSet(storage.categoryCacheKey(),(previous+items.map{"${it.type}:${it.id}"}).toSet()).apply()
    }
    if(changed&&isResumed&&!isFinishing){
        HomeActivity.cachedContent=null
        refreshWhenVisible()
    }
}
