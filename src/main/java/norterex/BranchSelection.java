package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branch the program shows, kept in the repository's config as norterex.branchSelection; none
 * means the current branch.
 */
public final class BranchSelection {
	static final String KEY = "norterex.branchSelection";

	private final GitConfiguration config;
	@Nullable
	private GitRef branch;

	private BranchSelection(GitConfiguration config) {
		this.config = config;
	}

	public static BranchSelection of(@NotNull GitRepository repository) {
		return new BranchSelection(repository.getConfig());
	}

	public void setBranch(@Nullable GitRef branch) {
		this.branch = branch;
	}

	public void save() throws GitException {
		config.set(KEY, branch != null ? branch.toString() : null);
	}
}
