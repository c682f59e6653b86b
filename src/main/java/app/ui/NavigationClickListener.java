/*
 * Click listener bound to an ElencoActivity that starts another screen. Kind 0 starts
 * RiordinaPreferitiActivity, and any other value starts CredenzialiActivity. The intent carries no
 * extras.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import it.sylavan.app.CredenzialiActivity;
import it.sylavan.app.ElencoActivity;
import it.sylavan.app.RiordinaPreferitiActivity;

public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final ElencoActivity context;

    public NavigationClickListener(ElencoActivity context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                ElencoActivity context = this.context;
                context.startActivity(new Intent(context, RiordinaPreferitiActivity.class));
                break;
            }
            // Every kind other than 0, negative values included, lands here.
            default: {
                ElencoActivity context = this.context;
                context.startActivity(new Intent(context, CredenzialiActivity.class));
                break;
            }
        }
    }
}
