package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A question for the user; {@code button} names the answer that goes on.
 */
public record ConfirmDialogSpec(@NotNull String id, @NotNull String title, @NotNull String message, @NotNull String detail,
	@NotNull String button, boolean warning, @NotNull DialogContext context) {
}
