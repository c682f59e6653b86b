package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.ScrollView;

import it.sylavan.app.R;
import it.sylavan.app.SchedaActivity;

/**
 * Quando la finestra della scheda appare, ne imposta la dimensione
 * (620 × 360 dp convertiti in pixel con la densità dello schermo)
 * e porta il focus sulla descrizione scorrevole.
 * */
public final class DialogSizer implements DialogInterface.OnShowListener {
    public final SchedaActivity activity;
    public final Dialog dialog;

    public DialogSizer(SchedaActivity activity, Dialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
      // At density 2.0 the window is 1240 × 720 px. At 1.5 it is 930 × 540. The cast truncates any
      // fraction.
      float density = this.activity.getResources().getDisplayMetrics().density;
      Window window = this.dialog.getWindow();
      // Without a window the size is left alone, but focus is still moved.
      if (window != null) {
        window.setLayout((int)(620 * density), (int)(360 * density));
      }
      // The dialog layout must contain this id as a ScrollView, or the cast or the call fails.
      ((ScrollView) this.dialog.findViewById(R.id.scorrimento_descrizione)).requestFocus();
    }
  }
