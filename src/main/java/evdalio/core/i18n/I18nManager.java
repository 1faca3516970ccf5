package evdalio.core.i18n;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public interface I18nManager
{

  Properties getResourceProperties(Locale locale);

  void registerResourceProperties(Locale locale, Properties i18nProperties);

  /**
   * Fills "{key}" placeholders in the message from mapParam; a null map value removes its
   * placeholder.
   */
  String getResourceValueWithFilter(Locale _locale, String resourceKey, Map mapParam);

  String getI18nValue(Locale _locale, String resourceKey);

  byte[] serializeResourceAsByteArray(Properties _resources);

  /**
   * Loads "fileName_locale.properties" from the context class loader and merges it into the cache.
   */
  Properties loadResourceInClassPath(Locale paraLocale, String fileName);

  void installResource(Locale _locale, Properties _properties);

  /**
   * Loads "fileName_locale.properties" from the file system and merges it into the cache.
   */
  Properties loadResourceInFileSystem(Locale paraLocale, String fileName);

  /**
   * Splits on "_" and uses only the first two tokens; an id without an underscore throws
   * NoSuchElementException.
   */
  Locale convert2Locale(String languageId);

}
