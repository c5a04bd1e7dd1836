/*
 * Lists a repository's submodules by reading the submodule.* keys through git config twice, once
 * from .gitmodules and once from the local config, and joining the two by submodule name. read
 * turns git's output into a map from name to key to value. parse keeps each name whose .gitmodules
 * entry has a path, prefers the local update mode over the .gitmodules one, and leaves the
 * modified state null.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the submodules from .gitmodules and the repository's .git/config.
 */
public final class SubmoduleConfigParser {

  public static List<SubmoduleInfo> parse(@NotNull RepositoryState state) {
    final Map<String, Map<String, String>> modules = read(state, "--file", ".gitmodules");
    final Map<String, Map<String, String>> config = read(state, "--local");
    final List<SubmoduleInfo> result = new ArrayList<>();
    modules.forEach((name, module) -> {
      final Map<String, String> local = config.getOrDefault(name, Map.of());
      // A missing active key counts as enabled, and an entry only in the local config is never
      // listed.
      if (module.containsKey("path")) {
        result.add(new SubmoduleInfo(new RepoPath(module.get("path")),
            local.getOrDefault("update", module.get("update")),
            local.containsKey("url"),
            !"false".equals(local.get("active")),
            null));
      }
    });
    return result;
  }

  /**
   * submodule.&lt;name&gt;.&lt;key&gt; values by name, then key.
   */
  private static Map<String, Map<String, String>> read(RepositoryState state, String... source) {
    final List<String> args = new ArrayList<>(List.of("config"));
    args.addAll(List.of(source));
    args.addAll(List.of("-z", "--get-regexp", "^submodule\\."));
    final String records = state.git.query(args.toArray(String[]::new));
    final Map<String, Map<String, String>> result = new LinkedHashMap<>();
    // With -z, git ends each record with NUL and puts a newline between key and value, so values
    // may hold spaces; empty or null output yields no records.
    for (final String record : records != null && !records.isEmpty() ? records.split("\0") : new String[0]) {
      final String[] nameValue = record.split("\n", 2);
      // The name runs from after 'submodule.' to the last dot, so submodule.other lib.update gives
      // name 'other lib' and key update.
      final String name = nameValue[0].substring("submodule.".length(), nameValue[0].lastIndexOf('.'));
      result.computeIfAbsent(name, n -> new LinkedHashMap<>())
          .put(nameValue[0].substring(nameValue[0].lastIndexOf('.') + 1), nameValue.length > 1 ? nameValue[1] : "");
    }
    return result;
  }
}
