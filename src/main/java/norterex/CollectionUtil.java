/*
 * Returns a list's first element, or null when the list is empty.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class CollectionUtil {
	@Nullable
	public static <T> T firstOrNull(List<T> list) {
		return list.isEmpty() ? null : list.getFirst();
	}
}
