package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs {@code git rebase -i}. With a {@link TodoEditor}, git's todo is handed to it: git stops at a
 * {@code break} put first, the todo file is replaced by the edited one and the rebase continues.
 */
public final class InteractiveRebaseRunner {
	private final GitSession session;
	@Nullable
	private final TodoEditor editor;
	@Nullable
	private final CommitId onto;
	private final boolean keepCommits;
	private boolean aborted;
	private boolean atBreak;

	private InteractiveRebaseRunner(GitSession session, @Nullable TodoEditor editor, @Nullable CommitId onto, boolean keepCommits) {
		this.session = session;
		this.editor = editor;
		this.onto = onto;
		this.keepCommits = keepCommits;
	}

	public static InteractiveRebaseRunner create(@NotNull GitSession session, @NotNull TodoEditor editor,
		@NotNull StepParameters params, @NotNull DialogContext context)
	{
		return new InteractiveRebaseRunner(session, editor, null, false);
	}

	/**
	 * A rebase of the commits from {@code onto} on, with git's todo as it is written.
	 *
	 * @param keepCommits whether the branches on the rewritten commits keep them (git's --update-refs)
	 */
	public static InteractiveRebaseRunner createForCommit(@NotNull CommitId onto, boolean keepCommits,
		@NotNull GitSession session, @NotNull StepParameters params)
	{
		return new InteractiveRebaseRunner(session, null, onto, keepCommits);
	}

	/**
	 * @param newBase     the commit to rebase on, {@code null} to rewrite from the root commit
	 * @param reorderable whether fixup! and squash! commits are moved (autosquash); {@code null}: git's config
	 * @param updateRefs  whether the branches on rewritten commits follow them
	 */
	public void run(@Nullable GitRevision newBase, @Nullable Boolean reorderable, boolean updateRefs,
		@NotNull OutputGenerator generator, @NotNull Merger merger, @NotNull GitSession session) throws GitException
	{
		final List<String> args = new ArrayList<>(List.of("rebase", "-i"));
		if (reorderable != null) {
			args.add(reorderable ? "--autosquash" : "--no-autosquash");
		}
		if (updateRefs || keepCommits) {
			args.add("--update-refs");
		}
		args.add(newBase != null ? newBase.toString() : "--root");
		if (onto != null) {
			generator.append("Rebasing the commits from " + CommitIdFormat.toShortString(onto) + " on");
		}
		if (editor == null) {
			merger.run(session, Map.of("GIT_SEQUENCE_EDITOR", "true", "GIT_EDITOR", "true"), args);
			checkStopped();
			return;
		}

		session.git(Map.of("GIT_SEQUENCE_EDITOR", "sed -i 1ibreak"), args);
		atBreak = true;
		final Path todo = session.getGitDir().toPath().resolve("rebase-merge/git-rebase-todo");
		try {
			final String edited = editor.edit(Files.readString(todo));
			// As git's own todo says: removing every line aborts the rebase.
			if (edited == null || edited.lines().allMatch(line -> line.isBlank() || line.startsWith("#"))) {
				aborted = true;
				throw new GitCancelledException();
			}
			Files.writeString(todo, edited);
		} catch (IOException e) {
			throw new GitException(e.getMessage());
		}
		atBreak = false;
		merger.run(session, Map.of("GIT_EDITOR", "true"), List.of("rebase", "--continue"));
		checkStopped();
	}

	/**
	 * git stops with success at an edit or break of the todo: the rebase is not done.
	 */
	private void checkStopped() throws GitException {
		if (session.isRebasing()) {
			throw new GitCommandException("The rebase stopped at the todo's edit or break.");
		}
	}

	/**
	 * Whether the user cancelled: nothing was rewritten.
	 */
	public boolean isAborted() {
		return aborted;
	}

	/**
	 * Aborts the rebase if it still waits at the runner's break (the edit was cancelled or failed).
	 */
	public void dispose() throws GitException {
		if (atBreak) {
			atBreak = false;
			session.git(Map.of(), List.of("rebase", "--abort"));
		}
	}
}
