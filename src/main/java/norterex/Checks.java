/*
 * Turns a value typed as nullable into a non-null one; null throws NullPointerException.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Checks {
	@NotNull
	public static <T> T notNull(@Nullable T value) {
		return Objects.requireNonNull(value);
	}
}
