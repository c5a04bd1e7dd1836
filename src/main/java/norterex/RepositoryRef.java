/*
 * Identifies a repository by its root folder, made absolute and normalized once, so that equals,
 * hashCode and toString all use that one path.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A repository by its root folder.
 */
public class RepositoryRef {
  private final File root;

  public RepositoryRef(@NotNull File root) {
    // "a/./b/../c" and "a/c" thus become equal; symbolic links are left unresolved.
    this.root = root.getAbsoluteFile().toPath().normalize().toFile();
  }

  public File getRootDirectory() {
    return root;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RepositoryRef other && root.equals(other.root);
  }

  @Override
  public int hashCode() {
    return root.hashCode();
  }

  @Override
  public String toString() {
    return root.getPath();
  }
}
