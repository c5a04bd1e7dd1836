/*
 * Loads each RepositorySettingKey from the repository's git config once, at construction, and
 * keeps only the keys that are set. getBoolean falls back to the key's default for unset keys.
 * save writes back only the set keys, so defaults never reach the config.
 */
package norterex;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A repository's settings ({@link RepositorySettingKey}): those set in its git config, else their defaults.
 */
public final class RepositorySettings {
  private static final AppLogger log = AppLoggers.getLogger("norterex.settings");

  private final GitConfiguration config;
  /**
   * The settings that are set, not defaulted.
   */
  final Map<RepositorySettingKey, Boolean> values = new EnumMap<>(RepositorySettingKey.class);

  private RepositorySettings(GitConfiguration config) {
    this.config = config;
    for (final RepositorySettingKey key : RepositorySettingKey.values()) {
      // --type=bool makes git print true or false for any boolean spelling, such as yes or 1; a
      // null answer is taken as unset.
      final String value = config.getGitExecutable().query("config", "--type=bool", "--get", "norterex." + key.key);
      if (value != null) {
        values.put(key, value.equals("true"));
      }
    }
  }

  public static RepositorySettings load(@NotNull File root, @NotNull String gitVersion) {
    // gitVersion is only logged.
    log.debug("Settings of " + root + " (git " + gitVersion + ")");
    return load(root, new GitConfiguration(new GitCommands(root)));
  }

  /**
   * @param config the config of the repository at {@code root}
   */
  public static RepositorySettings load(@NotNull File root, @NotNull GitConfiguration config) {
    return new RepositorySettings(config);
  }

  public boolean getBoolean(@NotNull RepositorySettingKey key) {
    return values.getOrDefault(key, key.def);
  }

  public void save() throws GitException {
    // Keys put into values from outside, for example by OptionTransfer.apply, are saved too.
    for (final Map.Entry<RepositorySettingKey, Boolean> entry : values.entrySet()) {
      config.set("norterex." + entry.getKey().key, entry.getValue().toString());
    }
  }
}
