package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A local branch (refs/heads/…) or a remote one (refs/remotes/…).
 */
public class BranchRef extends GitRef {
	public BranchRef(@NotNull String fullName) {
		super(fullName);
	}
}
