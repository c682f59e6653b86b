package app.ui;

import android.view.KeyEvent;
import android.view.View;

import it.sylavan.app.OraInTvActivity;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Argument order picks mode: (activity, holder) gives mode 1 and (holder, activity) gives mode 0.
 * Only key-down events (action 0) are handled.
 */
public final class ChannelRowKeyListener implements View.OnKeyListener {
    public final OraInTvActivity activity;
    public final ChannelViewHolder2 holder;
    public final int mode;

    public ChannelRowKeyListener(OraInTvActivity oraInTvActivity, ChannelViewHolder2 channelViewHolder2) {
        this.mode = 1;
        this.activity = oraInTvActivity;
        this.holder = channelViewHolder2;
    }

    public ChannelRowKeyListener(ChannelViewHolder2 channelViewHolder2, OraInTvActivity oraInTvActivity) {
        this.mode = 0;
        this.holder = channelViewHolder2;
        this.activity = oraInTvActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (this.mode) {
            case 0:
                if (keyEvent.getAction() == 0) {
                    ChannelViewHolder2 channelViewHolder2 = this.holder;
                    // DPAD_RIGHT (22) moves focus to the favorite button. Keys other than
                    // DPAD_DOWN (20) pass through.
                    if (keyCode != 20) {
                        if (keyCode != 22) {
                            return false;
                        }
                        channelViewHolder2.favoriteButton.requestFocus();
                        return true;
                    }
                    // DPAD_DOWN is consumed once b() reaches programs.size() - 1, so focus stays
                    // on the last row. Earlier rows let default handling move down.
                    if (channelViewHolder2.getBindingAdapterPosition() < this.activity.getProgrammi().size() - 1) {
                        return false;
                    }
                    return true;
                }
                return false;
            default:
                if (keyEvent.getAction() == 0) {
                    OraInTvActivity oraInTvActivity = this.activity;
                    RecyclerView.ViewHolder itemHolder = this.holder;
                    // DPAD_UP and DPAD_DOWN shift the selection by one from b(). DPAD_RIGHT is
                    // swallowed so focus cannot leave rightward.
                    switch (keyCode) {
                        case 19:
                            int position = itemHolder.getBindingAdapterPosition();
                            OraInTvActivity.spostaSelezione(oraInTvActivity, position, -1);
                            return true;
                        case 20:
                            int position2 = itemHolder.getBindingAdapterPosition();
                            OraInTvActivity.spostaSelezione(oraInTvActivity, position2, 1);
                            return true;
                        case 21:
                            // DPAD_LEFT clears pendingIndex and bumps requestId before requesting
                            // focus on a.
                            oraInTvActivity.setIndiceBersaglio(null);
                            oraInTvActivity.setIdRichiesta(oraInTvActivity.getIdRichiesta() + 1);
                            itemHolder.itemView.requestFocus();
                            return true;
                        case 22:
                            return true;
                    }
                }
                return false;
        }
    }
}
