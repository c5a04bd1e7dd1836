/*
 * Scans the local branches that track a branch of the given remote. For each whose track text says
 * it is behind, it logs how many commits behind it is. If any branch is behind, it sends one
 * change notice for the repository root.
 */
package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Reports the local branches that are behind their branch on a remote.
 */
public final class RemoteChangeReporter {
  private static final Pattern BEHIND = Pattern.compile("behind (\\d+)");

  public static void report(@NotNull RemoteEntry remote, @NotNull RepositoryRef repository, @NotNull ChangeNotifier notifier,
      @NotNull RepositoryHandle handle, @NotNull ProgressLog progress, @NotNull TaskMonitor monitor) throws GitException {
    monitor.setText("Comparing the branches of " + repository + " with " + remote.name());
    boolean behind = false;
    for (final BranchEntry entry : RemoteConfiguration.read(handle.getState()).getBranches(remote)) {
      // The track text is git's upstream:track field, so "[ahead 2, behind 3]" gives group 1 =
      // "3"; "[gone]" or an empty text has no match.
      final Matcher matcher = BEHIND.matcher(entry.track());
      if (matcher.find()) {
        progress.append("Branch " + entry.branch().getName() + " in " + repository + " is " + matcher.group(1)
            + " commit(s) behind " + Checks.notNull(entry.getTrackedBranch()).getName());
        behind = true;
      }
    }
    if (behind) {
      notifier.notifyChanged(new RepositoryLocation(repository, RepoPath.ROOT), ChangeKind.REPOSITORY, false);
    }
  }
}
