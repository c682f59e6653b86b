package app.ui;

import android.view.View;

import it.sylavan.app.OraInTvActivity;

public final class ActivityFocusListener implements View.OnFocusChangeListener {
    public final OraInTvActivity activity;
    public final ChannelViewHolder2 holder;

    public ActivityFocusListener(OraInTvActivity activity, ChannelViewHolder2 holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Losing focus does not clear indiceBersaglio, so it keeps the value of the last holder
        // that gained focus.
        if (hasFocus) {
            activity.setIndiceBersaglio(holder.getBindingAdapterPosition());
        }
    }
}
