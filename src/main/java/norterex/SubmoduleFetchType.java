package norterex;

/**
 * Enumerates the fetch behavior of the submodule update. Compared only by equality; off suppresses both
 * fetching and checkout of existing submodules.
 */
public enum SubmoduleFetchType {
  /**
   * Fetches no submodule.
   */
  off,

  /**
   * Fetches the submodule, if the registered commit is not present.
   */
  on,

  /**
   * Always fetches the submodule.
   */
  always
}
