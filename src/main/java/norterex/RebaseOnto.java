/*
 * Provides a non-interactive rebase step. createOnto rebases the current branch onto a new base.
 * createFromCommit rebases commits of an upstream ref, starting at a given commit, onto a new
 * base, and first checks that the commit stays reachable. doRebase notifies the listener,
 * optionally saves a branch selection, runs the reachability confirmation, and then calls
 * RebaseSupport.rebase with one of three argument layouts, chosen by whether upstream or newBase
 * is HEAD. It ends by refreshing the repository and returning true; if the user declines the
 * confirmation, a GitCancelledException is thrown instead.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RebaseOnto extends RebaseStepAction {
	private final GitRevision newBase;
	private final boolean checkReachability;
	private final boolean updateBranch;
	private final GitRevision upstream;
	private final CommitId commit;
	private final DialogContext context;
	private final StepListener listener;

	/**
	 * Returns a step that rebases the current branch onto {@code newBase}.
	 *
	 * @param newBase  Base revision of the new rebase.
	 * @param listener Called before rebasing, may be {@code null}.
	 */
	@NotNull
	public static StepAction createOnto(
		@NotNull GitRevision newBase, boolean updateBranch,
		@NotNull RepositoryHandle repository,
		@NotNull GitCommands gitCommands,
		@NotNull GitCommand command,
		@NotNull DialogContext context,
		@Nullable StepListener listener)
	{
		// An upstream of HEAD with no start commit always leads doRebase into
		// rebaseOntoHeadBranch, and no reachability check is run.
		return new RebaseOnto(repository,
			newBase,
			updateBranch,
			GitRef.HEAD,
			null,
			false,
			gitCommands,
			command,
			context,
			listener);
	}

	/**
	 * @param newBase  Base revision of this new rebase.
	 * @param commit   Rebase commits starting with this commit.
	 * @param listener Called before rebasing, may be {@code null}.
	 */
	@NotNull
	public static StepAction createFromCommit(
		@NotNull GitRevision newBase,
		@NotNull RepositoryHandle repository,
		@NotNull GitRef upstream,
		@NotNull CommitId commit,
		@NotNull GitCommands gitCommands,
		@NotNull GitCommand command,
		@NotNull DialogContext context,
		@Nullable StepListener listener)
	{
		// The branch selection is never updated on this path, and the reachability check always
		// runs because the commit is non-null.
		return new RebaseOnto(
			repository,
			newBase,
			false,
			upstream,
			commit,
			true,
			gitCommands,
			command,
			context,
			listener);
	}

	private RebaseOnto(
		@NotNull RepositoryHandle repository,
		@NotNull GitRevision newBase,
		boolean updateBranch,
		@NotNull GitRevision upstream,
		@Nullable CommitId commit,
		boolean checkReachability,
		GitCommands gitCommands,
		GitCommand command,
		@NotNull DialogContext context,
		@Nullable StepListener listener)
	{
		super(repository, gitCommands, command);
		this.updateBranch = updateBranch;
		this.upstream = upstream;
		this.commit = commit;
		this.newBase = newBase;
		this.checkReachability = checkReachability;
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected boolean doRebase(BranchState currentBranch, GitSession session, StepParameters params, OutputGenerator generator) throws GitException {
		logger.debug("Rebase " + currentBranch + " (" + upstream + "," + commit + ") to " + newBase);
		if (listener != null) {
			listener.apply("rebase", session);
		}

		// The selection is saved only when newBase is a ref and not a bare commit revision.
		if (updateBranch && newBase instanceof GitRef) {
			final BranchSelection selection = BranchSelection.of(session.getRepository());
			selection.setBranch((GitRef)newBase);
			selection.save();
		}

		final Merger merger = params.getMerger();

		// Runs before any rebase, so declining the confirmation leaves the repository untouched.
		if (checkReachability && commit != null) {
			checkUnreachable(session, Confirmation.DEFAULT);
		}

		// The order matters: when upstream is HEAD this path is taken even if newBase is also
		// HEAD.
		if (upstream.equals(GitRef.HEAD)) {
			rebaseOntoHeadBranch(session, merger, generator);
		} else if (newBase.equals(GitRef.HEAD)) {
			rebaseOntoUpstream(session, merger, generator);
		} else {
			// This is the general case, where neither upstream nor newBase is HEAD, so both are
			// passed as given.
			RebaseSupport.rebase(upstream, commit, newBase, true, merger, session, generator, Confirmation.DEFAULT);
		}

		new RepositoryRefresher(session).run();
		return true;
	}

	private void checkUnreachable(@NotNull GitSession session, @NotNull final Confirmation confirmation) throws GitException {
		final GitRepository repository = session.getRepository();

		// Every ref except upstream is used as a start. If the commit is reachable from any of
		// them, rebasing upstream still leaves it referenced.
		final ReachabilityCheck finder = ReachabilityCheck.create(repository);
		final List<RefEntry> refs = new RefReader(repository).readRefs();
		for (RefEntry refAndRevision : refs) {
			final GitRef ref = refAndRevision.getRef();
			if (!ref.equals(upstream)) {
				finder.addStart(refAndRevision.getCommitId());
			}
		}
		// Safe to unwrap because doRebase calls this only when commit is non-null.
		finder.setTarget(Checks.notNull(commit));

		if (finder.isReachable(confirmation)) {
			return;
		}
		// A negative answer throws GitCancelledException, which ends doRebase before RebaseSupport
		// is called.
		if (!Dialogs.confirm(
			() ->
				new ConfirmDialogSpec(
					"sgRebaseConfirmUnreachable",
					RebaseTexts.rebaseTitle(),
					"The Commit " + CommitIdFormat.toShortString(commit) + " would become unreachable by refs.",
					"You only might be able to access this commit using the 'Recyclable Commits' option of the Branches view.",
					"Rebase",
					true,
					context)))
		{
			throw new GitCancelledException();
		}
	}

	private void rebaseOntoHeadBranch(GitSession session, Merger merger, OutputGenerator generator) throws GitException {
		final GitRepository repository = session.getRepository();
		final GitRef ref = repository.getCurrentBranch();
		// With updateBranch set, this clears the selection that doRebase may just have set to
		// newBase.
		if (updateBranch) {
			final BranchSelection selection = BranchSelection.of(repository);
			selection.setBranch(null);
			selection.save();
		}

		// ref is null when there is no current branch; it is passed on as given.
		RebaseSupport.rebase(ref, commit, newBase, true, merger, session, generator, Confirmation.DEFAULT);
	}

	private void rebaseOntoUpstream(GitSession session, Merger merger, OutputGenerator generator) throws GitException {
		final GitRepository repository = session.getRepository();
		final GitRef ref = repository.getCurrentBranch();
		if (updateBranch) {
			final BranchSelection selection = BranchSelection.of(repository);
			selection.setBranch(ref);
			selection.save();
		}

		// Falls back to the head commit when there is no current branch.
		final GitRevision branchRev = ref != null ? ref : new CommitRevision(repository.getHeadCommit());
		// The branch or head commit takes the place the other paths give to newBase, because
		// newBase is just HEAD here.
		RebaseSupport.rebase(upstream, commit, branchRev, true, merger, session, generator, Confirmation.DEFAULT);
	}
}
