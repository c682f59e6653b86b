package app.ui;

import android.view.KeyEvent;
import android.view.View;

import it.sylavan.app.OraInTvActivity;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Argument order picks mode: (activity, holder) gives mode 1 and (holder, activity) gives mode 0.
 * Only key-down events are handled.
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
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    ChannelViewHolder2 channelViewHolder2 = this.holder;
                    // DPAD_RIGHT moves focus to the favorite button. Keys other than
                    // DPAD_DOWN pass through.
                    if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                            return false;
                        }
                        channelViewHolder2.favoriteButton.requestFocus();
                        return true;
                    }
                    // DPAD_DOWN is consumed once the row position reaches programs.size() - 1, so focus stays
                    // on the last row. Earlier rows let default handling move down.
                    if (channelViewHolder2.getBindingAdapterPosition() < this.activity.getProgrammi().size() - 1) {
                        return false;
                    }
                    return true;
                }
                return false;
            default:
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    OraInTvActivity oraInTvActivity = this.activity;
                    RecyclerView.ViewHolder itemHolder = this.holder;
                    // DPAD_UP and DPAD_DOWN shift the selection by one from the row position. DPAD_RIGHT is
                    // swallowed so focus cannot leave rightward.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            int position = itemHolder.getBindingAdapterPosition();
                            OraInTvActivity.spostaSelezione(oraInTvActivity, position, -1);
                            return true;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            int position2 = itemHolder.getBindingAdapterPosition();
                            OraInTvActivity.spostaSelezione(oraInTvActivity, position2, 1);
                            return true;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // DPAD_LEFT clears indiceBersaglio and bumps idRichiesta before requesting
                            // focus on the row.
                            oraInTvActivity.setIndiceBersaglio(null);
                            oraInTvActivity.setIdRichiesta(oraInTvActivity.getIdRichiesta() + 1);
                            itemHolder.itemView.requestFocus();
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            return true;
                    }
                }
                return false;
        }
    }
}
