/*
 * On dialog dismissal, kind 0 refocuses the seasonSelector and kind 1 the plotView of a
 * SchedaActivity target; other kinds invoke target as a callback if it is non-null.
 */
package app.ui

import android.content.DialogInterface
import it.sylavan.app.SchedaActivity

class DialogDismissListener(
    private val kind:Int,
    private val target:Any?
):DialogInterface.OnDismissListener{
    override fun onDismiss(dialog:DialogInterface?){
        when(kind){
            0->(target as SchedaActivity).seasonSelector.requestFocus()
            1->(target as SchedaActivity).plotView.requestFocus()
            else->(target as (()->Unit)?)?.invoke()
        }
    }
}
