package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Whether a commit lies in the history of any of the start commits.
 */
public final class ReachabilityCheck {
	private final GitRepository repository;
	private final List<String> starts = new ArrayList<>();
	private CommitId target;

	private ReachabilityCheck(GitRepository repository) {
		this.repository = repository;
	}

	public static ReachabilityCheck create(@NotNull GitRepository repository) {
		return new ReachabilityCheck(repository);
	}

	/**
	 * Whether {@code commit} lies in {@code head}'s history.
	 */
	public static boolean isAncestor(@NotNull GitRevision head, @NotNull GitRevision commit, @NotNull GitRepository repository,
		@NotNull Confirmation confirmation) throws GitException
	{
		return reachable(repository, commit.toString(), List.of(head.toString()));
	}

	public void addStart(@NotNull CommitId start) {
		starts.add(start.toString());
	}

	public void setTarget(@NotNull CommitId target) {
		this.target = target;
	}

	public boolean isReachable(@NotNull Confirmation confirmation) throws GitException {
		return reachable(repository, target.toString(), starts);
	}

	private static boolean reachable(GitRepository repository, String target, List<String> starts) throws GitException {
		// rev-list lists the target unless one of the starts reaches it.
		final List<String> args = new ArrayList<>(List.of("rev-list", "-n1", target, "--not"));
		args.addAll(starts);
		return repository.git.run(args.toArray(String[]::new)).isBlank();
	}
}
