package norterex;

import java.nio.file.Path;

public final class PathUtil {
	/**
	 * {@code path} against {@code base}, unless it is absolute.
	 */
	public static Path resolve(Path base, String path) {
		return base.resolve(path).normalize();
	}
}
