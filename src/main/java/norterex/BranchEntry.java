package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A local branch's configuration: the remote branch it tracks, if any.
 */
public record BranchEntry(@Nullable BranchRef getTrackedBranch) {
}
