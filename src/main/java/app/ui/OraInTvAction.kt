/*
 * Performs one action on an OraInTvActivity: 0 opens credentials, 1 hides the panel and player and
 * refocuses the list, 2 replays the stored channel, and any other value loads the list only if it
 * is empty.
 */
package app.ui

import android.content.Intent
import android.view.View
import it.sylavan.app.CredenzialiActivity
import it.sylavan.app.OraInTvActivity

class OraInTvAction(val activity:OraInTvActivity,val action:Int):(()->Unit){
    override fun invoke(){
        when(action){
            0->activity.startActivity(Intent(activity,CredenzialiActivity::class.java))
            1->{(activity.pannello.host as View).visibility=View.GONE;activity.idCanale=0;activity.fermaLettore();activity.vistaLettore.visibility=View.GONE;activity.suggerimento.visibility=View.VISIBLE;activity.elenco.requestFocus()}
            // Zero means no channel, so nothing plays.
            2->{val id=activity.idCanale;activity.idCanale=0;if(id!=0)activity.riproduci(id)}
            else->if(activity.programmi.isEmpty())activity.caricaElenco()
        }
    }
}
