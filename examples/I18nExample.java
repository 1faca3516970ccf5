import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import evdalio.core.i18n.impl.I18nManagerImpl;
import evdalio.core.trace.TraceProducer;

/**
 * Loads a properties file for a locale, prints one message filled from name=value arguments,
 * then the locale's properties as sorted lines.
 */
public class I18nExample
{

  /**
   * Expects a language id such as en_US, a properties file path without the locale suffix, a
   * message key, then any number of name=value parameters.
   */
  public static void main(String[] args)
  {
    I18nManagerImpl manager = new I18nManagerImpl();
    manager.setTracer(new TraceProducer("I18nExample"));
    Locale locale = manager.convert2Locale(args[0]);
    manager.loadResourceInFileSystem(locale, args[1]);
    Map<String, String> params = new HashMap<String, String>();
    for (int i = 3; i < args.length; i++)
    {
      // The limit of 2 keeps any further '=' inside the value; an argument with no '=' fails on
      // the next line.
      String[] pair = args[i].split("=", 2);
      params.put(pair[0], pair[1]);
    }
    System.out.println(manager.getResourceValueWithFilter(locale, args[2], params));
    // Prints every property of the locale as key=value lines, sorted by key.
    byte[] lines = manager.serializeResourceAsByteArray(manager.getResourceProperties(locale));
    System.out.print(new String(lines, StandardCharsets.UTF_8));
  }
}
