/*
 * Reads a repository's remote names and each local branch's upstream data into immutable lists
 * once, at construction. Lookups then filter those lists without running git again.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository's remotes and the remote branches its branches track.
 */
public final class RemoteConfiguration {
  private final List<RemoteEntry> remotes;
  private final List<BranchEntry> branches;

  private RemoteConfiguration(RepositoryState state) throws GitException {
    remotes = state.git.run("remote").lines().map(RemoteEntry::new).toList();
    // NUL separates the four fields. The -1 limit keeps trailing empty fields, so a branch without
    // an upstream still yields four fields, with an empty upstream, remote name and track.
    branches = state.git.run("for-each-ref", "--format=%(refname)%00%(upstream)%00%(upstream:remotename)%00%(upstream:track)",
        "refs/heads").lines()
        .map(line -> line.split("\0", -1))
        .map(fields -> new BranchEntry(new BranchRef(fields[0]), fields[1].isEmpty() ? null : new BranchRef(fields[1]),
            fields[2], fields[3]))
        .toList();
  }

  public static RemoteConfiguration read(@NotNull RepositoryState state) throws GitException {
    return new RemoteConfiguration(state);
  }

  public List<RemoteEntry> getRemotes() {
    return remotes;
  }

  @Nullable
  public BranchEntry getBranchEntry(@NotNull BranchRef branch) {
    return branches.stream().filter(entry -> entry.branch().equals(branch)).findFirst().orElse(null);
  }

  /**
   * The local branches that track a branch of {@code remote}.
   */
  List<BranchEntry> getBranches(@NotNull RemoteEntry remote) {
    // Compares each branch's upstream:remotename field with the remote's name.
    return branches.stream().filter(entry -> entry.remote().equals(remote.name())).toList();
  }
}
