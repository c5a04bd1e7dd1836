package norterex;

/**
 * A per-repository setting, kept in the repository's git config as norterex.&lt;key&gt;.
 */
public enum RepositorySettingKey {
  /** Whether the submodules of the repository are updated. */
  SUBMODULE_UPDATE("submoduleUpdate", true),
  /** Whether new submodules are initialized. */
  SUBMODULE_INIT("submoduleInit", true),
  /** Whether the stored options are handed on to a newly initialized submodule. */
  SUBMODULE_OPTIONS("submoduleOptions", true),
  /** Whether a submodule update may fetch although the registered commit is present. */
  SUBMODULE_FETCH_ALWAYS("submoduleFetchAlways", true),
  /** Whether a fetch prunes remote branches that are gone. */
  FETCH_OPTION("fetchPrune", false);

  final String key;
  final boolean def;

  RepositorySettingKey(String key, boolean def) {
    this.key = key;
    this.def = def;
  }
}
