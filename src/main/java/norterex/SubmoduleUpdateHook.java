/*
 * Lets callers plug custom work into updateWithHandler: submodules are updated after process
 * returns true or throws, unless disable was called first.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract public class SubmoduleUpdateHook {
  boolean enabled = true;

  public abstract boolean process(@NotNull RepositoryHandle handle,
      @NotNull TaskSession session,
      @NotNull ChangeNotifier notifier,
      @NotNull TaskMonitor monitor,
      @NotNull CancelState cancellationSource) throws GitException;


  protected final void disable() {
    enabled = false;
  }
}
