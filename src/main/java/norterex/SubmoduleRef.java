package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * The repository of a submodule: its folder in the parent's working tree.
 */
public final class SubmoduleRef extends RepositoryRef {
  final RepositoryRef parent;
  final RepoPath path;

  private SubmoduleRef(@NotNull RepositoryRef parent, @NotNull RepoPath path) {
    super(new File(parent.getRootDirectory(), path.toString()));
    this.parent = parent;
    this.path = path;
  }

  public static SubmoduleRef create(@NotNull RepositoryRef parent, @NotNull RepoPath path) {
    return new SubmoduleRef(parent, path);
  }
}
