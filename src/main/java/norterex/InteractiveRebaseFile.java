package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class InteractiveRebaseFile extends RebaseInteractiveBase {

	final CommitId onto;
	final boolean keepCommits;
	final boolean updateRefs;

	final RebaseResultHandler resultHandler;

	InteractiveRebaseFile(final RepositoryHandle repository, final CommitId startCommit,
		final GitCommands gitCommands, final GitCommand command, boolean reorderable, final boolean rootAllowed, final CommitId onto,
		final boolean keepCommits, boolean updateRefs, RebaseResultHandler resultHandler)
	{
		super(repository, startCommit, gitCommands, command, reorderable, rootAllowed);

		this.onto = onto;
		this.keepCommits = keepCommits;
		this.updateRefs = updateRefs;
		this.resultHandler = resultHandler;
	}

	@NotNull
	@Override
	protected InteractiveRebaseRunner createRebaseRunner(@NotNull StepParameters params, @NotNull GitSession active)
		throws GitCommandException
	{
		return InteractiveRebaseRunner.createForCommit(onto, keepCommits, active, params);
	}

	@Override
	protected void afterRun(@NotNull GitSession session, @NotNull StepParameters params) throws GitException {
		final RepositoryHandle repository = session.getHandle();
		// The layout's git dir path is resolved against the repository root, so RebaseFiles gets a
		// path that includes the root.
		final Path gitDir =
			PathUtil.resolve(repository.getRootPath(), session.getLayout().getGitDir().getPath());

		// The working tree is refreshed before the updated refs are read and handed on, so the
		// handler runs after the tree reflects the rebase.
		if (updateRefs) {
			session.getWorkingTree().refresh(params.getMerger());
			resultHandler.handle(repository, RebaseSupport.readUpdatedRefs(session.getRepository()));
		}
		// Runs whether or not updateRefs is set; both flags are passed so RebaseFiles can choose
		// what to write.
		RebaseFiles.update(updateRefs, keepCommits, gitDir);
	}
}
