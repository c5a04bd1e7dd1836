/*
 * Groups the given repositories by the repository to open, then opens, processes and closes each
 * one in first-seen order. Any result message is appended to the session's progress log.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task over repositories. A {@link SubmoduleRef} given stands for "this submodule of its parent": the
 * parent is processed with its given submodules as the filter; a repository given whole has none.
 */
public abstract class RepositoryTask {
  private final Collection<? extends RepositoryRef> repositories;

  protected RepositoryTask(@NotNull Collection<? extends RepositoryRef> repositories) {
    this.repositories = repositories;
  }

  @Nullable
  protected abstract TaskResult processRepository(List<RepoPath> submodules, RepositoryHandle handle, TaskSession session,
      TaskNotifier notifier, TaskMonitor monitor, CancelState cancellationSource) throws GitException;

  public void run(@NotNull RepositoryFactory factory, @NotNull TaskSession session, @NotNull TaskNotifier notifier,
      @NotNull TaskMonitor monitor, @NotNull CancelState cancellationSource) throws GitException {
    // LinkedHashMap keeps the order in which repositories first appear.
    final Map<RepositoryRef, List<RepoPath>> filters = new LinkedHashMap<>();
    for (final RepositoryRef repository : repositories) {
      if (repository instanceof SubmoduleRef submodule) {
        // Submodules of the same parent share one list, e.g. parent P with submodules a and b
        // gives P -> [a, b].
        filters.computeIfAbsent(submodule.parent, parent -> new ArrayList<>()).add(submodule.path);
      } else {
        // null marks the repository as processed whole, with no submodule filter.
        filters.put(repository, null);
      }
    }
    for (final Map.Entry<RepositoryRef, List<RepoPath>> entry : filters.entrySet()) {
      final RepositoryHandle handle = factory.open(entry.getKey());
      try {
        final TaskResult result = processRepository(entry.getValue(), handle, session, notifier, monitor, cancellationSource);
        if (result != null) {
          session.getProgressLog().append(result.message());
        }
      } finally {
        // finally closes the handle even when processing throws, dropping what it cached.
        factory.close(handle);
      }
    }
  }
}
