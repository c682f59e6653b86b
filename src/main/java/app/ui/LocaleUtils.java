/*
 * Holds fixed lookup tables that link language codes to keywords, country tokens and region codes,
 * plus helpers that read, set, normalize and display the app's per-app language through AppCompat.
 * All tables are immutable maps built once in the static initializer, and the keyword table also
 * feeds a regex that is compiled on first use. setAppLocale widens "zh" to "zh-CN" before storing
 * it, and getAppLocaleTag cuts the stored tags back to the first language subtag, so
 * setAppLocale("zh") later reads back as "zh". normalizeLanguage and getDisplayLanguage are pure
 * string helpers that share no state.
 */
package app.ui;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public abstract class LocaleUtils {
   /**
    * The eight language codes the app accepts. normalizeLanguage returns only one of these, and
    * LANGUAGE_KEYWORDS and LANGUAGE_REGIONS are both keyed by exactly these eight codes.
    */
   public static final List SUPPORTED_LANGUAGES = CollectionsKt.listOf(new String[]{"it", "en", "es", "fr", "de", "zh", "ja", "ko"});
   /**
    * Declared as Object, so readers must cast it to a Map, as the DEFAULT_MATCHER initializer
    * does.
    */
   public static final Object LANGUAGE_KEYWORDS;
   public static final Object COUNTRY_LANGUAGE_MAP;
   /**
    * Kotlin's lazy defaults to synchronized initialization, so the regex is compiled once even if
    * several threads read it first. The regex is case-sensitive: in "FILM ITA HD" it matches
    * "ITA", which is listed under "it", while "Italia" in mixed case matches nothing.
    */
   public static final kotlin.Lazy DEFAULT_MATCHER;
   public static final Object LANGUAGE_REGIONS;
   public static final Object COUNTRY_REGIONS;

   static {
      // Each supported language maps to uppercase tokens, including native-script names, that
      // identify it in text. Kotlin's mapOf over pairs keeps insertion order, and that order sets
      // the order of the alternatives in DEFAULT_MATCHER.
      Pair[] pairs = new Pair[]{
         new Pair("it", CollectionsKt.listOf(new String[]{"IT", "ITA", "ITALY", "ITALIA", "ITALIAN", "ITALIANO"})),
         new Pair("en", CollectionsKt.listOf(new String[]{"EN", "ENG", "UK", "US", "USA", "ENGLISH"})),
         new Pair("es", CollectionsKt.listOf(new String[]{"ES", "ESP", "SPAIN", "ESPANA", "ESPA\u00d1A", "SPANISH", "CASTELLANO"})),
         new Pair("fr", CollectionsKt.listOf(new String[]{"FR", "FRA", "FRANCE", "FRENCH", "FRANCAIS", "FRAN\u00c7AIS"})),
         new Pair("de", CollectionsKt.listOf(new String[]{"DE", "DEU", "GER", "GERMANY", "DEUTSCH", "GERMAN"})),
         new Pair("zh", CollectionsKt.listOf(new String[]{"ZH", "CHI", "CHN", "CHINA", "CHINESE", "\u4e2d\u6587", "\u7b80\u4f53\u4e2d\u6587"})),
         new Pair("ja", CollectionsKt.listOf(new String[]{"JA", "JPN", "JAPAN", "JAPANESE", "\u65e5\u672c", "\u65e5\u672c\u8a9e"})),
         new Pair("ko", CollectionsKt.listOf(new String[]{"KO", "KOR", "KOREA", "KOREAN", "\ud55c\uad6d", "\ud55c\uad6d\uc5b4"}))
      };
      LANGUAGE_KEYWORDS = MapsKt.mapOf(pairs);
      // Reuses the pairs variable for a second table that maps uppercase tokens (two- and
      // three-letter country codes, country names, language names and some native names) to a
      // lowercase language code. Values are not limited to SUPPORTED_LANGUAGES, for example "PL"
      // gives "pl". Some tokens give the group labels "africa" or "asia" instead of a language
      // code.
      pairs = new Pair[]{
         new Pair("AR", "ar"),
         new Pair("ARABIC", "ar"),
         new Pair("ARAB", "ar"),
         new Pair("EG", "ar"),
         new Pair("MA", "ar"),
         new Pair("TN", "ar"),
         new Pair("DZ", "ar"),
         new Pair("SA", "ar"),
         new Pair("AE", "ar"),
         new Pair("KW", "ar"),
         new Pair("QA", "ar"),
         new Pair("LB", "ar"),
         new Pair("SY", "ar"),
         new Pair("IQ", "ar"),
         new Pair("JO", "ar"),
         new Pair("LY", "ar"),
         new Pair("YE", "ar"),
         new Pair("SD", "ar"),
         new Pair("MSA", "ar"),
         new Pair("PT", "pt"),
         new Pair("BR", "pt"),
         new Pair("BRA", "pt"),
         new Pair("PORTUGAL", "pt"),
         new Pair("BRASIL", "pt"),
         new Pair("NL", "nl"),
         new Pair("BE", "nl"),
         new Pair("DUTCH", "nl"),
         new Pair("HOLLAND", "nl"),
         new Pair("TR", "tr"),
         new Pair("TUR", "tr"),
         new Pair("TURKEY", "tr"),
         new Pair("TURKISH", "tr"),
         new Pair("GR", "el"),
         new Pair("GRE", "el"),
         new Pair("GREECE", "el"),
         new Pair("GREEK", "el"),
         new Pair("PL", "pl"),
         new Pair("POL", "pl"),
         new Pair("POLAND", "pl"),
         new Pair("POLISH", "pl"),
         new Pair("RU", "ru"),
         new Pair("RUS", "ru"),
         new Pair("RUSSIA", "ru"),
         new Pair("RUSSIAN", "ru"),
         new Pair("RO", "ro"),
         new Pair("ROM", "ro"),
         new Pair("ROMANIA", "ro"),
         new Pair("MD", "ro"),
         new Pair("AL", "sq"),
         new Pair("ALB", "sq"),
         new Pair("ALBANIA", "sq"),
         new Pair("KOSOVO", "sq"),
         new Pair("XK", "sq"),
         new Pair("BG", "bg"),
         new Pair("BUL", "bg"),
         new Pair("BULGARIA", "bg"),
         new Pair("HR", "hr"),
         new Pair("RS", "sr"),
         new Pair("SRB", "sr"),
         new Pair("SI", "sl"),
         new Pair("MK", "mk"),
         new Pair("BA", "bs"),
         new Pair("EXYU", "sr"),
         new Pair("YU", "sr"),
         new Pair("HU", "hu"),
         new Pair("CZ", "cs"),
         new Pair("SK", "sk"),
         new Pair("UA", "uk"),
         new Pair("BY", "be"),
         new Pair("POLSKA", "pl"),
         new Pair("SVENSK", "sv"),
         new Pair("SVENSKA", "sv"),
         new Pair("NORSK", "no"),
         new Pair("DANSK", "da"),
         new Pair("NORDIC", "no"),
         new Pair("SUOMI", "fi"),
         new Pair("MAGYAR", "hu"),
         new Pair("CESKY", "cs"),
         new Pair("SLOVAK", "sk"),
         new Pair("HRVATSKI", "hr"),
         new Pair("SRPSKI", "sr"),
         new Pair("TURKCE", "tr"),
         new Pair("T\u00dcRK\u00c7E", "tr"),
         new Pair("ROMANESTI", "ro"),
         new Pair("DANSKE", "da"),
         new Pair("NORGE", "no"),
         new Pair("SVERIGE", "sv"),
         new Pair("SUOMEN", "fi"),
         new Pair("NETHERLANDS", "nl"),
         new Pair("NEDERLAND", "nl"),
         new Pair("NEDERLANDS", "nl"),
         new Pair("BELGIUM", "nl"),
         new Pair("BELGIE", "nl"),
         new Pair("DEUTSCHLAND", "de"),
         new Pair("INDIAN", "hi"),
         new Pair("PAKISTANI", "ur"),
         new Pair("ISRAELI", "he"),
         new Pair("IRANIAN", "fa"),
         new Pair("ALBANIAN", "sq"),
         new Pair("BULGARIAN", "bg"),
         new Pair("ROMANIAN", "ro"),
         new Pair("CROATIA", "hr"),
         new Pair("SERBIA", "sr"),
         new Pair("SLOVENIA", "sl"),
         new Pair("MACEDONIA", "mk"),
         new Pair("HUNGARY", "hu"),
         new Pair("CZECH", "cs"),
         new Pair("SLOVAKIA", "sk"),
         new Pair("UKRAINE", "uk"),
         new Pair("SWEDEN", "sv"),
         new Pair("NORWAY", "no"),
         new Pair("DENMARK", "da"),
         new Pair("FINLAND", "fi"),
         new Pair("ESTONIA", "et"),
         new Pair("LATVIA", "lv"),
         new Pair("LITHUANIA", "lt"),
         new Pair("THAILAND", "th"),
         new Pair("VIETNAM", "vi"),
         new Pair("INDONESIA", "id"),
         new Pair("MALAYSIA", "ms"),
         new Pair("TAIWAN", "zh"),
         new Pair("HONGKONG", "zh"),
         new Pair("BANGLADESH", "bn"),
         new Pair("SRILANKA", "si"),
         new Pair("NEPAL", "ne"),
         new Pair("MONGOLIA", "mn"),
         new Pair("ARMENIA", "hy"),
         new Pair("AZERBAIJAN", "az"),
         new Pair("KAZAKHSTAN", "kk"),
         new Pair("BELARUS", "be"),
         new Pair("EGYPT", "ar"),
         new Pair("MOROCCO", "ar"),
         new Pair("ALGERIA", "ar"),
         new Pair("TUNISIA", "ar"),
         new Pair("SAUDI", "ar"),
         new Pair("EMIRATES", "ar"),
         new Pair("KUWAIT", "ar"),
         new Pair("QATAR", "ar"),
         new Pair("LEBANON", "ar"),
         new Pair("SYRIA", "ar"),
         new Pair("IRAQ", "ar"),
         new Pair("LIBYA", "ar"),
         new Pair("YEMEN", "ar"),
         new Pair("SUDAN", "ar"),
         new Pair("NIGERIA", "africa"),
         new Pair("GHANA", "africa"),
         new Pair("KENYA", "africa"),
         new Pair("ETHIOPIA", "africa"),
         new Pair("TANZANIA", "africa"),
         new Pair("UGANDA", "africa"),
         new Pair("SOMALI", "africa"),
         new Pair("AFRICAN", "africa"),
         new Pair("BRAZIL", "pt"),
         new Pair("PORTUGUESE", "pt"),
         new Pair("MEXICO", "es"),
         new Pair("ARGENTINA", "es"),
         new Pair("CHILE", "es"),
         new Pair("COLOMBIA", "es"),
         new Pair("PERU", "es"),
         new Pair("VENEZUELA", "es"),
         new Pair("ECUADOR", "es"),
         new Pair("URUGUAY", "es"),
         new Pair("BOLIVIA", "es"),
         new Pair("PARAGUAY", "es"),
         new Pair("GUATEMALA", "es"),
         new Pair("HONDURAS", "es"),
         new Pair("NICARAGUA", "es"),
         new Pair("CUBA", "es"),
         new Pair("SE", "sv"),
         new Pair("SWE", "sv"),
         new Pair("NO", "no"),
         new Pair("NOR", "no"),
         new Pair("DK", "da"),
         new Pair("DAN", "da"),
         TuplesKt.to("FI", "fi"),
         TuplesKt.to("FIN", "fi"),
         TuplesKt.to("EE", "et"),
         TuplesKt.to("LV", "lv"),
         TuplesKt.to("LT", "lt"),
         TuplesKt.to("MT", "mt"),
         TuplesKt.to("MALTA", "mt"),
         TuplesKt.to("AM", "hy"),
         TuplesKt.to("GE", "ka"),
         TuplesKt.to("AZ", "az"),
         TuplesKt.to("KZ", "kk"),
         TuplesKt.to("IN", "hi"),
         TuplesKt.to("INDIA", "hi"),
         TuplesKt.to("HINDI", "hi"),
         TuplesKt.to("PK", "ur"),
         TuplesKt.to("PAKISTAN", "ur"),
         TuplesKt.to("BD", "bn"),
         TuplesKt.to("BN", "bn"),
         TuplesKt.to("BENGALI", "bn"),
         TuplesKt.to("LK", "si"),
         TuplesKt.to("NP", "ne"),
         TuplesKt.to("IR", "fa"),
         TuplesKt.to("IRAN", "fa"),
         TuplesKt.to("PERSIAN", "fa"),
         TuplesKt.to("FARSI", "fa"),
         TuplesKt.to("KU", "ku"),
         TuplesKt.to("KURDISH", "ku"),
         TuplesKt.to("IL", "he"),
         TuplesKt.to("ISRAEL", "he"),
         TuplesKt.to("HEBREW", "he"),
         TuplesKt.to("PH", "tl"),
         TuplesKt.to("PHILIPPINES", "tl"),
         TuplesKt.to("TH", "th"),
         TuplesKt.to("VN", "vi"),
         TuplesKt.to("ID", "id"),
         TuplesKt.to("MY", "ms"),
         TuplesKt.to("MM", "my"),
         TuplesKt.to("KH", "km"),
         TuplesKt.to("MN", "mn"),
         TuplesKt.to("CN", "zh"),
         TuplesKt.to("TW", "zh"),
         TuplesKt.to("HK", "zh"),
         TuplesKt.to("JP", "ja"),
         TuplesKt.to("KR", "ko"),
         TuplesKt.to("AF", "africa"),
         TuplesKt.to("AFRICA", "africa"),
         TuplesKt.to("NG", "africa"),
         TuplesKt.to("GH", "africa"),
         TuplesKt.to("KE", "africa"),
         TuplesKt.to("ET", "africa"),
         TuplesKt.to("SO", "africa"),
         TuplesKt.to("SOMALIA", "africa"),
         TuplesKt.to("ZA", "africa"),
         TuplesKt.to("CI", "africa"),
         TuplesKt.to("SN", "africa"),
         TuplesKt.to("CM", "africa"),
         TuplesKt.to("TZ", "africa"),
         TuplesKt.to("UG", "africa"),
         TuplesKt.to("ZW", "africa"),
         TuplesKt.to("AO", "pt"),
         TuplesKt.to("MZ", "pt"),
         TuplesKt.to("ASIA", "asia"),
         TuplesKt.to("AFR", "africa"),
         TuplesKt.to("CA", "en"),
         TuplesKt.to("IE", "en"),
         TuplesKt.to("AU", "en"),
         TuplesKt.to("NZ", "en"),
         TuplesKt.to("AT", "de"),
         TuplesKt.to("IS", "is"),
         TuplesKt.to("CY", "el"),
         TuplesKt.to("BH", "ar"),
         TuplesKt.to("SR", "sr"),
         TuplesKt.to("CG", "sr"),
         TuplesKt.to("MC", "fr"),
         TuplesKt.to("UZ", "uz"),
         TuplesKt.to("AG", "ps"),
         TuplesKt.to("QC", "fr"),
         TuplesKt.to("QUEBEC", "fr"),
         TuplesKt.to("LA", "es"),
         TuplesKt.to("LATINO", "es"),
         TuplesKt.to("LATIN", "es"),
         TuplesKt.to("MX", "es"),
         TuplesKt.to("CL", "es"),
         TuplesKt.to("CO", "es"),
         TuplesKt.to("PE", "es"),
         TuplesKt.to("VE", "es"),
         TuplesKt.to("EC", "es"),
         TuplesKt.to("UY", "es"),
         TuplesKt.to("PY", "es"),
         TuplesKt.to("BO", "es"),
         TuplesKt.to("CR", "es"),
         TuplesKt.to("GT", "es"),
         TuplesKt.to("CU", "es"),
         TuplesKt.to("HN", "es"),
         TuplesKt.to("SV", "es"),
         TuplesKt.to("NI", "es")
      };
      // With Kotlin's mapOf, a key listed twice keeps the later pair. Adding a token that already
      // exists therefore silently replaces its mapping instead of failing.
      COUNTRY_LANGUAGE_MAP = MapsKt.mapOf(pairs);
      // Built on first use: a whole-word match of any language keyword.
      DEFAULT_MATCHER = kotlin.LazyKt.lazy(() -> new kotlin.text.Regex("\\b(" + String.join("|", (Iterable<String>) CollectionsKt.flatten((Iterable) ((java.util.Map) LANGUAGE_KEYWORDS).values())) + ")\\b"));
      // Each supported language maps to its region codes. A region can belong to more than one
      // language: "CH1" is listed under both "fr" and "de".
      LANGUAGE_REGIONS = MapsKt.mapOf(
         TuplesKt.to("it", CollectionsKt.listOf("IT1")),
         TuplesKt.to("en", CollectionsKt.listOf(new String[]{"UK1", "US2", "IE1", "AU1"})),
         TuplesKt.to("es", CollectionsKt.listOf(new String[]{"ES1", "MX1", "AR1"})),
         TuplesKt.to("fr", CollectionsKt.listOf(new String[]{"FR1", "CH1"})),
         TuplesKt.to("de", CollectionsKt.listOf(new String[]{"DE1", "AT1", "CH1"})),
         TuplesKt.to("zh", CollectionsKt.listOf("HK1")),
         TuplesKt.to("ja", CollectionsKt.listOf("JP1")),
         TuplesKt.to("ko", CollectionsKt.listOf("KR1"))
      );
      // Maps two-letter ISO country codes to those region codes, and every value here appears in
      // some list of LANGUAGE_REGIONS. Britain is keyed as "GB" while its region is "UK1". This
      // table is independent of COUNTRY_LANGUAGE_MAP: there "AR" gives "ar", while here "AR" gives
      // "AR1", which is listed under "es".
      COUNTRY_REGIONS = MapsKt.mapOf(
         TuplesKt.to("IT", "IT1"),
         TuplesKt.to("GB", "UK1"),
         TuplesKt.to("US", "US2"),
         TuplesKt.to("IE", "IE1"),
         TuplesKt.to("AU", "AU1"),
         TuplesKt.to("ES", "ES1"),
         TuplesKt.to("MX", "MX1"),
         TuplesKt.to("AR", "AR1"),
         TuplesKt.to("FR", "FR1"),
         TuplesKt.to("CH", "CH1"),
         TuplesKt.to("DE", "DE1"),
         TuplesKt.to("AT", "AT1"),
         TuplesKt.to("HK", "HK1"),
         TuplesKt.to("JP", "JP1"),
         TuplesKt.to("KR", "KR1")
      );
   }

   /**
    * Returns only the language subtag of the first app locale. For example, an app locale list of
    * "pt-BR,en" gives "pt".
    */
   public static String getAppLocaleTag() {
      // AppCompat keeps the per-app locale (the platform's LocaleManager on Android 13+, its own
      // store before). An empty list means no app locale is set, and the method returns "".
      LocaleListCompat appLocale = AppCompatDelegate.getApplicationLocales();

      // toLanguageTags joins the list's tags with commas, so a list of several locales reads like
      // "de-AT,en-US".
      String tags = appLocale.toLanguageTags();
      // Language part of the first tag only
      String first = StringsKt.substringBefore(tags, ',', tags);
      // substringBefore returns the whole input when the delimiter is absent. A tag without a
      // region, such as "de", passes through unchanged, and "" stays "".
      return StringsKt.substringBefore(first, '-', first);
   }

   /**
    * Gives the language's name written in that same language, with its first letter raised for
    * display. tag must not be null, because tag.equals is called on it.
    */
   public static String getDisplayLanguage(String tag) {
      // Bare "zh" is widened to "zh-CN" here and in setAppLocale, so both resolve the same locale.
      Locale locale = Locale.forLanguageTag(tag.equals("zh") ? "zh-CN" : tag);
      // Using the locale itself as the display locale gives the native name regardless of the
      // device language, for example "de" gives "Deutsch" and "fr" gives "français". An empty tag
      // gives an empty locale and an empty name.
      String displayLanguage = locale.getDisplayLanguage(locale);
      // The length check keeps charAt(0) from throwing on an empty name.
      if (displayLanguage.length() > 0) {
         StringBuilder builder = new StringBuilder();
         char first = displayLanguage.charAt(0);
         String head = String.valueOf(first);
         // Only a lowercase first letter is changed, so "français" becomes "Français". Names in
         // scripts without case, such as the Japanese one, pass through as they are. titlecase
         // follows the target locale and returns a String, because some characters title-case to
         // more than one char.
         if (Character.isLowerCase(first)) {
            head = kotlin.text.CharsKt.titlecase(first, locale);
         }

         displayLanguage = builder.append(head).append(displayLanguage.substring(1)).toString();
      }

      return displayLanguage;
   }

   /**
    * Reduces any tag to one of SUPPORTED_LANGUAGES. null and "" both end as "it", "EN-us" becomes
    * "en", and "pt-BR" becomes "it" because "pt" is not in the list.
    */
   public static String normalizeLanguage(String tag) {
      if (tag == null) {
         tag = "";
      }

      String language = StringsKt.substringBefore(tag, '-', tag);
      Locale locale = Locale.ROOT;
      // Lowercasing with Locale.ROOT keeps the result independent of the device locale. Under a
      // Turkish default locale, "IT" would otherwise lowercase to a dotless ı and fail the list
      // lookup.
      language = language.toLowerCase(locale);
      // Unsupported languages fall back to Italian
      return SUPPORTED_LANGUAGES.contains(language) ? language : "it";
   }

   /**
    * Applies a per-app language from a tag such as "en" or "pt-BR". tag must not be null, because
    * its length is read first.
    */
   public static void setAppLocale(String tag) {
      LocaleListCompat appLocale;
      // An empty tag selects the empty list (follow the system) rather than being parsed as a language tag.
      if (tag.length() == 0) {
         appLocale = LocaleListCompat.getEmptyLocaleList();
      } else {
         // forLanguageTags accepts a comma-separated list, so "fr,en" sets two locales in that
         // order, and getAppLocaleTag would then report "fr".
         appLocale = LocaleListCompat.forLanguageTags(tag.equals("zh") ? "zh-CN" : tag);
      }

      // AppCompat stores the choice and recreates the running activities with it.
      AppCompatDelegate.setApplicationLocales(appLocale);
   }
}
