package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * What a finished rebase leaves in the git directory.
 */
final class RebaseFiles {

	/**
	 * ORIG_HEAD, the head before the rebase, stays where the replaced commits are to be kept
	 * ({@code keepCommits}) or the updated refs are read against it ({@code updateRefs}); otherwise the
	 * commits are replaced for good and it is removed.
	 */
	static void update(boolean updateRefs, boolean keepCommits, Path gitDir) throws GitException {
		if (updateRefs || keepCommits) {
			return;
		}
		try {
			Files.deleteIfExists(gitDir.resolve("ORIG_HEAD"));
		} catch (IOException e) {
			throw new GitException(e.getMessage());
		}
	}
}
