package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The current branch ({@code null}: detached HEAD) and HEAD's commit when a step starts.
 */
public record BranchState(@Nullable GitRef branch, @Nullable CommitId head) {
	@Override
	public String toString() {
		return (branch != null ? branch.getName() : "HEAD") + " at " + (head != null ? CommitIdFormat.toShortString(head) : "no commit");
	}
}
