package evdalio.core.i18n.impl;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Properties of one locale that remember the urls loaded into them.
 */
public class I18nResourceProperties extends Properties
{

  /**
   * Urls already merged into this locale; a url is recorded once however often it is added.
   */
  private final Set<String> loadedUrls = new HashSet<String>();

  public void addLoadedUrl(String url)
  {
    loadedUrls.add(url);
  }

  /**
   * Loaders skip a url found here, so values installed after the first load are not overwritten.
   */
  public boolean isAdded(String url)
  {
    return loadedUrls.contains(url);
  }
}
