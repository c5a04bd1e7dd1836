package norterex;

class RebaseWithRefs extends RebaseStepAction {

	final TodoEditor todoSource;
	final DialogContext context;
	final GitRevision onto;

	RebaseWithRefs(final RepositoryHandle repository, final GitCommands gitCommands,
		final GitCommand command, final TodoEditor todoSource, final DialogContext context, final GitRevision onto) {
		super(repository, gitCommands, command);

		this.todoSource = todoSource;
		this.context = context;
		this.onto = onto;
	}

	@Override
	protected boolean doRebase(
		final BranchState branchLatest,
		final GitSession session,
		final StepParameters params,
		final OutputGenerator generator) throws GitException
	{

		final InteractiveRebaseRunner rebaseCmd = InteractiveRebaseRunner.create(
			session,
			todoSource,
			params,
			context);

		final Merger merger = params.getMerger();
		try {

			// Read inside the try block, so a failure while reading the config still disposes the
			// runner.
			final boolean updateRefs = session.getRepository().getConfig().getBoolean("rebase", "updaterefs", false);

			// Passes null where RebaseInteractiveBase passes its reorderable flag.
			rebaseCmd.run(onto, null, updateRefs,
				generator, merger, session);
		} catch (final GitException e) {
			if (rebaseCmd.isAborted()) {
				return false;
			}
			throw e;
		} finally {
			rebaseCmd.dispose();
		}

		new RepositoryRefresher(session).run();
		return true;
	}
}
