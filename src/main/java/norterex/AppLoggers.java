/*
 * Creates an AppLogger around the java.util.logging logger of the given name.
 */
package norterex;

import java.util.logging.Logger;

public final class AppLoggers {
	public static AppLogger getLogger(String name) {
		return new AppLogger(Logger.getLogger(name));
	}
}
