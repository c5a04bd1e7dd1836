package norterex;

/**
 * A remote of a repository, by its name.
 */
public record RemoteEntry(String name) {
}
