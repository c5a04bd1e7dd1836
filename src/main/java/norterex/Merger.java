package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the git commands that merge commits (a rebase and its continue), prints what they say, and names
 * the files they leave unmerged when they stop.
 */
public final class Merger {
	private final OutputGenerator output;

	public Merger(@NotNull OutputGenerator output) {
		this.output = output;
	}

	public void run(@NotNull GitSession session, Map<String, String> env, List<String> args) throws GitException {
		try {
			output.append(session.git(env, args));
		} catch (GitCommandException e) {
			final String unmerged = session.git(Map.of(), List.of("diff", "--name-only", "--diff-filter=U"));
			if (!unmerged.isEmpty()) {
				output.append("Unmerged: " + String.join(", ", unmerged.lines().toList()));
			}
			throw e;
		}
	}
}
