/*
 * Immutable description of a user message: create starts with no buttons, withButtons returns a
 * copy that carries the given buttons, and show hands the spec to the handler stored in it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A message for the user, shown by the {@link StepHandler} it was made for.
 */
public record MessageDialogSpec(String id, String title, String message, String detail, boolean warning,
	List<DialogButtons> buttons, StepHandler handler) {

	public static MessageDialogSpec create(@NotNull String id, @NotNull String title, @NotNull String message,
		@NotNull String detail, boolean warning, @NotNull StepHandler handler)
	{
		return new MessageDialogSpec(id, title, message, detail, warning, List.of(), handler);
	}

	public MessageDialogSpec withButtons(DialogButtons... buttons) {
		// List.of throws a NullPointerException if any button is null.
		return new MessageDialogSpec(id, title, message, detail, warning, List.of(buttons), handler);
	}

	public void show() {
		handler.show(this);
	}
}
