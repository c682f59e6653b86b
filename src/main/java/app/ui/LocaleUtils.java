package app.ui;

import android.os.LocaleList;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.collections.ArrayUtils2;
import app.collections.MapUtils;
import app.lang.ActionHolder;
import app.lang.LanguageMatcher;
import app.lang.ResultKt;
import app.platform.AppLocale;
import app.platform.LocaleListWrapper;
import app.platform.PlatformSupport;
import app.store.LocaleListFactory;
import app.store.LocaleManagerBridge;
import app.store.LocaleSettings;
import app.store.LocaleStore;
import app.text.StringUtils;
import app.util.AppUtils;

/**
 * Holds only static tables and static helpers. The class is abstract and has no instances.
 */
public abstract class LocaleUtils {
   /**
    * normalizeLanguage returns "it" as its fallback, so "it" must stay in this list. The keys of
    * LANGUAGE_KEYWORDS and LANGUAGE_REGIONS use the same eight codes.
    */
   public static final List SUPPORTED_LANGUAGES = ArrayUtils2.asList(new String[]{"it", "en", "es", "fr", "de", "zh", "ja", "ko"});
   public static final Object LANGUAGE_KEYWORDS;
   public static final Object COUNTRY_LANGUAGE_MAP;
   public static final LanguageMatcher DEFAULT_MATCHER;
   public static final Object LANGUAGE_REGIONS;
   public static final Object COUNTRY_REGIONS;

   static {
      // Each supported language maps to uppercase keywords: ISO codes, common abbreviations, and
      // country and language names. Non-Latin names are kept in their native script.
      ActionHolder[] pairs = new ActionHolder[]{
         new ActionHolder("it", ArrayUtils2.asList(new String[]{"IT", "ITA", "ITALY", "ITALIA", "ITALIAN", "ITALIANO"})),
         new ActionHolder("en", ArrayUtils2.asList(new String[]{"EN", "ENG", "UK", "US", "USA", "ENGLISH"})),
         new ActionHolder("es", ArrayUtils2.asList(new String[]{"ES", "ESP", "SPAIN", "ESPANA", "ESPA\u00d1A", "SPANISH", "CASTELLANO"})),
         new ActionHolder("fr", ArrayUtils2.asList(new String[]{"FR", "FRA", "FRANCE", "FRENCH", "FRANCAIS", "FRAN\u00c7AIS"})),
         new ActionHolder("de", ArrayUtils2.asList(new String[]{"DE", "DEU", "GER", "GERMANY", "DEUTSCH", "GERMAN"})),
         new ActionHolder("zh", ArrayUtils2.asList(new String[]{"ZH", "CHI", "CHN", "CHINA", "CHINESE", "\u4e2d\u6587", "\u7b80\u4f53\u4e2d\u6587"})),
         new ActionHolder("ja", ArrayUtils2.asList(new String[]{"JA", "JPN", "JAPAN", "JAPANESE", "\u65e5\u672c", "\u65e5\u672c\u8a9e"})),
         new ActionHolder("ko", ArrayUtils2.asList(new String[]{"KO", "KOR", "KOREA", "KOREAN", "\ud55c\uad6d", "\ud55c\uad6d\uc5b4"}))
      };
      LANGUAGE_KEYWORDS = MapUtils.mapOf(pairs);
      // Keys are uppercase ISO country codes, three-letter abbreviations and names, some in native
      // spelling. Most values are language codes outside SUPPORTED_LANGUAGES, and "africa" and
      // "asia" are group names rather than language codes. A value from this map may therefore
      // fall back to "it" if it is passed through normalizeLanguage.
      pairs = new ActionHolder[]{
         new ActionHolder("AR", "ar"),
         new ActionHolder("ARABIC", "ar"),
         new ActionHolder("ARAB", "ar"),
         new ActionHolder("EG", "ar"),
         new ActionHolder("MA", "ar"),
         new ActionHolder("TN", "ar"),
         new ActionHolder("DZ", "ar"),
         new ActionHolder("SA", "ar"),
         new ActionHolder("AE", "ar"),
         new ActionHolder("KW", "ar"),
         new ActionHolder("QA", "ar"),
         new ActionHolder("LB", "ar"),
         new ActionHolder("SY", "ar"),
         new ActionHolder("IQ", "ar"),
         new ActionHolder("JO", "ar"),
         new ActionHolder("LY", "ar"),
         new ActionHolder("YE", "ar"),
         new ActionHolder("SD", "ar"),
         new ActionHolder("MSA", "ar"),
         new ActionHolder("PT", "pt"),
         new ActionHolder("BR", "pt"),
         new ActionHolder("BRA", "pt"),
         new ActionHolder("PORTUGAL", "pt"),
         new ActionHolder("BRASIL", "pt"),
         new ActionHolder("NL", "nl"),
         new ActionHolder("BE", "nl"),
         new ActionHolder("DUTCH", "nl"),
         new ActionHolder("HOLLAND", "nl"),
         new ActionHolder("TR", "tr"),
         new ActionHolder("TUR", "tr"),
         new ActionHolder("TURKEY", "tr"),
         new ActionHolder("TURKISH", "tr"),
         new ActionHolder("GR", "el"),
         new ActionHolder("GRE", "el"),
         new ActionHolder("GREECE", "el"),
         new ActionHolder("GREEK", "el"),
         new ActionHolder("PL", "pl"),
         new ActionHolder("POL", "pl"),
         new ActionHolder("POLAND", "pl"),
         new ActionHolder("POLISH", "pl"),
         new ActionHolder("RU", "ru"),
         new ActionHolder("RUS", "ru"),
         new ActionHolder("RUSSIA", "ru"),
         new ActionHolder("RUSSIAN", "ru"),
         new ActionHolder("RO", "ro"),
         new ActionHolder("ROM", "ro"),
         new ActionHolder("ROMANIA", "ro"),
         new ActionHolder("MD", "ro"),
         new ActionHolder("AL", "sq"),
         new ActionHolder("ALB", "sq"),
         new ActionHolder("ALBANIA", "sq"),
         new ActionHolder("KOSOVO", "sq"),
         new ActionHolder("XK", "sq"),
         new ActionHolder("BG", "bg"),
         new ActionHolder("BUL", "bg"),
         new ActionHolder("BULGARIA", "bg"),
         new ActionHolder("HR", "hr"),
         new ActionHolder("RS", "sr"),
         new ActionHolder("SRB", "sr"),
         new ActionHolder("SI", "sl"),
         new ActionHolder("MK", "mk"),
         new ActionHolder("BA", "bs"),
         new ActionHolder("EXYU", "sr"),
         new ActionHolder("YU", "sr"),
         new ActionHolder("HU", "hu"),
         new ActionHolder("CZ", "cs"),
         new ActionHolder("SK", "sk"),
         new ActionHolder("UA", "uk"),
         new ActionHolder("BY", "be"),
         new ActionHolder("POLSKA", "pl"),
         new ActionHolder("SVENSK", "sv"),
         new ActionHolder("SVENSKA", "sv"),
         new ActionHolder("NORSK", "no"),
         new ActionHolder("DANSK", "da"),
         new ActionHolder("NORDIC", "no"),
         new ActionHolder("SUOMI", "fi"),
         new ActionHolder("MAGYAR", "hu"),
         new ActionHolder("CESKY", "cs"),
         new ActionHolder("SLOVAK", "sk"),
         new ActionHolder("HRVATSKI", "hr"),
         new ActionHolder("SRPSKI", "sr"),
         new ActionHolder("TURKCE", "tr"),
         new ActionHolder("T\u00dcRK\u00c7E", "tr"),
         new ActionHolder("ROMANESTI", "ro"),
         new ActionHolder("DANSKE", "da"),
         new ActionHolder("NORGE", "no"),
         new ActionHolder("SVERIGE", "sv"),
         new ActionHolder("SUOMEN", "fi"),
         new ActionHolder("NETHERLANDS", "nl"),
         new ActionHolder("NEDERLAND", "nl"),
         new ActionHolder("NEDERLANDS", "nl"),
         new ActionHolder("BELGIUM", "nl"),
         new ActionHolder("BELGIE", "nl"),
         new ActionHolder("DEUTSCHLAND", "de"),
         new ActionHolder("INDIAN", "hi"),
         new ActionHolder("PAKISTANI", "ur"),
         new ActionHolder("ISRAELI", "he"),
         new ActionHolder("IRANIAN", "fa"),
         new ActionHolder("ALBANIAN", "sq"),
         new ActionHolder("BULGARIAN", "bg"),
         new ActionHolder("ROMANIAN", "ro"),
         new ActionHolder("CROATIA", "hr"),
         new ActionHolder("SERBIA", "sr"),
         new ActionHolder("SLOVENIA", "sl"),
         new ActionHolder("MACEDONIA", "mk"),
         new ActionHolder("HUNGARY", "hu"),
         new ActionHolder("CZECH", "cs"),
         new ActionHolder("SLOVAKIA", "sk"),
         new ActionHolder("UKRAINE", "uk"),
         new ActionHolder("SWEDEN", "sv"),
         new ActionHolder("NORWAY", "no"),
         new ActionHolder("DENMARK", "da"),
         new ActionHolder("FINLAND", "fi"),
         new ActionHolder("ESTONIA", "et"),
         new ActionHolder("LATVIA", "lv"),
         new ActionHolder("LITHUANIA", "lt"),
         new ActionHolder("THAILAND", "th"),
         new ActionHolder("VIETNAM", "vi"),
         new ActionHolder("INDONESIA", "id"),
         new ActionHolder("MALAYSIA", "ms"),
         new ActionHolder("TAIWAN", "zh"),
         new ActionHolder("HONGKONG", "zh"),
         new ActionHolder("BANGLADESH", "bn"),
         new ActionHolder("SRILANKA", "si"),
         new ActionHolder("NEPAL", "ne"),
         new ActionHolder("MONGOLIA", "mn"),
         new ActionHolder("ARMENIA", "hy"),
         new ActionHolder("AZERBAIJAN", "az"),
         new ActionHolder("KAZAKHSTAN", "kk"),
         new ActionHolder("BELARUS", "be"),
         new ActionHolder("EGYPT", "ar"),
         new ActionHolder("MOROCCO", "ar"),
         new ActionHolder("ALGERIA", "ar"),
         new ActionHolder("TUNISIA", "ar"),
         new ActionHolder("SAUDI", "ar"),
         new ActionHolder("EMIRATES", "ar"),
         new ActionHolder("KUWAIT", "ar"),
         new ActionHolder("QATAR", "ar"),
         new ActionHolder("LEBANON", "ar"),
         new ActionHolder("SYRIA", "ar"),
         new ActionHolder("IRAQ", "ar"),
         new ActionHolder("LIBYA", "ar"),
         new ActionHolder("YEMEN", "ar"),
         new ActionHolder("SUDAN", "ar"),
         new ActionHolder("NIGERIA", "africa"),
         new ActionHolder("GHANA", "africa"),
         new ActionHolder("KENYA", "africa"),
         new ActionHolder("ETHIOPIA", "africa"),
         new ActionHolder("TANZANIA", "africa"),
         new ActionHolder("UGANDA", "africa"),
         new ActionHolder("SOMALI", "africa"),
         new ActionHolder("AFRICAN", "africa"),
         new ActionHolder("BRAZIL", "pt"),
         new ActionHolder("PORTUGUESE", "pt"),
         new ActionHolder("MEXICO", "es"),
         new ActionHolder("ARGENTINA", "es"),
         new ActionHolder("CHILE", "es"),
         new ActionHolder("COLOMBIA", "es"),
         new ActionHolder("PERU", "es"),
         new ActionHolder("VENEZUELA", "es"),
         new ActionHolder("ECUADOR", "es"),
         new ActionHolder("URUGUAY", "es"),
         new ActionHolder("BOLIVIA", "es"),
         new ActionHolder("PARAGUAY", "es"),
         new ActionHolder("GUATEMALA", "es"),
         new ActionHolder("HONDURAS", "es"),
         new ActionHolder("NICARAGUA", "es"),
         new ActionHolder("CUBA", "es"),
         new ActionHolder("SE", "sv"),
         new ActionHolder("SWE", "sv"),
         new ActionHolder("NO", "no"),
         new ActionHolder("NOR", "no"),
         new ActionHolder("DK", "da"),
         new ActionHolder("DAN", "da"),
         ResultKt.pairOf("FI", "fi"),
         ResultKt.pairOf("FIN", "fi"),
         ResultKt.pairOf("EE", "et"),
         ResultKt.pairOf("LV", "lv"),
         ResultKt.pairOf("LT", "lt"),
         ResultKt.pairOf("MT", "mt"),
         ResultKt.pairOf("MALTA", "mt"),
         ResultKt.pairOf("AM", "hy"),
         ResultKt.pairOf("GE", "ka"),
         ResultKt.pairOf("AZ", "az"),
         ResultKt.pairOf("KZ", "kk"),
         ResultKt.pairOf("IN", "hi"),
         ResultKt.pairOf("INDIA", "hi"),
         ResultKt.pairOf("HINDI", "hi"),
         ResultKt.pairOf("PK", "ur"),
         ResultKt.pairOf("PAKISTAN", "ur"),
         ResultKt.pairOf("BD", "bn"),
         ResultKt.pairOf("BN", "bn"),
         ResultKt.pairOf("BENGALI", "bn"),
         ResultKt.pairOf("LK", "si"),
         ResultKt.pairOf("NP", "ne"),
         ResultKt.pairOf("IR", "fa"),
         ResultKt.pairOf("IRAN", "fa"),
         ResultKt.pairOf("PERSIAN", "fa"),
         ResultKt.pairOf("FARSI", "fa"),
         ResultKt.pairOf("KU", "ku"),
         ResultKt.pairOf("KURDISH", "ku"),
         ResultKt.pairOf("IL", "he"),
         ResultKt.pairOf("ISRAEL", "he"),
         ResultKt.pairOf("HEBREW", "he"),
         ResultKt.pairOf("PH", "tl"),
         ResultKt.pairOf("PHILIPPINES", "tl"),
         ResultKt.pairOf("TH", "th"),
         ResultKt.pairOf("VN", "vi"),
         ResultKt.pairOf("ID", "id"),
         ResultKt.pairOf("MY", "ms"),
         ResultKt.pairOf("MM", "my"),
         ResultKt.pairOf("KH", "km"),
         ResultKt.pairOf("MN", "mn"),
         ResultKt.pairOf("CN", "zh"),
         ResultKt.pairOf("TW", "zh"),
         ResultKt.pairOf("HK", "zh"),
         ResultKt.pairOf("JP", "ja"),
         ResultKt.pairOf("KR", "ko"),
         ResultKt.pairOf("AF", "africa"),
         ResultKt.pairOf("AFRICA", "africa"),
         ResultKt.pairOf("NG", "africa"),
         ResultKt.pairOf("GH", "africa"),
         ResultKt.pairOf("KE", "africa"),
         ResultKt.pairOf("ET", "africa"),
         ResultKt.pairOf("SO", "africa"),
         ResultKt.pairOf("SOMALIA", "africa"),
         ResultKt.pairOf("ZA", "africa"),
         ResultKt.pairOf("CI", "africa"),
         ResultKt.pairOf("SN", "africa"),
         ResultKt.pairOf("CM", "africa"),
         ResultKt.pairOf("TZ", "africa"),
         ResultKt.pairOf("UG", "africa"),
         ResultKt.pairOf("ZW", "africa"),
         ResultKt.pairOf("AO", "pt"),
         ResultKt.pairOf("MZ", "pt"),
         ResultKt.pairOf("ASIA", "asia"),
         ResultKt.pairOf("AFR", "africa"),
         ResultKt.pairOf("CA", "en"),
         ResultKt.pairOf("IE", "en"),
         ResultKt.pairOf("AU", "en"),
         ResultKt.pairOf("NZ", "en"),
         ResultKt.pairOf("AT", "de"),
         ResultKt.pairOf("IS", "is"),
         ResultKt.pairOf("CY", "el"),
         ResultKt.pairOf("BH", "ar"),
         ResultKt.pairOf("SR", "sr"),
         ResultKt.pairOf("CG", "sr"),
         ResultKt.pairOf("MC", "fr"),
         ResultKt.pairOf("UZ", "uz"),
         ResultKt.pairOf("AG", "ps"),
         ResultKt.pairOf("QC", "fr"),
         ResultKt.pairOf("QUEBEC", "fr"),
         ResultKt.pairOf("LA", "es"),
         ResultKt.pairOf("LATINO", "es"),
         ResultKt.pairOf("LATIN", "es"),
         ResultKt.pairOf("MX", "es"),
         ResultKt.pairOf("CL", "es"),
         ResultKt.pairOf("CO", "es"),
         ResultKt.pairOf("PE", "es"),
         ResultKt.pairOf("VE", "es"),
         ResultKt.pairOf("EC", "es"),
         ResultKt.pairOf("UY", "es"),
         ResultKt.pairOf("PY", "es"),
         ResultKt.pairOf("BO", "es"),
         ResultKt.pairOf("CR", "es"),
         ResultKt.pairOf("GT", "es"),
         ResultKt.pairOf("CU", "es"),
         ResultKt.pairOf("HN", "es"),
         ResultKt.pairOf("SV", "es"),
         ResultKt.pairOf("NI", "es")
      };
      COUNTRY_LANGUAGE_MAP = MapUtils.mapOf(pairs);
      LocaleInitializer initializer = new LocaleInitializer(2);
      DEFAULT_MATCHER = new LanguageMatcher(initializer);
      // Each supported language lists its region ids. A region can belong to more than one
      // language: "CH1" appears under both "fr" and "de".
      LANGUAGE_REGIONS = MapUtils.mapOf(
         ResultKt.pairOf("it", AppUtils.singletonList("IT1")),
         ResultKt.pairOf("en", ArrayUtils2.asList(new String[]{"UK1", "US2", "IE1", "AU1"})),
         ResultKt.pairOf("es", ArrayUtils2.asList(new String[]{"ES1", "MX1", "AR1"})),
         ResultKt.pairOf("fr", ArrayUtils2.asList(new String[]{"FR1", "CH1"})),
         ResultKt.pairOf("de", ArrayUtils2.asList(new String[]{"DE1", "AT1", "CH1"})),
         ResultKt.pairOf("zh", AppUtils.singletonList("HK1")),
         ResultKt.pairOf("ja", AppUtils.singletonList("JP1")),
         ResultKt.pairOf("ko", AppUtils.singletonList("KR1"))
      );
      // Keys are ISO country codes, so Great Britain is "GB" here even though LANGUAGE_KEYWORDS
      // uses "UK". Every value here appears in some LANGUAGE_REGIONS list; keep the two maps in
      // step when adding a region.
      COUNTRY_REGIONS = MapUtils.mapOf(
         ResultKt.pairOf("IT", "IT1"),
         ResultKt.pairOf("GB", "UK1"),
         ResultKt.pairOf("US", "US2"),
         ResultKt.pairOf("IE", "IE1"),
         ResultKt.pairOf("AU", "AU1"),
         ResultKt.pairOf("ES", "ES1"),
         ResultKt.pairOf("MX", "MX1"),
         ResultKt.pairOf("AR", "AR1"),
         ResultKt.pairOf("FR", "FR1"),
         ResultKt.pairOf("CH", "CH1"),
         ResultKt.pairOf("DE", "DE1"),
         ResultKt.pairOf("AT", "AT1"),
         ResultKt.pairOf("HK", "HK1"),
         ResultKt.pairOf("JP", "JP1"),
         ResultKt.pairOf("KR", "KR1")
      );
   }

   public static String getAppLocaleTag() {
      LocaleSettings settings = LocaleStore.settings;
      AppLocale appLocale;
      // This reads from the same two places setAppLocale writes to. When there is no manager or no
      // requested locale, it reads AppLocale.EMPTY, and the method returns "".
      if (PlatformSupport.isLocaleManagerAvailable()) {
         Object localeManager = LocaleStore.getLocaleManager();
         if (localeManager != null) {
            LocaleList list = LocaleManagerBridge.getLocales(localeManager);
            appLocale = new AppLocale(new LocaleListWrapper(list));
         } else {
            appLocale = AppLocale.EMPTY;
         }
      } else {
         appLocale = LocaleStore.requestedLocale;
         if (appLocale == null) {
            appLocale = AppLocale.EMPTY;
         }
      }

      // For example, "it-IT,en-US" gives "it-IT" and then "it". An empty list gives "".
      String tags = appLocale.locales.localeList.toLanguageTags();
      // Language part of the first tag only
      return StringUtils.substringBefore(StringUtils.substringBefore(tags, ','), '-');
   }

   /**
    * The name is given in its own language and its first letter is title-cased with that locale.
    * For example, "fr" gives "français" and then "Français". An empty display name is returned
    * unchanged.
    */
   public static String getDisplayLanguage(String tag) {
      // A bare "zh" is widened to "zh-CN" so it resolves to the mainland-China form. setAppLocale
      // does the same, so the name shown and the locale applied stay consistent; change both
      // together.
      Locale locale = Locale.forLanguageTag(tag.equals("zh") ? "zh-CN" : tag);
      String displayLanguage = locale.getDisplayLanguage(locale);
      if (displayLanguage.length() > 0) {
         StringBuilder builder = new StringBuilder();
         char first = displayLanguage.charAt(0);
         String head = String.valueOf(first);
         // Only a lowercase first letter is changed. Scripts without case, such as Chinese or
         // Japanese names, pass through as they are.
         if (Character.isLowerCase(first)) {
            head = String.valueOf(AppUtils.titleCaseChar(first, locale));
         }

         displayLanguage = builder.append(head).append(displayLanguage.substring(1)).toString();
      }

      return displayLanguage;
   }

   /**
    * Reduces a tag to one of SUPPORTED_LANGUAGES. For example, "EN-gb" becomes "en", while "pt-BR"
    * becomes "it" because "pt" is not supported. A null or empty tag also yields "it".
    */
   public static String normalizeLanguage(String tag) {
      if (tag == null) {
         tag = "";
      }

      String language = StringUtils.substringBefore(tag, '-');
      Locale locale = Locale.ROOT;
      // Lowercasing with Locale.ROOT keeps the result independent of the device locale. Under a
      // Turkish default locale, "IT" would otherwise lower to a dotless-i form and miss the "it"
      // entry.
      language = language.toLowerCase(locale);
      // Unsupported languages fall back to Italian
      return SUPPORTED_LANGUAGES.contains(language) ? language : "it";
   }

   public static void setAppLocale(String tag) {
      AppLocale appLocale;
      // An empty tag selects AppLocale.EMPTY rather than being parsed as a language tag.
      if (tag.length() == 0) {
         appLocale = AppLocale.EMPTY;
      } else {
         // This must match the "zh" to "zh-CN" mapping in getDisplayLanguage.
         appLocale = AppLocale.forLanguageTag(tag.equals("zh") ? "zh-CN" : tag);
      }

      LocaleSettings settings = LocaleStore.settings;
      Objects.requireNonNull(appLocale);
      // With a locale manager, the platform holds the choice. If the manager is null, nothing is
      // stored and the call has no effect.
      if (PlatformSupport.isLocaleManagerAvailable()) {
         Object localeManager = LocaleStore.getLocaleManager();
         if (localeManager != null) {
            // The locale list is rebuilt from its language-tag string before it is handed to the
            // bridge.
            LocaleManagerBridge.setLocales(localeManager, LocaleListFactory.forLanguageTags(appLocale.locales.localeList.toLanguageTags()));
         }
      } else if (!appLocale.equals(LocaleStore.requestedLocale)) {
         // The assignment and applyLocales run under LocaleStore.lock. Another thread holding the
         // lock therefore never sees a new requestedLocale that has not been applied yet.
         synchronized (LocaleStore.lock) {
            LocaleStore.requestedLocale = appLocale;
            LocaleStore.applyLocales();
         }
      }
   }
}
