/*
 * Tests each job of I18nManagerImpl: registering and installing per-locale properties, loading
 * from the class path and the file system, looking up and filling values, serializing, and
 * converting language ids. setUp gives the manager a real TraceProducer named like this test's
 * logger and attaches a collecting handler to that logger, so tests can count and inspect the
 * records the manager logs. tearDown detaches the handler again. JUnit builds a new instance per
 * test, so every test starts with a fresh manager and an empty record list.
 */
package evdalio.core.i18n.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import evdalio.core.trace.TraceProducer;

/**
 * Runs each job of I18nManagerImpl with a real TraceProducer and reads what it logs.
 */
public class I18nManagerImplTest
{

  /**
   * Gives each test its own directory, deleted after the test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Logger.getLogger returns the same logger for a name, so this is the logger the TraceProducer
   * from setUp writes to.
   */
  private final Logger logger = Logger.getLogger("I18nManagerImplTest");

  private final List<LogRecord> records = new ArrayList<LogRecord>();

  /**
   * Collects records in memory instead of writing them, so tests can check their count, level and
   * message.
   */
  private final Handler handler = new Handler()
  {
    public void publish(LogRecord record)
    {
      records.add(record);
    }

    public void flush()
    {
    }

    public void close()
    {
    }
  };

  private I18nManagerImpl manager = new I18nManagerImpl();

  @Before
  public void setUp()
  {
    logger.addHandler(handler);
    manager.setTracer(new TraceProducer("I18nManagerImplTest"));
  }

  @After
  public void tearDown()
  {
    // The logger is shared by name across test instances, so without removal handlers from earlier
    // tests would keep piling up on it.
    logger.removeHandler(handler);
  }

  /**
   * Reads the arguments as alternating key and value, so props("a", "1", "b", "2") gives a=1 and
   * b=2; an odd count would index past the end.
   */
  private static Properties props(String... pairs)
  {
    Properties properties = new Properties();
    for (int i = 0; i < pairs.length; i += 2)
    {
      properties.setProperty(pairs[i], pairs[i + 1]);
    }
    return properties;
  }

  private void write(File file, String text) throws IOException
  {
    try (FileOutputStream out = new FileOutputStream(file))
    {
      out.write(text.getBytes("UTF-8"));
    }
  }

  @Test
  public void registersAndReadsProperties()
  {
    Properties properties = props("a", "1");
    manager.registerResourceProperties(Locale.US, properties);
    assertSame(properties, manager.getResourceProperties(Locale.US));
    manager.installResource(Locale.US, props("b", "2"));
    // The expected result has greeting and farewell from a messages resource on the test class
    // path for en_US, added to the existing keys.
    manager.loadResourceInClassPath(Locale.US, "messages");
    assertEquals(props("a", "1", "b", "2", "greeting", "Hello {name}", "farewell", "Bye"),
        manager.getResourceProperties(Locale.US));
    manager.registerResourceProperties(Locale.UK, props("c", "3"));
    // No file exists for "none", so the expected result is the registered set unchanged.
    assertEquals(props("c", "3"), manager.loadResourceInFileSystem(Locale.UK, "none"));
  }

  @Test
  public void looksUpValuesAndLogsEachUndefinedKeyOnce()
  {
    manager.installResource(Locale.US, props("a", "1"));
    assertEquals("1", manager.getI18nValue(Locale.US, "a"));
    // The same missing key is looked up twice but only one INFO record is expected.
    assertEquals("", manager.getI18nValue(Locale.US, "missing"));
    assertEquals("", manager.getI18nValue(Locale.US, "missing"));
    assertEquals(1, records.size());
    assertEquals(Level.INFO, records.get(0).getLevel());
    assertTrue(records.get(0).getMessage().contains("(en_US).missing"));
    assertEquals("", manager.getI18nValue(Locale.US, null));
  }

  @Test
  public void fillsPlaceholders()
  {
    manager.installResource(Locale.US, props("msg", "Hi {name}{title}!"));
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("name", "Ann");
    // The expected "Hi Ann!" shows a null parameter value fills its placeholder with nothing.
    params.put("title", null);
    assertEquals("Hi Ann!", manager.getResourceValueWithFilter(Locale.US, "msg", params));
  }

  @Test
  public void serializesSortedLines() throws Exception
  {
    byte[] bytes = manager.serializeResourceAsByteArray(props("b", "2", "a", "1"));
    // Expects one key=value line per entry, sorted by key, in UTF-8.
    assertArrayEquals("a=1\nb=2\n".getBytes("UTF-8"), bytes);
  }

  @Test
  public void installMergesAndCopies()
  {
    Properties first = props("a", "1", "b", "1");
    manager.installResource(Locale.US, first);
    manager.installResource(Locale.US, props("b", "2"));
    // Changing the caller's set after installing must not show in the stored one.
    first.setProperty("a", "changed");
    assertEquals(props("a", "1", "b", "2"), manager.getResourceProperties(Locale.US));
  }

  @Test
  public void loadsFromClassPathOncePerFile()
  {
    manager.installResource(Locale.US, props("own", "x"));
    Properties loaded = manager.loadResourceInClassPath(Locale.US, "messages");
    assertEquals(props("own", "x", "greeting", "Hello {name}", "farewell", "Bye"), loaded);
    manager.installResource(Locale.US, props("farewell", "override"));
    // Loading the same file again must not overwrite the installed override.
    manager.loadResourceInClassPath(Locale.US, "messages");
    assertEquals("override", manager.getI18nValue(Locale.US, "farewell"));
    assertTrue(manager.loadResourceInClassPath(Locale.UK, "none").isEmpty());
  }

  @Test
  public void loadsFromFileSystemOncePerFile() throws Exception
  {
    File file = new File(folder.getRoot(), "app_en_US.properties");
    write(file, "k=file\nj=file\n");
    // The path has no locale part; the file written is app_en_US.properties.
    String name = new File(folder.getRoot(), "app").getPath();
    assertEquals(props("k", "file", "j", "file"), manager.loadResourceInFileSystem(Locale.US, name));
    manager.installResource(Locale.US, props("k", "override"));
    // The file changes, but the reload below is expected to keep j=file.
    write(file, "k=file\nj=changed\n");
    manager.loadResourceInFileSystem(Locale.US, name);
    assertEquals(props("k", "override", "j", "file"), manager.getResourceProperties(Locale.US));
  }

  @Test
  public void missingFileIsLoggedAndGivesEmptySet()
  {
    // A missing file gives an empty set and one SEVERE record.
    assertTrue(manager.loadResourceInFileSystem(Locale.US, folder.getRoot() + "/none").isEmpty());
    assertEquals(1, records.size());
    assertEquals(Level.SEVERE, records.get(0).getLevel());
  }

  /**
   * Only the last call, with an id that has no country part, should throw; the earlier assertions
   * must pass first.
   */
  @Test(expected = NoSuchElementException.class)
  public void convertsLanguageIds()
  {
    Locale locale = manager.convert2Locale("en_US");
    assertEquals("en", locale.getLanguage());
    assertEquals("US", locale.getCountry());
    manager.convert2Locale("en");
  }
}
