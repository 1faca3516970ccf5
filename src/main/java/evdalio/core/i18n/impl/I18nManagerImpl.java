/*
 * Keeps one Properties set per Locale in a HashMap and serves message lookups from it. Sets enter
 * the cache in three ways: registerResourceProperties stores them directly, installResource merges
 * them in, and the two loaders merge in "name_locale.properties" from the class path or the file
 * system. The loaded set is an I18nResourceProperties that records each loaded path, so a second
 * load of the same path is skipped. getI18nValue returns "" for a missing key, and
 * getResourceValueWithFilter fills "{key}" placeholders in its result. setTracer must be called
 * before missing-key lookups, load errors or serialization reach the tracer.
 */
package evdalio.core.i18n.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import evdalio.core.i18n.I18nManager;
import evdalio.core.trace.TraceProducer;
import evdalio.core.utilities.StringUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * @description I18n Manager
 */
public class I18nManagerImpl implements I18nManager
{

  /**
   * Holds plain Properties stored by registerResourceProperties, or I18nResourceProperties created
   * by the other paths.
   */
  private transient Map<Locale, Properties> i18nResourceCache = new HashMap<Locale, Properties>();

  private TraceProducer tracer;

  /**
   * Keys already reported as undefined, so each is logged at most once.
   */
  private List<String> unDefinedKeys = new ArrayList<String>();

  public Properties getResourceProperties(Locale locale)
  {
    return i18nResourceCache.get(locale);
  }

  public void registerResourceProperties(Locale locale, Properties properties)
  {

    // Replaces any existing set for the locale, along with its record of loaded paths.
    i18nResourceCache.put(locale, properties);

  }

  /**
   * mapParam keys must be Strings. Example: "Hello {name}" with {name=Ann} gives "Hello Ann", and
   * a null value removes the placeholder. Placeholders with no map entry stay as written.
   */
  public String getResourceValueWithFilter(Locale _locale, String resourceKey, Map mapParam)
  {
    String message = getI18nValue(_locale, resourceKey);
    Set keySet = mapParam.keySet();

    for (Iterator it = keySet.iterator(); it.hasNext();)
    {
      String key = (String) it.next();
      Object value = mapParam.get(key);
      if (value != null)
      {
        message = StringUtils.replace(message, "{" + key + "}", value.toString());
      }
      else
      {
        message = StringUtils.replace(message, "{" + key + "}", "");
      }

    }
    return message;
  }

  public String getI18nValue(Locale _locale, String resourceKey)
  {

    if (resourceKey != null)
    {

      Properties properties = i18nResourceCache.get(_locale);
      String i18nValue = "";

      // A missing locale set or key leaves the value as "", which the check below reports as
      // undefined. A key whose stored value is empty is reported the same way.
      if (properties != null && properties.containsKey(resourceKey))
      {
        i18nValue = StringUtilities.replaceNull((String) properties.get(resourceKey), resourceKey);
      }

      if (StringUtils.isEmpty(i18nValue))
      {
        i18nValue = "";

        // A key missed while info logging is off is not recorded, so it can still be logged later.
        if (tracer.isInfoEnabled() && !unDefinedKeys.contains(resourceKey))
        {
          unDefinedKeys.add(resourceKey);
          tracer.logInfo("(" + _locale.toString() + ")." + resourceKey + " has not been defined!");
        }
      }

      return i18nValue;
    }
    else
    {
      return "";
    }

  }

  public byte[] serializeResourceAsByteArray(Properties resource)
  {
    StringBuffer strResources = new StringBuffer();
    // The TreeSet writes key=value lines sorted by key. Keys and values are written as they are,
    // without Properties escaping.
    TreeSet keys = new TreeSet(resource.keySet());

    for (final Iterator it = keys.iterator(); it.hasNext();)
    {

      String aKey = (String) it.next();
      strResources.append(aKey);
      strResources.append("=");
      strResources.append((String) resource.get(aKey));
      strResources.append("\n");
    }
    try
    {
      return strResources.toString().getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      tracer.logError("Generate Error!");
      return null;
    }

  }

  public void installResource(Locale _locale, Properties _properties)
  {

    // Merges into an existing set, where incoming values overwrite equal keys. A new locale gets a
    // fresh set filled from a copy of the entries.
    Properties properties = i18nResourceCache.get(_locale);
    boolean hasCache = false;
    if (properties != null)
    {
      hasCache = true;
    }
    if (!hasCache)
    {
      properties = new I18nResourceProperties();
      properties.putAll(_properties);
      i18nResourceCache.put(_locale, properties);
    }
    else
    {
      properties.putAll(_properties);
    }
  }

  public Properties loadResourceInClassPath(Locale locale, String url)
  {

    I18nResourceProperties properties = getLoadableProperties(locale);
    boolean hasCache = false;
    boolean isAdded = false;
    // Example: "msg" with Locale("en","US") becomes "msg_en_US.properties".
    url = url + "_" + locale.toString() + ".properties";
    if (properties != null)
    {
      hasCache = true;
      isAdded = properties.isAdded(url);
    }
    if (!isAdded)
    {
      I18nResourceProperties _properties = null;
      try
      {
        _properties = new I18nResourceProperties();
        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(url);
        // A resource that is not found yields an empty set. That set is still recorded below as
        // loaded, so the path is not retried.
        if (is != null)
        {
          try
          {
            _properties.load(is);
          }
          finally
          {
            is.close();
          }
        }
      }
      catch (IOException e)
      {
        // After an IO error, the partly filled set is still merged and its path recorded.
        tracer.logError("Load Error:" + e);
      }
      if (!hasCache)
      {
        properties = _properties;
        i18nResourceCache.put(locale, properties);
        properties.addLoadedUrl(url);
      }
      else
      {
        properties.putAll(_properties);
        properties.addLoadedUrl(url);
      }
    }
    return properties;
  }

  public Properties loadResourceInFileSystem(Locale locale, String url)
  {
    I18nResourceProperties properties = getLoadableProperties(locale);
    boolean hasCache = false;
    boolean isAdded = false;
    url = url + "_" + locale.toString() + ".properties";
    if (properties != null)
    {
      hasCache = true;
      isAdded = properties.isAdded(url);
    }
    if (!isAdded)
    {
      I18nResourceProperties _properties = null;
      try
      {
        _properties = new I18nResourceProperties();
        // A missing file throws FileNotFoundException, which is logged. The empty set is then
        // recorded like a loaded one.
        try (InputStream is = new FileInputStream(new File(url)))
        {
          _properties.load(is);
        }
      }
      catch (IOException e)
      {
        tracer.logError("Load Error:" + e);
      }
      if (!hasCache)
      {
        properties = _properties;
        i18nResourceCache.put(locale, properties);
        properties.addLoadedUrl(url);
      }
      else
      {
        properties.putAll(_properties);
        properties.addLoadedUrl(url);
      }
    }
    return properties;
  }

  /**
   * The cached set of the locale, as a set that records its loaded urls; plain Properties from
   * registerResourceProperties are copied into one, which replaces them in the cache.
   */
  private I18nResourceProperties getLoadableProperties(Locale locale)
  {
    Properties cached = i18nResourceCache.get(locale);
    // A null set or one that is already loadable is returned unchanged.
    if (cached == null || cached instanceof I18nResourceProperties)
    {
      return (I18nResourceProperties) cached;
    }
    I18nResourceProperties properties = new I18nResourceProperties();
    properties.putAll(cached);
    i18nResourceCache.put(locale, properties);
    return properties;
  }

  public Locale convert2Locale(String languageId)
  {
    // The id needs language and country separated by "_". For example, "zh_TW" gives
    // Locale("zh","TW"). "en" alone throws NoSuchElementException, and any further tokens are
    // ignored.
    StringTokenizer st = new StringTokenizer(languageId, "_");
    return new Locale(st.nextToken(), st.nextToken());
  }

  public void setTracer(TraceProducer tracer)
  {
    this.tracer = tracer;
  }
}
