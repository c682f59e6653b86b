package app.ui;

/**
 * Has no fields, so every instance equals every other, the hash is constant and toString always
 * reports all four as true.
 */
public final class ProviderCapabilities {
    @Override
    public final boolean equals(Object p0) {
      if (this == p0) {
        return true;
      }
      if (!(p0 instanceof ProviderCapabilities)) {
        return false;
      }
      return true;
    }

    @Override
    public final int hashCode() {
      // Hashes four true booleans, 1231 each, to match the fields named in toString.
      int i = Boolean.hashCode(true) * 31;
      int i1 = (Boolean.hashCode(true) + i) * 31;
      int i2 = (Boolean.hashCode(true) + i1) * 31;
      return Boolean.hashCode(true) + i2;
    }

    @Override
    public final String toString() {
      return "ProviderCapabilities(live=true, movies=true, series=true, epg=true)";
    }
  }
