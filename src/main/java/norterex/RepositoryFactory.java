package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens repositories. A handle reads its state live from git, so it stays usable after close.
 */
public final class RepositoryFactory {
  private final GitConfiguration configuration = new GitConfiguration(new GitCommands(null));

  public static RepositoryFactory of(@NotNull RepositoryHandle handle) {
    return handle.factory;
  }

  public RepositoryHandle open(@NotNull RepositoryRef repository) {
    return new RepositoryHandle(repository, this);
  }

  /**
   * Drops what the handle cached, so that whoever reads it next sees the repository as it is then.
   */
  public void close(@NotNull RepositoryHandle handle) {
    handle.getGitRepository().invalidate();
  }

  /**
   * The configuration git has outside any repository, and the git executable.
   */
  public GitConfiguration getConfiguration() {
    return configuration;
  }
}
