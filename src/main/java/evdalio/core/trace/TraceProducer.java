package evdalio.core.trace;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the trace of a component to the java.util.logging logger of its name.
 */
public class TraceProducer
{

  private final Logger logger;

  /**
   * Loggers are shared by name, so any handler added to the logger of this name receives the
   * messages.
   */
  public TraceProducer(String name)
  {
    logger = Logger.getLogger(name);
  }

  public boolean isInfoEnabled()
  {
    return logger.isLoggable(Level.INFO);
  }

  public void logInfo(String message)
  {
    logger.info(message);
  }

  public void logError(String message)
  {
    logger.severe(message);
  }
}
