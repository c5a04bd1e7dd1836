package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A local branch and what it tracks.
 *
 * @param getTrackedBranch the remote branch it tracks, or {@code null}
 * @param remote           the remote of that branch, or ""
 * @param track            how the two differ, as git shows it: "[behind 2]", "[gone]", or ""
 */
public record BranchEntry(BranchRef branch, @Nullable BranchRef getTrackedBranch, String remote, String track) {
}
