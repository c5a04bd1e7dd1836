package norterex;

/**
 * The user cancelled the operation.
 */
public class CancelledException extends GitException {
	public CancelledException() {
		super("Cancelled.");
	}
}
