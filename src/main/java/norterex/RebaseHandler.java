package norterex;

/**
 * Carries a stopped rebase on until it is done or aborted.
 */
public interface RebaseHandler {
	/**
	 * Returns {@code true} when the rebase was finished, {@code false} when it was aborted.
	 */
	boolean handle(GitSession session, Merger merger, String message) throws GitException;
}
