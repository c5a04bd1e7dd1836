package norterex;

import java.util.List;

/**
 * Gets the refs that a rebase moved along with the commits it rewrote.
 */
public interface RebaseResultHandler {
	void handle(RepositoryHandle repository, List<GitRef> updatedRefs);
}
