package app.ui;

import android.view.View;

import app.iptv.provider.IptvProviderClient;
import it.sylavan.app.HomeActivity;

/**
 * Opens the bound home element on click: kind 0 ("Guarda") plays a film directly, the other kinds
 * (and live channels or series) open it through openItem with null as the second argument.
 */
public final class HomeClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final HomeElement element;
    public final int kind;

    public HomeClickListener(HomeActivity homeActivity, HomeElement homeElement, int kind) {
        this.kind = kind;
        this.activity = homeActivity;
        this.element = homeElement;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                HomeActivity homeActivity = this.activity;
                HomeElement homeElement = this.element;
                // "Guarda" plays a film at once (the player resumes from the saved position);
                // channels and series (which need an episode) go through openItem.
                if (homeElement.getType().equals("f")) {
                    String url = homeElement.getStreamUrl();
                    ServerLogin login = homeActivity.getStorage().getActiveLogin();
                    if (url.trim().isEmpty() && login != null) url = new IptvProviderClient(login.getHost(), login.getUser(), login.getPassword()).buildMovieUrl(homeElement.getElementId(), homeElement.getExtension());
                    PlaybackLauncher.start(homeActivity, url, homeElement.getName(), homeElement.getType(), homeElement.getElementId());
                    return;
                }
                homeActivity.openItem(homeElement, null);
                return;
            }

            default: {
                HomeActivity homeActivity = this.activity;
                HomeElement homeElement = this.element;
                homeActivity.openItem(homeElement, null);
                return;
            }
        }
    }
}
