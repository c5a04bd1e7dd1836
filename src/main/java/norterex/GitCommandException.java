package norterex;

/**
 * git exited with an error; the message is what git printed.
 */
public class GitCommandException extends GitException {
	public GitCommandException(String message) {
		super(message);
	}
}
