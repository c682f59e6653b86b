/*
 * Stateless value type with four capabilities that are all true; every instance equals every other
 * and shares one hash and text.
 */
package app.ui;

public final class ProviderCapabilities {
    @Override
    public final boolean equals(Object other) {
      if (this == other) {
        return true;
      }
      if (!(other instanceof ProviderCapabilities)) {
        return false;
      }
      return true;
    }

    @Override
    public final int hashCode() {
      // Each step folds in a constant true flag, so every instance gets the same number.
      int hash = Boolean.hashCode(true) * 31;
      int hash1 = (Boolean.hashCode(true) + hash) * 31;
      int hash2 = (Boolean.hashCode(true) + hash1) * 31;
      return Boolean.hashCode(true) + hash2;
    }

    @Override
    public final String toString() {
      return "ProviderCapabilities(live=true, movies=true, series=true, epg=true)";
    }
  }
