package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * {@code git submodule} in a parent repository.
 */
public final class SubmoduleCommand {
  private final GitCommands git;

  SubmoduleCommand(@NotNull GitCommands git) {
    this.git = git;
  }

  /**
   * Registers the submodule's URL in the parent's .git/config.
   */
  public void init(@NotNull RepoPath path, boolean quiet) throws GitException {
    git.run(quiet ? new String[] {"submodule", "--quiet", "init", "--", path.toString()}
        : new String[] {"submodule", "init", "--", path.toString()});
  }

  /**
   * Clones the submodule where needed and checks out the commit the parent registers.
   */
  public void update(@NotNull RepoPath path, boolean force, boolean fetch, @NotNull ProgressLog progress,
      @NotNull TaskMonitor monitor) throws GitException {
    monitor.setText("Updating submodule " + path.getDisplayString());
    final List<String> args = new ArrayList<>(List.of("submodule", "update"));
    if (force) {
      args.add("--force");
    }
    if (!fetch) {
      args.add("--no-fetch");
    }
    args.addAll(List.of("--", path.toString()));
    progress.append(git.output(Map.of(), args));
  }

  /**
   * Checks out the registered commit without fetching.
   */
  public void checkoutRegistered(@NotNull RepoPath path, @NotNull ProgressLog progress) throws GitException {
    progress.append(git.output(Map.of(), List.of("submodule", "update", "--no-fetch", "--checkout", "--", path.toString())));
  }
}
