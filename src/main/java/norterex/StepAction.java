package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A step of the program, e.g. a rebase.
 */
public interface StepAction {
	/**
	 * Returns {@code false} when the step stopped before its work was done (a precondition's message, an
	 * abort).
	 */
	boolean run(@NotNull StepHandler handler, @NotNull OutputGenerator generator, @NotNull RebaseUi ui) throws GitException;
}
