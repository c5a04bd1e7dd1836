package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/**
 * The start: runs one command in the repository of the current folder. The console is the program's
 * side: it shows git's output, messages and todos, and reads the user's answers.
 */
public final class Main implements OutputGenerator, ProgressLog, TaskSession, TaskNotifier, TaskMonitor, CancelState,
	TodoEditor, DialogContext, StepHandler, RebaseUi, RebaseResultHandler, StepListener
{
	/**
	 * run prints this with exit code 2 whenever command returns null: no arguments, an unknown
	 * command, or a wrong count of parameters.
	 */
	static final String USAGE = """
		usage: java -jar norterex.jar COMMAND ...   (in a repository's folder)
		  rebase-onto REV [--select]                      rebase the current branch onto REV
		  rebase-from BRANCH COMMIT REV                   rebase BRANCH's commits from COMMIT on onto REV
		  rebase-interactive COMMIT                       edit the todo from COMMIT to HEAD
		  rebase-file COMMIT [--autosquash] [--update-refs]  rebase from COMMIT with git's todo
		  rebase-interactive-onto REV                     edit the todo of the commits not in REV
		  submodules                                      list the submodules
		  submodule-update [--fetch] [PATH...]            update (and initialize) submodules
		  checkout REV                                    check REV out, then update the submodules""";

	/**
	 * One buffered reader serves every prompt, so lines typed ahead for a later question stay
	 * buffered for it.
	 */
	private final BufferedReader in;
	private final PrintStream out;
	/**
	 * The same factory opens the handle and supplies the configuration and repositories for the
	 * submodule commands.
	 */
	private final RepositoryFactory factory = new RepositoryFactory();
	private final RepositoryHandle handle;

	public Main(File dir, InputStream in, PrintStream out) {
		this.in = new BufferedReader(new InputStreamReader(in));
		this.out = out;
		this.handle = factory.open(new RepositoryRef(dir));
	}

	public static void main(String[] args) {
		// The log's messages, one line each, after the console's output.
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%n");
		// Outside a repository the query gives null; the empty path's absolute file is then the
		// current folder.
		final String root = new GitCommands(null).query("rev-parse", "--show-toplevel");
		System.exit(new Main(new File(root != null ? root : "").getAbsoluteFile(), System.in, System.out).run(args));
	}

	/**
	 * Returns the exit code: 0 done, 1 failed or stopped, 2 usage.
	 */
	public int run(String... args) {
		try {
			// Arguments starting with -- are options wherever they appear, and the rest keep their
			// order as the command and its parameters; e.g. "rebase-onto --select main" gives
			// params [rebase-onto, main] and options [--select].
			final Boolean done = command(Stream.of(args).filter(arg -> !arg.startsWith("--")).toList(),
				Stream.of(args).filter(arg -> arg.startsWith("--")).toList());
			if (done == null) {
				out.println(USAGE);
				return 2;
			}
			return done ? 0 : 1;
		} catch (GitException e) {
			out.println(e.getMessage());
			return 1;
		}
	}

	@Nullable
	private Boolean command(List<String> params, List<String> options) throws GitException {
		// With no command at all, the usage is printed.
		if (params.isEmpty()) {
			return null;
		}
		final GitCommands git = handle.getGitExecutable();
		final GitCommand command = new GitCommand(params.getFirst());
		// The count leaves out the command name, so "rebase-from dev abc123 main" gives 3.
		final int count = params.size() - 1;
		// A wrong count also gives null here and falls through to the second switch, where every
		// rebase name lands on default and returns null, so the usage is printed.
		final StepAction step = switch (params.getFirst()) {
			case "rebase-onto" -> count != 1 ? null
				: RebaseOnto.createOnto(revision(params.get(1)), options.contains("--select"), handle, git, command, this, this);
			case "rebase-from" -> count != 3 ? null
				: RebaseOnto.createFromCommit(revision(params.get(3)), handle, ref(params.get(1)), commit(params.get(2)), git, command,
					this, this);
			case "rebase-interactive" -> count != 1 ? null
				: RebaseInteractiveBase.createDefault(handle, commit(params.get(1)), git, command, this, this);
			case "rebase-file" -> count != 1 ? null
				: RebaseInteractiveBase.createWithFile(handle, commit(params.get(1)), options.contains("--autosquash"),
					options.contains("--update-refs"), git, command, this);
			case "rebase-interactive-onto" -> count != 1 ? null
				: RebaseInteractiveBase.createFromOnto(revision(params.get(1)), handle, this, git, command, this);
			default -> null;
		};
		if (step != null) {
			// Main itself is passed for each of the step's callbacks; false becomes exit code 1.
			final boolean done = step.run(this, this, this);
			if (!done) {
				out.println("The step stopped; nothing more was done.");
			}
			return done;
		}

		final RepositoryRef repository = handle.getRepository();
		// This is reached by every command that built no step, including rebase commands with a
		// wrong count. The running git's version is loaded along with the root folder.
		final RepositorySettings settings = RepositorySettings.load(repository.getRootDirectory(), git.getVersion());
		switch (params.getFirst()) {
			case "submodules" -> {
				if (count != 0) {
					return null;
				}
				SubmoduleUpdater.collectSubmodules(repository, factory, false, null, this).forEach((path, initialized) ->
					out.println(path.getDisplayString() + (initialized ? ": initialized" : ": not initialized")));
				return true;
			}
			case "submodule-update" -> {
				// This check runs before any path is read; a turned-off update exits with 1.
				if (!SubmoduleUpdater.supportsSubmoduleUpdate(settings)) {
					out.println("Submodule update is turned off for this repository (norterex.submoduleUpdate, norterex.submoduleInit).");
					return false;
				}
				// Every parameter after the command is a submodule path; when there are none, the
				// whole repository is meant.
				final List<RepoPath> paths = params.stream().skip(1).map(RepoPath::new).toList();
				// With --fetch, a task runs over the repository itself, or over one submodule ref
				// per given path; without it, no paths are passed to the updater as null rather
				// than as an empty list.
				if (options.contains("--fetch")) {
					new SubmoduleUpdateTask(paths.isEmpty() ? List.of(repository)
						: paths.stream().map(path -> SubmoduleRef.create(repository, path)).toList(),
						new InitOptions(settings), factory.getConfiguration()).run(factory, this, this, this, this);
				} else {
					SubmoduleUpdater.updateSubmodules(paths.isEmpty() ? null : paths, new InitOptions(settings),
						factory.getConfiguration(), handle, this, this, this, this);
				}
				return true;
			}
			case "checkout" -> {
				if (count != 1) {
					return null;
				}
				// The checkout runs inside the hook handed to the submodule updater, with fetching
				// on. The revision is resolved only when the updater calls process, and the
				// earlier count check makes params.get(1) exist.
				SubmoduleUpdater.updateWithHandler(new SubmoduleUpdateHook() {
					@Override
					public boolean process(RepositoryHandle handle, TaskSession session, ChangeNotifier notifier, TaskMonitor monitor,
						CancelState cancellationSource) throws GitException
					{
						// A local branch is passed to git by its short name so that git switches
						// to the branch; a commit id or a remote branch's full name leaves HEAD
						// detached.
						handle.getCheckoutCommand().checkout(revision(params.get(1)), null, false, false, false, session.getProgressLog(), monitor);
						// Only the repository root is reported, not recursively, with the whole
						// repository as the kind of change.
						notifier.notifyChanged(new RepositoryLocation(handle.getRepository(), RepoPath.ROOT), ChangeKind.REPOSITORY, false);
						return true;
					}
				}, SubmoduleFetchType.on, handle, new InitOptions(settings), factory.getConfiguration(), this, this, this, this);
				return true;
			}
			default -> {
				return null;
			}
		}
	}

	/**
	 * HEAD, a ref by its name, or a commit.
	 */
	private GitRevision revision(String rev) throws GitException {
		// HEAD is handled first, because rev-parse --symbolic-full-name prints HEAD for it, which
		// lacks the refs/ prefix and would turn it into a plain commit.
		if (rev.equals("HEAD")) {
			return GitRef.HEAD;
		}
		final String name = handle.getGitExecutable().query("rev-parse", "--symbolic-full-name", rev);
		// E.g. "main" gives refs/heads/main and so a BranchRef, and "v1.0" gives refs/tags/v1.0, a
		// plain GitRef. A commit id gives no refs/ name, so commit resolves it to its full id or
		// throws "Unknown revision".
		return name != null && name.startsWith("refs/") ? GitRef.of(name) : new CommitRevision(commit(rev));
	}

	private GitRef ref(String rev) throws GitException {
		// Only a local branch or HEAD passes; e.g. origin/main resolves to
		// refs/remotes/origin/main, a BranchRef whose isBranch is false, so it is rejected.
		if (revision(rev) instanceof GitRef ref && (ref.isBranch() || ref.equals(GitRef.HEAD))) {
			return ref;
		}
		throw new GitException(rev + " is not a local branch");
	}

	private CommitId commit(String rev) throws GitException {
		final CommitId id = handle.getState().findCommit(rev);
		if (id == null) {
			throw new GitException("Unknown revision: " + rev);
		}
		return id;
	}

	/**
	 * At the end of input this returns null: edit then stops reading, confirm answers no, and
	 * askContinue aborts.
	 */
	@Nullable
	private String readLine() {
		try {
			return in.readLine();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void append(String text) {
		// Blank output, e.g. from a quiet checkout, prints nothing.
		if (!text.isBlank()) {
			out.println(text);
		}
	}

	@Override
	public ProgressLog getProgressLog() {
		return this;
	}

	@Override
	public void setText(@Nullable String text) {
		// A null text prints nothing; any other text is marked with "> " to set it apart from
		// git's output.
		if (text != null) {
			out.println("> " + text);
		}
	}

	@Override
	public void notifyChanged(RepositoryLocation location, ChangeKind kind, boolean recursive) {
		// Only the repository is printed; the kind and the recursive flag are not shown.
		out.println("Changed: " + location.repository());
	}

	@Override
	public boolean isCancelled() {
		// Cancellation is the thread's interrupt flag, which GitCommands sets again when an
		// interrupted wait ends with CancelledException.
		return Thread.currentThread().isInterrupted();
	}

	@Override
	public void apply(String step, GitSession session) {
		out.println("Starting " + step + " in " + session.getHandle().getRootDirectory());
	}

	/**
	 * Prints the todo, then reads the new one up to a line ".": "." alone keeps it, "cancel" cancels.
	 */
	@Override
	@Nullable
	public String edit(String todo) {
		out.println(todo.strip());
		out.println("Type the new todo and end it with a line '.'; '.' alone keeps it, 'cancel' cancels.");
		final List<String> lines = new ArrayList<>();
		for (String line = readLine(); line != null && !line.equals("."); line = readLine()) {
			if (lines.isEmpty() && line.equals("cancel")) {
				return null;
			}
			lines.add(line);
		}
		return lines.isEmpty() ? todo : String.join("\n", lines) + "\n";
	}

	@Override
	public boolean confirm(ConfirmDialogSpec spec) {
		out.println((spec.warning() ? "Warning: " : "") + spec.title() + ": " + spec.message());
		out.println(spec.detail());
		out.println(spec.button() + "? [y/N]");
		final String answer = readLine();
		// Only an answer that starts with y after stripping, in either case, goes on: "yes" and "
		// Y" do, while an empty line or the end of input does not.
		return answer != null && answer.strip().toLowerCase().startsWith("y");
	}

	@Override
	public void show(MessageDialogSpec spec) {
		out.println((spec.warning() ? "Warning: " : "") + spec.title() + ": " + spec.message());
		out.println(spec.detail());
		out.println(spec.buttons());
	}

	@Override
	public boolean askContinue(String message) {
		out.println(message);
		// Any other answer asks again; on abort, InteractiveRebaseHandler runs git rebase --abort.
		while (true) {
			out.println("The rebase stopped. Resolve any conflicts and 'git add' them, then type 'continue', or 'abort'.");
			final String answer = readLine();
			if (answer == null || answer.strip().equals("abort")) {
				return false;
			}
			if (answer.strip().equals("continue")) {
				return true;
			}
		}
	}

	@Override
	public void handle(RepositoryHandle repository, List<GitRef> updatedRefs) {
		// Refs are listed by short name, e.g. "Updated refs: main, feature"; an empty list prints
		// the label alone.
		out.println("Updated refs: " + String.join(", ", updatedRefs.stream().map(GitRef::getName).toList()));
	}
}
