package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Shows what a task is doing now; {@code null} clears it.
 */
public interface StatusDisplay {
  void setText(@Nullable String text);
}
