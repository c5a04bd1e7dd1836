/*
 * Template for rebase steps. run builds a GitSession and the current branch state and asks
 * checkPreconditions first. Only when that returns null does it call doRebase. A
 * GitCommandException from doRebase goes to a RebaseHandler only when three things hold: the step
 * also implements RebaseHooks, the repository is still rebasing, and the hook returns a handler.
 * In every other case the exception is rethrown.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A step that rebases in a repository.
 */
public abstract class RebaseStepAction implements StepAction {

	protected final AppLogger logger = AppLoggers.getLogger("norterex.rebase");

	private final RepositoryHandle repository;
	private final GitCommands gitCommands;
	private final GitCommand command;

	protected RebaseStepAction(@NotNull RepositoryHandle repository, @Nullable GitCommands gitCommands, @Nullable GitCommand command) {
		this.repository = repository;
		this.gitCommands = gitCommands;
		this.command = command;
	}

	/**
	 * run returns this result unchanged; a GitCommandException thrown here may still be handed to
	 * a RebaseHandler instead of reaching the caller.
	 */
	protected abstract boolean doRebase(BranchState branchLatest, GitSession session, StepParameters params, OutputGenerator generator) throws GitException;

	/**
	 * Returns the message that keeps the rebase from starting, or {@code null}.
	 */
	@Nullable
	protected PreconditionResult checkPreconditions(@NotNull BranchState branchLatest, @NotNull GitSession session,
		@NotNull StepParameters params, @NotNull StepHandler handler, @NotNull OutputGenerator generator,
		@NotNull Confirmation confirmation) throws GitException
	{
		return null;
	}

	/**
	 * When the rebase stops (a conflict) and this step is {@link RebaseHooks}, its handler carries the rebase on.
	 */
	@Override
	public final boolean run(@NotNull StepHandler handler, @NotNull OutputGenerator generator, @NotNull RebaseUi ui) throws GitException {
		logger.debug("Running " + command + " in " + repository.getRootDirectory());
		final GitSession session = new GitSession(repository, gitCommands);
		final GitRepository gitRepository = session.getRepository();
		final BranchState branch = new BranchState(gitRepository.getCurrentBranch(), gitRepository.getHeadCommit());
		// The Merger writes to the same generator, so rebase output and the list of unmerged files
		// appear with the step's own output.
		final StepParameters params = new StepParameters(new Merger(generator));

		final PreconditionResult failed = checkPreconditions(branch, session, params, handler, generator, Confirmation.DEFAULT);
		// A precondition message ends the step as not done, before any rebase command runs.
		if (failed != null) {
			failed.create(handler).show();
			return false;
		}
		try {
			return doRebase(branch, session, params, generator);
		} catch (GitCommandException e) {
			// isRebasing is checked so that a command failure that left no rebase stopped is
			// rethrown rather than handed on.
			final RebaseHandler rebaseHandler = this instanceof RebaseHooks hooks && session.isRebasing()
				? hooks.createRebaseHandler(ui) : null;
			if (rebaseHandler == null) {
				throw e;
			}
			// The handler's answer becomes run's result: true when the rebase was finished, false
			// when it was aborted.
			return rebaseHandler.handle(session, params.getMerger(), e.getMessage());
		}
	}
}
