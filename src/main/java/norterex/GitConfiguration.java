package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * git's configuration as a repository (or, outside one, the user) sees it; where git keeps the
 * credentials it authenticates with.
 */
public final class GitConfiguration implements AuthSettings {
	private final GitCommands git;

	GitConfiguration(@NotNull GitCommands git) {
		this.git = git;
	}

	public GitCommands getGitExecutable() {
		return git;
	}

	public boolean getBoolean(@NotNull String section, @NotNull String key, boolean def) {
		final String value = git.query("config", "--type=bool", "--get", section + "." + key);
		return value != null ? Boolean.parseBoolean(value) : def;
	}

	@Nullable
	public String get(@NotNull String key) {
		return git.query("config", "--get", key);
	}

	public void set(@NotNull String key, @Nullable String value) throws GitException {
		if (value != null) {
			git.run("config", key, value);
		} else if (get(key) != null) {
			git.run("config", "--unset", key);
		}
	}
}
