package norterex;

import com.syntevo.q.core.prop.BooleanProp;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interactive rebase that starts with (and includes) a selected commit of the current branch.
 */
public abstract class RebaseInteractiveBase extends RebaseStepAction implements RebaseHooks {

	/**
	 * This single instance is shared by all rebases; createDefault reads its current value on each
	 * call.
	 */
	private static final BooleanProp autoSquashProp = new AutoSquashProp();

	/**
	 * Boxed because the runner's run method takes a nullable value in this position; the
	 * constructor takes a primitive, so this field is never null.
	 */
	private final Boolean reorderable;
	private final boolean rootAllowed;
	private final CommitId startCommit;

	/**
	 * Set only when a GitException arrives and the runner reports an abort.
	 */
	private boolean aborted;

	/**
	 * doRebase calls this once per rebase, after computing the new base, and disposes the returned
	 * runner in its finally block.
	 */
	@NotNull
	protected abstract InteractiveRebaseRunner createRebaseRunner(@NotNull StepParameters params, @NotNull GitSession active) throws GitException;

	public static StepAction createDefault(
		@NotNull RepositoryHandle repository,
		@NotNull CommitId startCommit,
		@Nullable GitCommands gitCommands,
		@Nullable GitCommand command,
		@NotNull TodoEditor todoSource,
		@NotNull DialogContext context)
	{
		return new InteractiveRebaseSimple(repository, startCommit, gitCommands, command,
			autoSquashProp.getValue(), true, todoSource, context);
	}

	public static StepAction createWithFile(
		@NotNull RepositoryHandle repository,
		@NotNull CommitId startCommit,
		boolean autoSquash,
		boolean updateRefs,
		@Nullable GitCommands gitCommands,
		@Nullable GitCommand command,
		@NotNull RebaseResultHandler resultHandler)
	{
		// Passed by position: autoSquash makes the todo reorderable, root commits are allowed only
		// without auto-squash, startCommit doubles as onto, and updateRefs is passed as both
		// keepCommits and updateRefs.
		return new InteractiveRebaseFile(repository, startCommit, gitCommands, command, autoSquash,
			!autoSquash, startCommit, updateRefs, updateRefs, resultHandler);
	}

	/**
	 * @param onto Will be used as the {@code onto} base.
	 */
	public static StepAction createFromOnto(
		GitRevision onto,
		RepositoryHandle repository,
		@NotNull TodoEditor todoSource,
		GitCommands gitCommands,
		GitCommand command,
		DialogContext context)
	{
		// RebaseWithRefs is not a subclass of this class, so the ancestor and linear-history
		// checks and the first-parent base do not apply to it.
		return new RebaseWithRefs(
			repository,
			gitCommands,
			command,
			todoSource,
			context,
			onto);
	}

	protected RebaseInteractiveBase(
		@NotNull RepositoryHandle repository,
		@NotNull CommitId startCommit,
		@Nullable GitCommands gitCommands,
		@Nullable GitCommand command,
		boolean reorderable,
		boolean rootAllowed)
	{
		super(repository, gitCommands, command);

		this.startCommit = startCommit;
		this.reorderable = reorderable;
		this.rootAllowed = rootAllowed;
	}

	@Override
	@Nullable
	public RebaseHandler createRebaseHandler(@NotNull RebaseUi fallback) {
		// After an aborted run no handler is offered, so the caller falls back to its own
		// handling.
		return aborted ? null : new InteractiveRebaseHandler(false, fallback);
	}

	@Override
	protected PreconditionResult checkPreconditions(@NotNull BranchState branchLatest, @NotNull GitSession session,
		@NotNull StepParameters params, @NotNull StepHandler handler, @NotNull OutputGenerator generator,
		@NotNull Confirmation confirmation)
		throws GitException
	{
		logger.debug("Rebase " + branchLatest + " starting with (inclusive) " + startCommit);
		final GitRepository repository = session.getRepository();
		final CommitId revHead = repository.getHeadCommit();
		final GitRef branch = repository.getCurrentBranch();

		// This check runs before the history walk; otherwise the walk from HEAD would never meet
		// startCommit and would stop only at a merge or a root.
		if (!ReachabilityCheck.isAncestor(GitRef.HEAD, new CommitRevision(startCommit), repository, confirmation)) {
			return stepHandler -> MessageDialogSpec
				.create(
					"sgRebaseInteractiveCommitNoAncestor",
					RebaseTexts.interactiveRebaseTitle(),
					"The selected commit "
						+ CommitIdFormat.toShortString(startCommit)
						+ " is not an ancestor of "
						+ (branch != null ? "'" + branch.getName() + "'" : "HEAD")
						+ ".",
					"You need to select the first commit in the current branch's history that should be modified.",
					false,
					stepHandler)
				.withButtons(DialogButtons.OK);
		}

		// Example: with HEAD at C3 and history C3, C2, C1, where C1 is the root, starting at C2
		// gives null. Starting at C1 returns 0 unless roots are allowed, because the root test
		// comes before the equality test.
		final Integer violation = checkLinearHistory(revHead, startCommit, repository);
		if (violation != null) {
			final String infix =
				"You need to select the first commit in the current branch's history that should be modified."
					+ " All commits between this commit and HEAD must have exactly one parent.";
			// Only 0 gets the initial-commit message; any other non-null value, which is 2, is
			// reported as a merge commit.
			if (violation == 0) {
				return stepHandler -> MessageDialogSpec.create("sgRebaseInteractiveInitialCommitNotSupported", RebaseTexts.interactiveRebaseTitle(),
					"Changing the initial commit is not supported for this kind of interactive rebase.", infix,
					false, stepHandler).withButtons(DialogButtons.OK);
			}
			return stepHandler -> MessageDialogSpec.create("sgRebaseInteractiveMergeCommitsNotSupported", RebaseTexts.interactiveRebaseTitle(),
				"Merge commits are not supported for this kind of interactive rebase.", infix, false, stepHandler).withButtons(
					DialogButtons.OK);
		}

		// The superclass checks run only after both rebase-specific checks have passed.
		return super.checkPreconditions(branchLatest, session, params, handler, generator, confirmation);
	}

	@Override
	protected final boolean doRebase(
		final BranchState branchLatest,
		final GitSession session,
		final StepParameters params,
		final OutputGenerator generator) throws GitException
	{
		// This is the first parent of startCommit, so startCommit itself is replayed; it is null
		// when startCommit is a root.
		final GitRevision newBase = getParentOf(session);
		final InteractiveRebaseRunner rebaseCmd = createRebaseRunner(params, session);

		final Merger merger = params.getMerger();
		try {
			// The third argument is false here, while RebaseWithRefs passes its rebase.updaterefs
			// config value in that position.
			rebaseCmd.run(newBase, reorderable, false, generator, merger, session);
			// Invalidated before afterRun so that the hook works on the repository as it is after
			// the rebase.
			session.getRepository().invalidate();
			afterRun(session, params);
		} catch (final GitException e) {
			// An abort is reported as a false result rather than an error; any other GitException
			// propagates. Either way the runner is disposed.
			if (rebaseCmd.isAborted()) {
				aborted = true;
				return false;
			}
			throw e;
		} finally {
			rebaseCmd.dispose();
		}

		// The refresh is reached only on success, because an abort returns early and other
		// failures throw.
		new RepositoryRefresher(session).run();
		return true;
	}

	/**
	 * Called after the rebase runner has run successfully.
	 */
	protected void afterRun(@NotNull GitSession session, @NotNull StepParameters params) throws GitException {
	}

	/**
	 * Returns {@code null} if every commit from {@code revHead} down to {@code revStart} has exactly one parent,
	 * 0 for a root commit that is not allowed and 2 for a merge commit.
	 */
	@Nullable
	private Integer checkLinearHistory(
		CommitId revHead,
		final CommitId revStart,
		final GitRepository repository) throws GitException
	{
		// Follows single parents from HEAD. The parent-count tests run before the equality test,
		// so startCommit must also have exactly one parent unless it is a root and roots are
		// allowed.
		CommitId rev = revHead;
		while (true) {
			final List<CommitId> parents = repository.getCommit(rev).getParents();
			if (parents.size() == 0) {
				return rootAllowed ? null : 0;
			} else if (parents.size() >= 2) {
				return 2;
			}

			if (Objects.equals(rev, revStart)) {
				return null;
			}

			// Exactly one parent exists at this point. The earlier ancestor check ensures the walk
			// reaches startCommit, unless it stops first at a merge or a root.
			rev = parents.getFirst();
		}
	}

	@Nullable
	private GitRevision getParentOf(GitSession session) throws GitException {
		// Only the first parent is used; the preconditions have already rejected merge commits up
		// to and including startCommit.
		final CommitId parent = CollectionUtil.firstOrNull(session.getRepository().getCommit(startCommit)
			.getParents());
		return parent != null ? new CommitRevision(parent) : null;
	}
}
