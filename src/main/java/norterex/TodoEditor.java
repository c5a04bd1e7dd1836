package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The program's side that lets the user edit an interactive rebase's todo.
 */
public interface TodoEditor {
	/**
	 * Returns the todo to run, or {@code null} when the user cancels.
	 */
	@Nullable
	String edit(String todo);
}
