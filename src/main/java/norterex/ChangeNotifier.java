package norterex;

/**
 * Told which repositories a task changed.
 */
public interface ChangeNotifier {
  /**
   * Tells no one.
   */
  ChangeNotifier NONE = (location, kind, recursive) -> { };

  void notifyChanged(RepositoryLocation location, ChangeKind kind, boolean recursive);
}
