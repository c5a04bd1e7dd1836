package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the {@code git} program in a folder; also the fetch, checkout, merge and branch commands of a
 * repository.
 */
public class GitCommands {

	private final File dir;

	/**
	 * @param dir the folder git runs in, {@code null} for the current one
	 */
	public GitCommands(@Nullable File dir) {
		this.dir = dir;
	}

	/**
	 * Returns git's standard output.
	 */
	public String run(String... args) throws GitException {
		return exec(Map.of(), Arrays.asList(args), false);
	}

	/**
	 * Returns what git printed on both its outputs, as a user reads it.
	 */
	public String output(Map<String, String> env, List<String> args) throws GitException {
		return exec(env, args, true);
	}

	/**
	 * Returns git's trimmed standard output, or {@code null} when git exits with an error (e.g. an unset
	 * key or a missing object).
	 */
	@Nullable
	public String query(String... args) {
		try {
			return run(args).strip();
		} catch (GitException e) {
			return null;
		}
	}

	/**
	 * Returns the version of git, e.g. "2.39.5".
	 */
	public String getVersion() throws GitException {
		return run("--version").replace("git version", "").strip();
	}

	public void fetch(@NotNull RemoteEntry remote, @Nullable String refspec, boolean prune, FetchMode mode, boolean force,
		int depth, ProgressLog progress, TaskMonitor monitor) throws GitException
	{
		monitor.setText("Fetching " + remote.name());
		final List<String> args = new ArrayList<>(List.of("fetch", remote.name()));
		if (prune) {
			args.add("--prune");
		}
		if (force) {
			args.add("--force");
		}
		if (depth > 0) {
			args.add("--depth=" + depth);
		}
		if (mode == FetchMode.ALL) {
			args.add("+refs/heads/*:refs/remotes/" + remote.name() + "/*");
		}
		if (refspec != null) {
			args.add(refspec);
		}
		progress.append(output(Map.of(), args));
	}

	public void checkout(@NotNull GitRevision revision, @Nullable String newBranch, boolean force, boolean detach,
		boolean merge, ProgressLog progress, TaskMonitor monitor) throws GitException
	{
		monitor.setText("Checking out " + revision);
		final List<String> args = new ArrayList<>(List.of("checkout", "-q"));
		if (force) {
			args.add("--force");
		}
		if (detach) {
			args.add("--detach");
		}
		if (merge) {
			args.add("--merge");
		}
		if (newBranch != null) {
			args.addAll(List.of("-b", newBranch));
		}
		args.add(switchable(revision));
		progress.append(output(Map.of(), args));
	}

	/**
	 * Fast-forwards the current branch to {@code branch}.
	 */
	public void merge(@NotNull BranchRef branch, ProgressLog progress) throws GitException {
		progress.append(output(Map.of(), List.of("merge", "--ff-only", branch.toString())));
	}

	public void resetBranch(@NotNull BranchRef branch, @NotNull CommitId commit, @Nullable String message,
		ProgressLog progress) throws GitException
	{
		run("update-ref", "-m", message != null ? message : "reset: moving to " + commit, branch.toString(), commit.toString());
		progress.append("Branch " + branch.getName() + " now at " + CommitIdFormat.toShortString(commit));
	}

	/**
	 * A local branch by its short name, so that git switches to it; anything else as it is.
	 */
	static String switchable(@NotNull GitRevision revision) {
		return revision instanceof GitRef ref && ref.isBranch() ? ref.getName() : revision.toString();
	}

	private String exec(Map<String, String> env, List<String> args, boolean both) throws GitException {
		final List<String> command = new ArrayList<>(List.of("git"));
		command.addAll(args);
		final ProcessBuilder builder = new ProcessBuilder(command).directory(dir);
		builder.environment().putAll(env);
		try {
			final Process process = builder.start();
			process.getOutputStream().close();
			final CompletableFuture<String> errors = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
			final String out = read(process.getInputStream());
			final String err = errors.join();
			final String all = (err + out).replaceAll("[^\r\n]*\r(?!\n)", "").replace("\u001b[K", "").strip();
			if (process.waitFor() != 0) {
				throw new GitCommandException(all.isEmpty() ? "git " + String.join(" ", args) + " failed" : all);
			}
			return both ? all : out;
		} catch (IOException | UncheckedIOException e) {
			throw new GitException("git " + args.getFirst() + ": " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new CancelledException();
		}
	}

	private static String read(InputStream in) {
		try (in) {
			return new String(in.readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
