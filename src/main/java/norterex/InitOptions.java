package norterex;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * How new submodules are initialized: the settings they are given, those set in the parent's settings.
 */
public final class InitOptions {
  private final Map<RepositorySettingKey, Boolean> storedOptions;

  public InitOptions(@NotNull RepositorySettings parent) {
    storedOptions = new EnumMap<>(parent.values);
  }

  public Map<RepositorySettingKey, Boolean> getStoredOptions() {
    return storedOptions;
  }
}
