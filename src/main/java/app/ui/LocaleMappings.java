/*
 * Holds one static map, built once when the class loads, from two-letter country codes to language
 * codes. Several countries share one language: us, uk, ca and au all give en.
 */
package app.ui;

/**
 * Codice del paese → codice della lingua.
 */
public abstract class LocaleMappings {
  /**
   * Typed as Object, so callers must cast it to Map before a lookup. A country with no entry gives
   * null from get, and keys are lower-case, so "IT" does not match.
   */
  public static final Object LOCALES;

  static {
    LOCALES = kotlin.collections.MapsKt.mapOf(new kotlin.Pair[] {
        new kotlin.Pair("it", "it"),
        new kotlin.Pair("uk", "en"),
        new kotlin.Pair("us", "en"),
        new kotlin.Pair("ca", "en"),
        new kotlin.Pair("au", "en"),
        new kotlin.Pair("es", "es"),
        new kotlin.Pair("mx", "es"),
        new kotlin.Pair("ar", "es"),
        new kotlin.Pair("fr", "fr"),
        new kotlin.Pair("de", "de"),
        new kotlin.Pair("at", "de"),
        new kotlin.Pair("ch", "de"),
        new kotlin.Pair("cn", "zh"),
        new kotlin.Pair("tw", "zh"),
        new kotlin.Pair("jp", "ja"),
        new kotlin.Pair("kr", "ko"),
        new kotlin.Pair("pt", "pt"),
        new kotlin.Pair("br", "pt"),
        new kotlin.Pair("pl", "pl"),
        new kotlin.Pair("tr", "tr"),
        new kotlin.Pair("nl", "nl"),
        new kotlin.Pair("se", "sv"),
        new kotlin.Pair("no", "no"),
        new kotlin.Pair("dk", "da"),
        new kotlin.Pair("fi", "fi"),
        new kotlin.Pair("gr", "el"),
        new kotlin.Pair("ru", "ru"),
        new kotlin.Pair("ua", "uk"),
        new kotlin.Pair("ro", "ro"),
        new kotlin.Pair("al", "sq")
    });
  }
}
