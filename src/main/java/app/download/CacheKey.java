package app.download;

import java.util.Objects;

import androidx.media3.common.Format;

public final class CacheKey {
    public final Format config;
    public final String name;
    public final String suffix;

    /**
     * The id and metadata are cleared before the config is rebuilt, so configs that differ only in
     * those two fields produce equal keys.
     */
    public CacheKey(Format config, String name, String suffix) {
        Format.Builder builder = config.buildUpon();
        builder.setId((String) null);
        builder.setMetadata(null);
        this.config = builder.build();
        this.name = name;
        this.suffix = suffix;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CacheKey)) {
            return false;
        }
        CacheKey cacheKey = (CacheKey) other;
        return Objects.equals(this.config, cacheKey.config)
                && Objects.equals(this.name, cacheKey.name)
                && Objects.equals(this.suffix, cacheKey.suffix);
    }

    /**
     * Hashes the same three fields that equals compares, and null fields are allowed.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(this.config, this.name, this.suffix);
    }
}
