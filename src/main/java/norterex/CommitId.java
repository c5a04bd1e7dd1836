package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit's full SHA.
 */
public record CommitId(@NotNull String sha) {
	@Override
	public String toString() {
		return sha;
	}
}
