package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps a repository's remote branches in line with its remote.
 */
public final class RemoteRefs {

  /**
   * Without fetching: drops the remote branches that the remote no longer has.
   */
  public static void refresh(@NotNull RemoteEntry remote, @NotNull RepositoryHandle handle, @NotNull ProgressLog progress)
      throws GitException {
    progress.append(handle.getGitExecutable().output(Map.of(), List.of("remote", "prune", remote.name())));
  }

  /**
   * Drops the tracking of the local branches whose remote branch is gone.
   */
  public static void synchronize(@NotNull RemoteEntry remote, @NotNull RepositoryHandle handle) throws GitException {
    final GitCommands git = handle.getGitExecutable();
    for (final String line : git.run("for-each-ref", "--format=%(refname:short) %(upstream:remotename) %(upstream:track)", "refs/heads").split("\n")) {
      final String[] fields = line.split(" ", 3);
      if (fields.length == 3 && fields[1].equals(remote.name()) && fields[2].equals("[gone]")) {
        git.run("branch", "--unset-upstream", fields[0]);
      }
    }
  }
}
