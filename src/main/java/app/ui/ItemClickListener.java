/*
 * Click handler for a list item that starts playback of its Episode through
 * SchedaActivity.playEpisode.
 */
package app.ui;

import android.view.View;

import it.sylavan.app.SchedaActivity;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final SchedaActivity activity;
    public final Episode item;

    public ItemClickListener(SchedaActivity activity, Episode item, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.item = item;
    }

    @Override
    public final void onClick(View view) {
    	// Both values of kind lead to the same playEpisode call, so kind does not change what a
    	// click does.
    	if (this.kind != 0) {
            this.activity.playEpisode(this.item);
          } else {
            this.activity.playEpisode(this.item);
          }
    }
  }
