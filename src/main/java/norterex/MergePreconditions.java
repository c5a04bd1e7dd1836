/*
 * Refuses to start a merge by throwing GitException at the first blocker found: a MERGE_HEAD file
 * in the git directory, a rebase in progress, or any unmerged index entry.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Whether a merge can start in a repository.
 */
public final class MergePreconditions {
  public static void check(@NotNull RepositoryState state) throws GitException {
    final File gitDir = state.getGitDir();
    if (new File(gitDir, "MERGE_HEAD").exists()) {
      throw new GitException("A merge is in progress (" + gitDir + ")");
    }
    if (state.isRebasing()) {
      throw new GitException("A rebase is in progress (" + gitDir + ")");
    }
    // ls-files --unmerged prints a line for each conflicted entry, so any output means conflicts
    // remain.
    if (!state.git.run("ls-files", "--unmerged").isEmpty()) {
      throw new GitException("There are unmerged files (" + gitDir + ")");
    }
  }
}
