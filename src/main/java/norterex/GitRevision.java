package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Anything git can resolve to a commit: a ref, a commit id, an expression.
 */
public class GitRevision {
	private final String revision;

	public GitRevision(@NotNull String revision) {
		this.revision = revision;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GitRevision other && revision.equals(other.revision);
	}

	@Override
	public int hashCode() {
		return revision.hashCode();
	}

	@Override
	public String toString() {
		return revision;
	}
}
