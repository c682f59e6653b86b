/*
 * Gives an episode card focus, retrying on later animation frames; first posted with attempts 0,
 * it tries at most four times before clearing pendingFocusIndex.
 */
package app.ui

import it.sylavan.app.SchedaActivity

class EpisodeFocusRunnable(
    private val activity:SchedaActivity,
    private val position:Int,
    private val attempts:Int
):Runnable{
    override fun run(){
        // A changed pendingFocusIndex means a newer request superseded this one.
        if(activity.pendingFocusIndex!=position)return
        val holder=activity.episodesList.findViewHolderForAdapterPosition(position)
        // Retries while the card is missing or refuses focus.
        if(holder?.itemView?.requestFocus()==true)activity.pendingFocusIndex=-1
            else if(attempts<3)activity.episodesList.postOnAnimation(EpisodeFocusRunnable(activity,position,attempts+1)) else{activity.pendingFocusIndex=-1}
    }
}
