/*
 * Wraps a java.util.logging Logger behind three levels: debug logs at FINE, info at INFO, and
 * error at SEVERE with its cause attached.
 */
package norterex;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A java.util.logging logger.
 */
public final class AppLogger {
	private final Logger logger;

	AppLogger(Logger logger) {
		this.logger = logger;
	}

	public void debug(String message) {
		logger.fine(message);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void error(String message, Throwable cause) {
		logger.log(Level.SEVERE, message, cause);
	}
}
