/*
 * Runs one of five deferred actions as a Kotlin Function0. kind picks the branch in invoke, and
 * first and second carry that branch's arguments, each cast to the type the branch expects. Kind 0
 * finds the first regex match in a string and kind 1 checks an update release before starting its
 * download. Kind 2 passes a row's channel id to PlaybackLauncher.open, and kind 3 clears isSyncing
 * on a HomeActivity. Any other kind turns off a stored preference and runs a callback.
 */
package app.text;

import android.view.View;
import android.widget.Toast;

import app.ui.BackgroundTask;
import app.ui.RigaOraInTv;
import app.ui.PlaybackLauncher;
import app.ui.SettingsStore;
import app.ui.ViewRunnable;
import kotlin.concurrent.ThreadsKt;

import kotlin.jvm.functions.Function0;

import it.sylavan.app.CercaActivity;
import it.sylavan.app.HomeActivity;

import java.util.Locale;
import java.util.regex.Matcher;


import org.json.JSONObject;

import kotlin.Unit;

public final class DeferredAction implements Function0<Object> {

    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The arguments come in the order first, kind, second; Regex.findAll, for example, passes
     * (regex, 0, input).
     */
    public DeferredAction(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        // Kind 0 returns a MatchResult or null, and every other branch returns Unit.
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                Regex regex = (Regex) this.first;
                String input = (String) this.second;
                Matcher matcher = regex.pattern.matcher(input);
                matcher.getClass();
                // find(0) resets the matcher and searches from the start. A null result makes
                // generateSequence produce an empty sequence.
                return !matcher.find(0) ? null : new MatchResult(matcher, input);
            case 1:
                // optString returns an empty string for a missing key, so a missing sha256 fails
                // the length check below instead of throwing.
                String apkUrl =
                        ((JSONObject) this.second)
                                .optString("apkUrl");
                String sha256 =
                        ((JSONObject) this.second)
                                .optString("sha256");
                sha256.getClass();
                // Locale.ROOT keeps the lowercasing independent of the device locale.
                String sha256Lower = sha256.toLowerCase(Locale.ROOT);
                sha256Lower.getClass();
                apkUrl.getClass();
                // Only accept releases from the update host with a full hex SHA-256 digest.
                if (apkUrl.startsWith(app.download.UpdateFiles.updateSite((HomeActivity) this.first))
                        && sha256Lower.length() == 64) {
                    Toast.makeText((HomeActivity) this.first, "Download aggiornamento\u2026", Toast.LENGTH_SHORT)
                            .show();
                    // Starts the thread at once as a non-daemon thread with the default class
                    // loader; priority -1 leaves its priority at the default.
                    ThreadsKt.thread(true, false, null,
                            "sylavan-update-download",
                            -1,
                            new BackgroundTask(apkUrl, sha256Lower, (HomeActivity) this.first, 0));
                } else {
                    // LENGTH_LONG keeps this toast up longer than the start toast.
                    Toast.makeText((HomeActivity) this.first, "Release non valida", Toast.LENGTH_LONG)
                            .show();
                }
                return unit;
            case 2:
                RigaOraInTv row = (RigaOraInTv) this.second;
                // A one-element array holding the same channel id is passed along with it.
                int[] channelIds = new int[1];
                channelIds[0] = row.getIdCanale();
                PlaybackLauncher.open((CercaActivity) this.first, row.getIdCanale(), channelIds);
                return unit;
            case 3:
                HomeActivity homeActivity = (HomeActivity) this.first;
                View view = (View) this.second;
                // The flag is cleared even when no view is given, and the ViewRunnable is posted
                // only for a non-null view, so it runs on that view's UI thread.
                homeActivity.isSyncing = false;
                if (view != null) {
                    view.post(new ViewRunnable(view, 1));
                }
                return unit;
            // Any kind above 3, or a negative one, lands here. It writes false for
            // vpn_obbligatoria with apply, which writes asynchronously, and then invokes the
            // callback held in second.
            default:
                ((SettingsStore) this.first)
                        .prefs.edit().putBoolean("vpn_obbligatoria", false).apply();
                ((Function0) this.second).invoke();
                return unit;
        }
    }
}
