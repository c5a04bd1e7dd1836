package norterex;

/**
 * The user declined to go on with a git operation.
 */
public class GitCancelledException extends CancelledException {
}
