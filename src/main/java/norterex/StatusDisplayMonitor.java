package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link TaskMonitor} that shows the task's status texts on a {@link StatusDisplay}.
 */
public final class StatusDisplayMonitor implements TaskMonitor {
  private final StatusDisplay display;

  public StatusDisplayMonitor(@NotNull StatusDisplay display) {
    this.display = display;
  }

  @Override
  public void setText(@Nullable String text) {
    display.setText(text);
  }
}
