package norterex;

public enum FetchMode {
  /** Every branch of the remote. */
  ALL,
  /** What the remote's configured refspec fetches. */
  DEFAULT
}
