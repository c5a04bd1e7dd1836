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
    for (final String line : handle.getGitExecutable().run("for-each-ref",
        "--format=%(refname:short) %(upstream:remotename) %(upstream:short) %(upstream:track)", "refs/heads").split("\n")) {
      final String[] fields = line.split(" ", 4);
      final Matcher matcher = BEHIND.matcher(fields.length == 4 ? fields[3] : "");
      if (fields[1].equals(remote.name()) && matcher.find()) {
        progress.append("Branch " + fields[0] + " in " + repository + " is " + matcher.group(1) + " commit(s) behind " + fields[2]);
        behind = true;
      }
    }
    if (behind) {
      notifier.notifyChanged(new RepositoryLocation(repository, RepoPath.ROOT), ChangeKind.REPOSITORY, false);
    }
  }
}
