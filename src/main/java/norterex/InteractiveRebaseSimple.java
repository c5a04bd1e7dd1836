package norterex;

import org.jetbrains.annotations.NotNull;

class InteractiveRebaseSimple extends RebaseInteractiveBase {

	final TodoEditor todoSource;
	final DialogContext context;

	InteractiveRebaseSimple(final RepositoryHandle repository, final CommitId startCommit,
		final GitCommands gitCommands, final GitCommand command, boolean reorderable,
		final boolean rootAllowed, final TodoEditor todoSource, final DialogContext context)
	{
		super(repository, startCommit, gitCommands, command, reorderable, rootAllowed);

		this.todoSource = todoSource;
		this.context = context;
	}

	@NotNull
	@Override
	protected InteractiveRebaseRunner createRebaseRunner(
		@NotNull final StepParameters params,
		@NotNull final GitSession active) throws GitException
	{
		// A new runner is created for each doRebase call, and the base class disposes it
		// afterwards.
		return InteractiveRebaseRunner.create(
			active,
			todoSource,
			params,
			context);
	}
}
