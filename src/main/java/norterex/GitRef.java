package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A ref by its full name, e.g. refs/heads/main, or HEAD.
 */
public class GitRef extends GitRevision {
	public static final GitRef HEAD = new GitRef("HEAD");

	public GitRef(@NotNull String fullName) {
		super(fullName);
	}

	/**
	 * Returns a {@link BranchRef} for a local or remote branch.
	 */
	public static GitRef of(@NotNull String fullName) {
		return fullName.startsWith("refs/heads/") || fullName.startsWith("refs/remotes/") ? new BranchRef(fullName)
			: new GitRef(fullName);
	}

	/**
	 * The short name: main, origin/main, v1.0.
	 */
	public String getName() {
		return toString().replaceFirst("^refs/(heads|remotes|tags)/", "");
	}

	/**
	 * Whether this is a local branch.
	 */
	public boolean isBranch() {
		return toString().startsWith("refs/heads/");
	}
}
