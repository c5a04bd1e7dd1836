package norterex;

import java.util.function.Supplier;

public final class Dialogs {
	/**
	 * Asks the question in its context; returns whether the user goes on.
	 */
	public static boolean confirm(Supplier<ConfirmDialogSpec> spec) {
		final ConfirmDialogSpec dialog = spec.get();
		return dialog.context().confirm(dialog);
	}
}
