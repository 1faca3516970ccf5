package evdalio.core.i18n;

/**
 * Names the component package and the service key for the manager.
 */
public interface I18nComponentManifest
{
  // Component Package Name
  public static final String PACKAGE_NAME = "I18n";

  // Abstract Service List
  public static final String I18N_MANAGER = "i18nManager";

}
