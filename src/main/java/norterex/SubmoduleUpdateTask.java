package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Updates the submodules of repositories.
 */
public final class SubmoduleUpdateTask extends RepositoryTask {

  /**
   * Updates the submodules of a repository.
   *
   * @param repository             a repository where we will enumerate the submodules
   * @param repoFactory            factory for opening repositories
   * @param submodulesToFilterWith submodules to update (<tt>null</tt> means all)
   * @param recursive              whether to recursively update the submodules of the submodules
   * @param updateMode             how to fetch the submodules
   * @param session                provides the progress to report into
   * @param notifier               notified about changed submodules
   * @param options                other options
   * @param settings               Git/SSH settings
   * @param monitor                receives status texts
   * @param cancellationSource     for monitoring cancellation
   * @throws GitException thrown by Git
   */
  public static void updateAll(@NotNull RepositoryRef repository, 
      @NotNull RepositoryFactory repoFactory,
      @Nullable Collection<RepoPath> submodulesToFilterWith, 
      boolean recursive, 
      SubmoduleFetchType updateMode,
      @NotNull TaskSession session, 
      @NotNull ChangeNotifier notifier, 
      @NotNull InitOptions options, 
      @NotNull AuthSettings settings, 
      @NotNull TaskMonitor monitor,
      @NotNull CancelState cancellationSource
  ) throws GitException {
    // New submodules are always initialized here; modified submodules are skipped, and not all
    // branches are fetched.
    final SubmoduleUpdater updater;
    updater = SubmoduleUpdater.createUpdater(repository, true, repoFactory, options, settings);
    updater.updateSubmodules(submodulesToFilterWith, recursive, false, updateMode, true, notifier, session.getProgressLog(), monitor, cancellationSource);
  }

  private final InitOptions options;
  private final AuthSettings settings;

  /**
   * Creates a new {@link SubmoduleUpdateTask}.
   *
   * @param handles    entries passed to the base task
   * @param options    other options
   * @param settings   Git/SSH settings
   */
  public SubmoduleUpdateTask(@NotNull Collection<? extends RepositoryRef> handles, @NotNull InitOptions options,
      @NotNull AuthSettings settings) {
    super(handles);

    this.options = options;
    this.settings = settings;
  }

  @Nullable
  @Override
  protected TaskResult processRepository(List<RepoPath> submodules, RepositoryHandle handle,
      TaskSession session, TaskNotifier notifier, TaskMonitor monitor,
      CancelState cancellationSource
  ) throws GitException {
    // The repositories passed in act as the submodule filter. The update is recursive and always
    // fetches, if the repository settings allow it.
    updateAll(handle.getRepository(), 
        RepositoryFactory.of(handle), submodules, 
        true, SubmoduleFetchType.always, 
        session, notifier, options, settings, monitor, cancellationSource);

    // No result is reported for the repository.
    return null;
  }

}
