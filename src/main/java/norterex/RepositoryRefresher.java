package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the program read the repository anew after a step changed it.
 */
public final class RepositoryRefresher {
	private final GitSession session;

	public RepositoryRefresher(@NotNull GitSession session) {
		this.session = session;
	}

	public void run() throws GitException {
		session.getRepository().invalidate();
		session.git(Map.of(), List.of("update-index", "-q", "--refresh"));
	}
}
