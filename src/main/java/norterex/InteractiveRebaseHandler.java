package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Asks the {@link RebaseUi} at each stop: {@code git rebase --continue} or {@code --abort}.
 */
public final class InteractiveRebaseHandler implements RebaseHandler {
	private final boolean editMessage;
	private final RebaseUi ui;

	/**
	 * @param editMessage whether git may open its editor for a commit message; else it keeps git's message
	 */
	public InteractiveRebaseHandler(boolean editMessage, @NotNull RebaseUi ui) {
		this.editMessage = editMessage;
		this.ui = ui;
	}

	@Override
	public boolean handle(GitSession session, Merger merger, String message) throws GitException {
		while (session.isRebasing()) {
			if (!ui.askContinue(message)) {
				merger.run(session, Map.of(), List.of("rebase", "--abort"));
				return false;
			}
			try {
				merger.run(session, editMessage ? Map.of() : Map.of("GIT_EDITOR", "true"), List.of("rebase", "--continue"));
			} catch (GitCommandException e) {
				message = e.getMessage();
			}
		}
		return true;
	}
}
