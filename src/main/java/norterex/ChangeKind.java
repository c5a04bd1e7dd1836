package norterex;

public enum ChangeKind {
  /** The repository as a whole: its refs, HEAD and working tree. */
  REPOSITORY
}
