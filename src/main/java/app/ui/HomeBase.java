/*
 * Holder that pairs a HomeFotografia with a LinkedHashMap of categories; equality, hash and text
 * form are built from both fields.
 */
package app.ui;

import java.util.LinkedHashMap;

public final class HomeBase {
    public final HomeFotografia photo;
    public final LinkedHashMap categories;

    public HomeBase(HomeFotografia photo, LinkedHashMap categories) {
      this.photo = photo;
      this.categories = categories;
    }

    @Override
    public final boolean equals(Object other) {
      if (this != other) {
        if (other instanceof HomeBase) {
          HomeBase homeBase = (HomeBase) other;
          // Equal only when both fields are equal by equals; LinkedHashMap equality ignores
          // insertion order.
          if (!this.photo.equals(homeBase.photo) || !this.categories.equals(homeBase.categories)) {
            return false;
          }
        } else {
          return false;
        }
      }
      return true;
    }

    @Override
    public final int hashCode() {
      // Example: photo hash 2 and categories hash 5 give 5 + 62 = 67.
      return this.categories.hashCode() + (this.photo.hashCode() * 31);
    }

    @Override
    public final String toString() {
      return "HomeBase(fotografia=" + this.photo + ", categorie=" + this.categories + ")";
    }
  }
