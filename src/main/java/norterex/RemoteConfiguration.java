package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository's remotes and the remote branches its branches track.
 */
public final class RemoteConfiguration {
  private final List<RemoteEntry> remotes;
  private final Map<String, BranchEntry> branches = new HashMap<>();

  private RemoteConfiguration(RepositoryState state) throws GitException {
    remotes = state.git.run("remote").lines().map(RemoteEntry::new).toList();
    for (final String line : state.git.run("for-each-ref", "--format=%(refname) %(upstream)", "refs/heads").split("\n")) {
      final String[] branchUpstream = line.split(" ", 2);
      if (branchUpstream.length == 2) {
        branches.put(branchUpstream[0], new BranchEntry(branchUpstream[1].isEmpty() ? null : new BranchRef(branchUpstream[1])));
      }
    }
  }

  public static RemoteConfiguration read(@NotNull RepositoryState state) throws GitException {
    return new RemoteConfiguration(state);
  }

  public List<RemoteEntry> getRemotes() {
    return remotes;
  }

  @Nullable
  public BranchEntry getBranchEntry(@NotNull BranchRef branch) {
    return branches.get(branch.toString());
  }
}
