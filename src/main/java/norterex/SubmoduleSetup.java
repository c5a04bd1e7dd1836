package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Sets a submodule up after it was initialized.
 */
public final class SubmoduleSetup {
  /**
   * Syncs the remote URLs of the submodule's own submodules from its .gitmodules into their repositories.
   */
  public static void apply(boolean recursive, @NotNull RepositoryHandle handle, @NotNull ProgressLog progress)
      throws GitException {
    progress.append(handle.getGitExecutable().output(Map.of(),
        recursive ? List.of("submodule", "sync", "--recursive") : List.of("submodule", "sync")));
  }
}
