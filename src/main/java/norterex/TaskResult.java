package norterex;

/**
 * What a task reports for one repository.
 */
public record TaskResult(String message) {
}
