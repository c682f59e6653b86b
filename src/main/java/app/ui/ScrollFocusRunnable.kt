/*
 * Scrolls a list of an OraInTvActivity to a position and then focuses the row there: modes 0 and 1
 * work on elenco, and 2 and any other mode on elencoPalinsesto.
 */
package app.ui

import it.sylavan.app.OraInTvActivity

class ScrollFocusRunnable(val activity:OraInTvActivity,val position:Int,val mode:Int):Runnable{
    override fun run(){
        // Modes 0 and 2 scroll and then post mode 1 or 3 to the same list, so focus is tried on a
        // later pass.
        when(mode){
            0->{
                activity.elenco.scrollToPosition(position)
                activity.elenco.post(ScrollFocusRunnable(activity,position,1))
            }
            1->{
                val child=activity.elenco.findViewHolderForAdapterPosition(position)?.itemView
                // If the row still has no view holder after the scroll, focus falls back to the
                // list itself.
                if(child!=null)child.requestFocus() else activity.elenco.requestFocus()
            }
            2->{
                activity.elencoPalinsesto.scrollToPosition(position)
                activity.elencoPalinsesto.post(ScrollFocusRunnable(activity,position,3))
            }
            else->{
                val child=activity.elencoPalinsesto.findViewHolderForAdapterPosition(position)?.itemView
                if(child!=null)child.requestFocus() else activity.elencoPalinsesto.requestFocus()
            }
        }
    }
}
