package norterex;

/**
 * A git operation failed or was stopped.
 */
public class GitException extends Exception {
	public GitException(String message) {
		super(message);
	}
}
