package norterex;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A step's access to its repository: its git, its layout (the git directory) and its working tree.
 */
public final class GitSession {
	private final RepositoryHandle handle;
	private final GitCommands git;

	/**
	 * @param git the git to run, {@code null} for the repository's own
	 */
	public GitSession(@NotNull RepositoryHandle handle, @Nullable GitCommands git) {
		this.handle = handle;
		this.git = git != null ? git : handle.getGitExecutable();
	}

	public RepositoryHandle getHandle() {
		return handle;
	}

	public GitRepository getRepository() {
		return handle.getGitRepository();
	}

	public GitSession getLayout() {
		return this;
	}

	public GitSession getWorkingTree() {
		return this;
	}

	public File getGitDir() throws GitException {
		return handle.getState().getGitDir();
	}

	/**
	 * Re-reads HEAD and the index's file stats, e.g. after a rebase.
	 */
	public void refresh(@NotNull Merger merger) throws GitException {
		new RepositoryRefresher(this).run();
	}

	/**
	 * Whether a rebase is in progress (e.g. stopped at a conflict).
	 */
	public boolean isRebasing() throws GitException {
		return handle.getState().isRebasing();
	}

	/**
	 * Runs git; returns what it printed.
	 */
	public String git(Map<String, String> env, List<String> args) throws GitException {
		return git.output(env, args);
	}
}
