/*
 * A revision that names a commit by its full SHA string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CommitRevision extends GitRevision {
	public CommitRevision(@NotNull CommitId commit) {
		super(commit.toString());
	}
}
