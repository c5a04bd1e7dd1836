package norterex;

/**
 * Why a step cannot start: the message it shows through the given handler.
 */
public interface PreconditionResult {
	MessageDialogSpec create(StepHandler handler);
}
