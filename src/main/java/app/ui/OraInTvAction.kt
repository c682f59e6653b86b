package app.ui

import android.content.Intent
import android.view.View
import it.sylavan.app.CredenzialiActivity
import it.sylavan.app.OraInTvActivity

class OraInTvAction(val activity:OraInTvActivity,val action:Int):(()->Unit){
    override fun invoke(){
        when(action){
            0->activity.startActivity(Intent(activity,CredenzialiActivity::class.java))
            // Hides the panel, clears the selection, releases the player and refocuses the channel
            // list.
            1->{(activity.panel.f as View).visibility=View.GONE;activity.selectedChannelId=0;activity.releasePlayer();activity.playerView.visibility=View.GONE;activity.hintText.visibility=View.VISIBLE;activity.channelList.requestFocus()}
            // The id is cleared first; zero means nothing to play.
            2->{val id=activity.selectedChannelId;activity.selectedChannelId=0;if(id!=0)activity.playChannel(id)}
            else->if(activity.programs.isEmpty())activity.loadGuide()
        }
    }
}
