package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A path relative to a repository's root, with '/' separators; ROOT is the root itself.
 */
public record RepoPath(@NotNull String path) {
  public static final RepoPath ROOT = new RepoPath("");

  public RepoPath {
    path = path.replace('\\', '/').replaceAll("^\\./|/+$", "");
  }

  public String getDisplayString() {
    return path.isEmpty() ? "." : path;
  }

  @Override
  public String toString() {
    return path;
  }
}
