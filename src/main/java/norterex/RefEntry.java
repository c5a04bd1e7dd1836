package norterex;

/**
 * A ref and the commit (or tag object) it points at.
 */
public record RefEntry(GitRef getRef, CommitId getCommitId) {
}
