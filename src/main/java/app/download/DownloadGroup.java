/*
 * Bundles a CacheKey with a map from string ids to URIs, a current id naming one of them, and a
 * list of integer indices. The constructor seeds the map with one id and makes it current.
 */
package app.download;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.common.collect.ImmutableSet;

public final class DownloadGroup {
    public final CacheKey key;

    public String currentKey;
    public final ArrayList indices;
    public final HashMap uris;

    public DownloadGroup(CacheKey cacheKey, String id, Uri uri, int index) {
        this.key = cacheKey;
        this.uris = new HashMap();
        this.uris.put(id, uri);
        this.currentKey = id;
        this.indices = new ArrayList();
        // An index of -1 means none, leaving the list empty.
        if (index != -1) {
            this.indices.add(index);
        }
    }

    public final ImmutableSet getKeys() {
        return ImmutableSet.copyOf(this.uris.keySet());
    }

    /**
     * The getClass call throws NullPointerException when the current id has no URI in the map.
     */
    public final Uri getCurrentUri() {
        Uri uri = (Uri) this.uris.get(this.currentKey);
        uri.getClass();
        return uri;
    }
}
