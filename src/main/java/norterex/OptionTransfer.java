package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Hands stored options on to a newly initialized submodule's settings.
 */
public final class OptionTransfer {
  /**
   * Whether there are options, and the source's settings hand them on (SUBMODULE_OPTIONS).
   */
  public static boolean isApplicable(@NotNull RepositorySettings source, @NotNull Map<RepositorySettingKey, Boolean> stored) {
    return !stored.isEmpty() && source.getBoolean(RepositorySettingKey.SUBMODULE_OPTIONS);
  }

  public static void apply(@NotNull RepositorySettings target, @NotNull Map<RepositorySettingKey, Boolean> stored) {
    target.values.putAll(stored);
  }
}
