package norterex;

/**
 * The program's side that shows a step's messages.
 */
public interface StepHandler {
	void show(MessageDialogSpec spec);
}
