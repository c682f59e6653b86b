/*
 * Callback that takes each new loading state, casts it to Marker and shows it on a shared banner,
 * title and progress bar. The handler and hideTask are shared across calls. Every in-progress or
 * finished state first cancels a pending hide, so a hide scheduled by an earlier finish cannot
 * hide a later in-progress banner. It returns Unit for every accepted state.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.sylavan.app.R;

/**
 * Aggiorna il banner di stato del caricamento.
 *
 * - Caricamento in corso (InProgressState) → banner mostrato con
 *   titolo "${caricamento_titolo} · ${fase}" e barra determinata/indeterminata
 *   a seconda che la percentuale sia nota o no.
 * - Caricamento finito (FinishedState) → messaggio di completamento;
 *   hideTask viene eseguito dopo 4 secondi.
 * - Nessuno stato (null) → banner nascosto.
 */
public final class LoadingStateUpdater implements kotlin.jvm.functions.Function1<Object, Object> {
    public final Handler handler;
    public final ViewRunnable hideTask;
    public final TextView titleView;
    public final Activity activity;
    public final ProgressBar progressBar;
    public final View loadingView;

    public LoadingStateUpdater(Handler handler, ViewRunnable hideTask, TextView titleView, Activity activity, ProgressBar progressBar, View loadingView) {
      this.handler = handler;
      this.hideTask = hideTask;
      this.titleView = titleView;
      this.activity = activity;
      this.progressBar = progressBar;
      this.loadingView = loadingView;
    }

    @Override
    public final Object invoke(Object state) {
      // A non-null object that is not a Marker fails here with ClassCastException. A Marker of any
      // other subtype reaches the last branch and throws NoWhenBranchMatchedException.
      Marker value = (Marker) state;
      if (value instanceof InProgressState) {
        this.handler.removeCallbacks(this.hideTask);
        Context context = this.activity;
        titleView.setText(context.getString(R.string.caricamento_titolo) + " · " + context.getString(((InProgressState) value).text));
        titleView.setTextColor(context.getColor(R.color.testo));
        // A percent of 0 or below gives an indeterminate bar and keeps the old progress value; 45
        // gives a determinate bar at 45.
        progressBar.setIndeterminate(((InProgressState) value).percent <= 0);
        if (((InProgressState) value).percent > 0) {
          progressBar.setProgress(((InProgressState) value).percent);
        }
        loadingView.setVisibility(View.VISIBLE);
      } else if (value instanceof FinishedState) {
        this.progressBar.setIndeterminate(false);
        this.progressBar.setProgress(100);
        loadingView.setVisibility(View.VISIBLE);
        this.handler.removeCallbacks(this.hideTask);
        this.titleView.setText(this.activity.getString(R.string.caricamento_finito));
        this.titleView.setTextColor(this.activity.getColor(R.color.testo));
        this.handler.postDelayed(this.hideTask, 4000L);
      } else if (value == null) {
        // A null state hides the banner but does not cancel a scheduled hideTask.
        loadingView.setVisibility(View.GONE);
      } else {
        throw new kotlin.NoWhenBranchMatchedException();
      }
      return kotlin.Unit.INSTANCE;
    }
  }
