package norterex;

/**
 * The program's side that decides how a stopped rebase goes on.
 */
public interface RebaseUi {
	/**
	 * Returns {@code true} to continue the rebase, {@code false} to abort it.
	 */
	boolean askContinue(String message);
}
