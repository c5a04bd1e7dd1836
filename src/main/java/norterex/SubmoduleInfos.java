package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The submodules of a repository.
 */
public final class SubmoduleInfos {
  private final List<SubmoduleInfo> entries;

  private SubmoduleInfos(List<SubmoduleInfo> entries) {
    this.entries = entries;
  }

  /**
   * @param parsed  the submodules as {@link SubmoduleConfigParser} read them
   * @param status  the entries of the parent's {@code git status --porcelain=v2 -z}; {@code null} leaves the
   *                modified state unknown
   */
  public static SubmoduleInfos create(@NotNull List<SubmoduleInfo> parsed, @Nullable List<String> status) {
    return new SubmoduleInfos(parsed.stream()
        .map(info -> new SubmoduleInfo(info.getPath(), info.getUpdateMode(), info.isInitialized(), info.isEnabled(),
            status != null ? isModified(info.getPath(), status) : null))
        .toList());
  }

  public List<SubmoduleInfo> getEntries() {
    return entries;
  }

  /**
   * A submodule's status line reads "1 XY S&lt;c&gt;&lt;m&gt;&lt;u&gt; … path": m, changes to its tracked
   * files; u, untracked files. Another commit checked out (c) alone is no modification.
   */
  private static boolean isModified(RepoPath path, List<String> status) {
    for (final String line : status) {
      final String[] fields = line.split(" ", 9);
      if (fields.length == 9 && fields[0].equals("1") && path.equals(new RepoPath(fields[8]))) {
        return fields[2].charAt(2) == 'M' || fields[2].charAt(3) == 'U';
      }
    }
    return false;
  }
}
