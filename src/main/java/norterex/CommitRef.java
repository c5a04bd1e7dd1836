package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit as a revision; the name the submodule update uses for {@link CommitRevision}.
 */
public class CommitRef extends CommitRevision {
	public CommitRef(@NotNull CommitId commit) {
		super(commit);
	}
}
