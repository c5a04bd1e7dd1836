package norterex;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * An open repository; each query and command runs git in its root folder.
 */
public final class RepositoryHandle {
  final RepositoryFactory factory;
  private final RepositoryRef repository;
  private final GitCommands git;
  private final GitRepository gitRepository;

  RepositoryHandle(@NotNull RepositoryRef repository, @NotNull RepositoryFactory factory) {
    this.repository = repository;
    this.factory = factory;
    this.git = new GitCommands(repository.getRootDirectory());
    this.gitRepository = new GitRepository(git);
  }

  public RepositoryRef getRepository() {
    return repository;
  }

  public File getRootDirectory() {
    return repository.getRootDirectory();
  }

  public Path getRootPath() {
    return getRootDirectory().toPath();
  }

  /**
   * Whether the folder is a repository of its own (a submodule that is not cloned yet is not).
   */
  public boolean isValid() {
    return new File(getRootDirectory(), ".git").exists();
  }

  /**
   * The repository's state, read live from git on each query.
   */
  public RepositoryState getState() {
    return new RepositoryState(git);
  }

  /**
   * The repository as the rebase steps read it: HEAD is read once until it is invalidated.
   */
  public GitRepository getGitRepository() {
    return gitRepository;
  }

  public RepositoryState getWorkingTreeStatus() {
    return getState();
  }

  public GitCommands getGitExecutable() {
    return git;
  }

  public GitCommands getFetchCommand() {
    return git;
  }

  public GitCommands getCheckoutCommand() {
    return git;
  }

  public GitCommands getMergeCommand() {
    return git;
  }

  public GitCommands getBranchCommand() {
    return git;
  }

  public SubmoduleCommand getSubmoduleCommand() {
    return new SubmoduleCommand(git);
  }
}
