package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps a repository's remote branches in line with what it knows of its remote, without contacting it.
 */
public final class RemoteRefs {

  /**
   * Drops the remote's HEAD when the remote branch it names is gone.
   */
  public static void refresh(@NotNull RemoteEntry remote, @NotNull RepositoryHandle handle, @NotNull ProgressLog progress)
      throws GitException {
    final GitCommands git = handle.getGitExecutable();
    final String head = git.query("symbolic-ref", "-q", "refs/remotes/" + remote.name() + "/HEAD");
    if (head != null && handle.getState().findCommit(head) == null) {
      progress.append(git.output(Map.of(), List.of("remote", "set-head", remote.name(), "--delete")));
    }
  }

  /**
   * Drops the tracking of the local branches whose remote branch is gone.
   */
  public static void synchronize(@NotNull RemoteEntry remote, @NotNull RepositoryHandle handle) throws GitException {
    for (final BranchEntry entry : RemoteConfiguration.read(handle.getState()).getBranches(remote)) {
      if (entry.track().equals("[gone]")) {
        handle.getGitExecutable().run("branch", "--unset-upstream", entry.branch().getName());
      }
    }
  }
}
