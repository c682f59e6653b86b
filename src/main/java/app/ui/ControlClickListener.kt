/*
 * Routes clicks on a ControlloActivity by action number: 0, 1 and 2 select sections "d", "f" and
 * "s", and any other value opens a confirmation dialog whose confirming item launches resetFilters
 * on the activity's lifecycle scope.
 */
package app.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import it.sylavan.app.ControlloActivity
import it.sylavan.app.R
import kotlinx.coroutines.launch

class ControlClickListener(
    private val activity:ControlloActivity,
    private val action:Int
):android.view.View.OnClickListener{
    override fun onClick(view:View){
        when(action){
            // The inequality check skips loadSections(true) when the section is already current,
            // so repeated clicks cause no reload.
            0->if(activity.currentSection!="d"){activity.currentSection="d";activity.loadSections(true)}
            1->if(activity.currentSection!="f"){activity.currentSection="f";activity.loadSections(true)}
            2->if(activity.currentSection!="s"){activity.currentSection="s";activity.loadSections(true)}
            else->ActivityNavigator.showChoiceDialog(activity,activity.getString(R.string.ripristina_tutto_titolo),activity.getString(R.string.ripristina_tutto_spiega),arrayOf(ActionItem(activity.getString(R.string.annulla)),ActionItem(activity.getString(R.string.ripristina_tutto),true,{activity.lifecycleScope.launch{resetFilters(activity)}})).toList(),0,{if(!activity.isFinishing&&!activity.restoreAllButton.hasFocus()){activity.restoreAllButton.requestFocus()}})
        }
    }
}
