package app.ui

import it.sylavan.app.OraInTvActivity

class ScrollFocusRunnable(val activity:OraInTvActivity,val position:Int,val mode:Int):Runnable{
    override fun run(){
        // Modes 0 and 2 call b0 and then post mode 1 or 3 to the same list, so focus is tried on a
        // later pass.
        when(mode){
            0->{
                activity.channelList.b0(position)
                activity.channelList.post(ScrollFocusRunnable(activity,position,1))
            }
            1->{
                val child=activity.channelList.E(position)?.a
                // With no holder at that position, focus falls back to the list itself.
                if(child!=null)child.requestFocus() else activity.channelList.requestFocus()
            }
            2->{
                activity.scheduleList.b0(position)
                activity.scheduleList.post(ScrollFocusRunnable(activity,position,3))
            }
            else->{
                val child=activity.scheduleList.E(position)?.a
                if(child!=null)child.requestFocus() else activity.scheduleList.requestFocus()
            }
        }
    }
}
