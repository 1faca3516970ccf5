package evdalio.core.utilities;

/**
 * String helpers shared by the core components.
 */
public class StringUtilities
{

  /**
   * Only null is replaced; an empty string is returned unchanged.
   */
  public static String replaceNull(String value, String replacement)
  {
    return value == null ? replacement : value;
  }
}
