package norterex;

/**
 * The program's side that asks the user a question.
 */
public interface DialogContext {
	boolean confirm(ConfirmDialogSpec spec);
}
