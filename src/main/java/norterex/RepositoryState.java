package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository's HEAD, branches, objects and status, each read from git when asked.
 */
public class RepositoryState {
	final GitCommands git;

	RepositoryState(@NotNull GitCommands git) {
		this.git = git;
	}

	/**
	 * HEAD's commit, {@code null} before the first commit.
	 */
	@Nullable
	public CommitId getHeadId() {
		return findCommit("HEAD");
	}

	@Nullable
	public CommitId getHeadCommit() throws GitException {
		return getHeadId();
	}

	/**
	 * The current branch, {@code null} when HEAD is detached.
	 */
	@Nullable
	public BranchRef getCurrentBranch() throws GitException {
		final String name = git.query("symbolic-ref", "-q", "HEAD");
		return name != null ? new BranchRef(name) : null;
	}

	@Nullable
	public CommitId findBranchCommit(@NotNull BranchRef branch) {
		return findCommit(branch.toString());
	}

	/**
	 * The commit {@code revision} names, or {@code null}.
	 */
	@Nullable
	public CommitId findCommit(@NotNull String revision) {
		final String sha = git.query("rev-parse", "-q", "--verify", revision + "^{commit}");
		return sha != null ? new CommitId(sha) : null;
	}

	@NotNull
	public CommitId getBranchCommit(@NotNull BranchRef branch) throws GitException {
		return new CommitId(git.run("rev-parse", "--verify", branch + "^{commit}").strip());
	}

	public boolean containsCommit(@NotNull CommitId commit) {
		return git.query("cat-file", "-e", commit + "^{commit}") != null;
	}

	/**
	 * The commit that HEAD registers for the submodule at {@code path}, or {@code null}.
	 */
	@Nullable
	public CommitId getSubmoduleCommit(@NotNull RepoPath path) {
		final String entry = git.query("ls-tree", "HEAD", "--", path.toString());
		return entry != null && entry.startsWith("160000 commit ") ? new CommitId(entry.split("\\s+")[2]) : null;
	}

	public GitConfiguration getConfig() {
		return new GitConfiguration(git);
	}

	/**
	 * The entries of {@code git status --porcelain=v2 -z}.
	 */
	public List<String> getEntries() throws GitException {
		return List.of(git.run("status", "--porcelain=v2", "-z").split("\0"));
	}

	public File getGitDir() throws GitException {
		return new File(git.run("rev-parse", "--absolute-git-dir").strip());
	}

	/**
	 * Whether a rebase is in progress (e.g. stopped at a conflict).
	 */
	public boolean isRebasing() throws GitException {
		final File gitDir = getGitDir();
		return new File(gitDir, "rebase-merge").isDirectory() || new File(gitDir, "rebase-apply").isDirectory();
	}
}
