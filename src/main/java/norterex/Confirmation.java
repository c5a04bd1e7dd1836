package norterex;

/**
 * How a git operation confirms what it does: DEFAULT, through the program's dialogs.
 */
public enum Confirmation {
	DEFAULT
}
