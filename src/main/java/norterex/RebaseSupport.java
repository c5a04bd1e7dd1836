package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RebaseSupport {

	/**
	 * Replays {@code branch}'s commits from {@code firstCommit} on (or, without one, all that are not in
	 * {@code onto}) onto {@code onto}; {@code branch} {@code null} rebases the detached HEAD.
	 *
	 * @param fastForward whether commits that stay as they are keep their ids; else each is rewritten (--no-ff)
	 */
	public static void rebase(@Nullable GitRevision branch, @Nullable CommitId firstCommit, @NotNull GitRevision onto,
		boolean fastForward, @NotNull Merger merger, @NotNull GitSession session, @NotNull OutputGenerator generator,
		@NotNull Confirmation confirmation) throws GitException
	{
		generator.append("Rebasing " + (branch != null ? GitCommands.switchable(branch) : "HEAD") + " onto " + onto);
		final boolean root = firstCommit != null && session.getRepository().getCommit(firstCommit).getParents().isEmpty();
		final List<String> args = new ArrayList<>(List.of("rebase", "--onto", onto.toString(),
			root ? "--root" : firstCommit != null ? firstCommit + "^" : onto.toString()));
		if (!fastForward) {
			args.add("--no-ff");
		}
		if (branch != null) {
			args.add(GitCommands.switchable(branch));
		}
		merger.run(session, Map.of(), args);
	}

	/**
	 * The branches that the last rebase moved along with their rewritten commits (--update-refs): git
	 * notes "rewritten during rebase" in their reflog, and their old commit lies in ORIG_HEAD, the head
	 * before that rebase.
	 */
	public static List<GitRef> readUpdatedRefs(@NotNull GitRepository repository) throws GitException {
		final List<GitRef> result = new ArrayList<>();
		for (final RefEntry entry : new RefReader(repository).readRefs()) {
			final String ref = entry.getRef().toString();
			if (entry.getRef().isBranch()
				&& "rewritten during rebase".equals(repository.git.query("log", "-g", "-1", "--format=%gs", ref))
				&& "".equals(repository.git.query("rev-list", "-n1", ref + "@{1}", "--not", "ORIG_HEAD")))
			{
				result.add(entry.getRef());
			}
		}
		return result;
	}
}
