/*
 * Both getters go through readHead, which fills head and branch in one pass from RepositoryState's
 * own reads, so the two values match each other. invalidate only clears the flag, and git is not
 * run again until the next getter call.
 */
package norterex;

import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository as a rebase step reads it: HEAD and the current branch are read once, until
 * {@link #invalidate()}.
 */
public final class GitRepository extends RepositoryState {
	private boolean read;
	private CommitId head;
	private BranchRef branch;

	GitRepository(@NotNull GitCommands git) {
		super(git);
	}

	@Override
	@Nullable
	public CommitId getHeadCommit() throws GitException {
		readHead();
		return head;
	}

	@Override
	@Nullable
	public BranchRef getCurrentBranch() throws GitException {
		readHead();
		return branch;
	}

	public void invalidate() {
		read = false;
	}

	public Commit getCommit(@NotNull CommitId id) throws GitException {
		final String[] ids = git.run("rev-list", "--parents", "-n1", id.toString()).strip().split(" ");
		// rev-list --parents prints the commit's id followed by its parents' ids, so skipping the
		// first leaves the parents; a root commit gives an empty list.
		return new Commit(Stream.of(ids).skip(1).map(CommitId::new).toList());
	}

	private void readHead() throws GitException {
		if (!read) {
			head = super.getHeadCommit();
			branch = super.getCurrentBranch();
			read = true;
		}
	}

	public record Commit(List<CommitId> getParents) {
	}
}
