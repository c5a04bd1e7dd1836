package norterex;

/**
 * A path in a repository that a change is reported for.
 */
public record RepositoryLocation(RepositoryRef repository, RepoPath path) {
}
