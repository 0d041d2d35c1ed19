/*
 * Builds a java.util.logging configuration as properties text once, in the static initializer, and
 * loads it on demand through configure, which replaces the process-wide LogManager settings.
 * Records at INFO and above go to both the console and a file, each with the simple formatter.
 */
package jp.garbevo.skit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

class SKITLogger {

  private static final String LOGGING_PROPERTIES;
  static {
    final StringBuilder builder = new StringBuilder();
    builder.append("handlers=java.util.logging.ConsoleHandler")
           .append(", ")
           .append("java.util.logging.FileHandler")
           .append("\n");
    builder.append(".level=INFO")
           .append("\n");
    builder.append("java.util.logging.ConsoleHandler.level=INFO")
           .append("\n");
    builder.append("java.util.logging.ConsoleHandler.formatter=")
           .append("java.util.logging.SimpleFormatter")
           .append("\n");
    builder.append("java.util.logging.FileHandler.level=INFO")
           .append("\n");
    // The log goes four levels above the working directory, e.g. working directory /a/b/c/d/e/f
    // gives /a/b, or to the root from a shallower one. %u numbers files that would otherwise
    // clash. The pattern separates with '/', as the properties parser reads a backslash as an
    // escape.
    builder.append("java.util.logging.FileHandler.pattern=")
           .append(new File("../../../..").getAbsoluteFile().toPath().normalize()
                                .resolve("SKITErrorMessage%u.log").toString()
                                .replace(File.separatorChar, '/'))
           .append("\n");
    builder.append("java.util.logging.FileHandler.formatter=")
           .append("java.util.logging.SimpleFormatter")
           .append("\n");
    // Each log file is capped at 50000 bytes, and new runs append to existing files instead of
    // truncating them.
    builder.append("java.util.logging.FileHandler.limit=50000")
           .append("\n");
    builder.append("java.util.logging.FileHandler.append=true");
    LOGGING_PROPERTIES = builder.toString();
  }

  private SKITLogger() {
    // Throws so that an instance cannot be created even through reflection, since the class has
    // only static members.
    throw new UnsupportedOperationException();
  }

  static void configure() {
    // Used only to report a failed load; it is obtained before the configuration is replaced.
    final Logger logger = Logger.getLogger(SKITLogger.class.getName());
    InputStream in = null;
    try {
      // An unsupported encoding name would throw UnsupportedEncodingException, which is an
      // IOException, so the same catch would handle it.
      final String encoding = "UTF-8";
      in = new ByteArrayInputStream(
          LOGGING_PROPERTIES.getBytes(encoding));
      LogManager.getLogManager().readConfiguration(in);
    } catch (IOException ex) {
      // The warning is logged with no message, only the exception, under whatever configuration is
      // in place at that point.
      logger.log(Level.WARNING, null, ex);
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException ex) {
        logger.log(Level.WARNING, null, ex);
      }
    } // try-catch
  }
}
