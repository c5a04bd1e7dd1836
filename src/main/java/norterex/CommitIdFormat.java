/*
 * Shortens a commit id to its first seven characters, or fewer when shorter.
 */
package norterex;

public final class CommitIdFormat {
	public static String toShortString(CommitId id) {
		final String sha = id.toString();
		return sha.substring(0, Math.min(7, sha.length()));
	}
}
