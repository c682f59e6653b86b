package app.ui;

/**
 * Codice del paese → codice della lingua.
 */
public abstract class LocaleMappings {
  public static final Object LOCALES;

  static {
    // Keys are country codes and values are language codes. Several countries share one language:
    // "us", "uk", "ca" and "au" all give "en". "uk" as a value comes only from "ua".
    LOCALES = u5.u_2.C(new t5.f_2[] {
        new t5.f_2("it", "it"),
        new t5.f_2("uk", "en"),
        new t5.f_2("us", "en"),
        new t5.f_2("ca", "en"),
        new t5.f_2("au", "en"),
        new t5.f_2("es", "es"),
        new t5.f_2("mx", "es"),
        new t5.f_2("ar", "es"),
        new t5.f_2("fr", "fr"),
        new t5.f_2("de", "de"),
        new t5.f_2("at", "de"),
        new t5.f_2("ch", "de"),
        new t5.f_2("cn", "zh"),
        new t5.f_2("tw", "zh"),
        new t5.f_2("jp", "ja"),
        new t5.f_2("kr", "ko"),
        new t5.f_2("pt", "pt"),
        new t5.f_2("br", "pt"),
        new t5.f_2("pl", "pl"),
        new t5.f_2("tr", "tr"),
        new t5.f_2("nl", "nl"),
        new t5.f_2("se", "sv"),
        new t5.f_2("no", "no"),
        new t5.f_2("dk", "da"),
        new t5.f_2("fi", "fi"),
        new t5.f_2("gr", "el"),
        new t5.f_2("ru", "ru"),
        new t5.f_2("ua", "uk"),
        new t5.f_2("ro", "ro"),
        new t5.f_2("al", "sq")
    });
  }
}
