package norterex;

/**
 * Why a step cannot start: the message it shows through {@code stat}.
 */
public interface PreconditionResult {
	MessageDialogSpec create(StepHandler stat);
}
