package norterex;

/**
 * The program's command that a step runs for, e.g. "rebase-onto".
 */
public final class GitCommand {
	private final String name;

	public GitCommand(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
