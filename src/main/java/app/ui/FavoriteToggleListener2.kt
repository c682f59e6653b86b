/*
 * Toggles a title's favourite flag in the database, in the activity's key set and on its card.
 */
package app.ui

import android.view.View
import it.sylavan.app.ElencoActivity

class FavoriteToggleListener2(val activity:ElencoActivity,val item:Title,val checked:Boolean,val key:String,val adapter:PosterAdapter,val position:Int):android.view.View.OnClickListener{
    override fun onClick(view:View){
        activity.database.setFavorite(item.id,item.type,!checked)
        // checked is the state at bind time, so a saved key is removed and an unsaved one added.
        activity.favoriteKeys=if(checked)activity.favoriteKeys-key else activity.favoriteKeys+key
        // refresh the toggled item
        adapter.notifyItemChanged(position)
    }
}
