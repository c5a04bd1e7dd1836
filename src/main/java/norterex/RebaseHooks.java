package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A step whose stopped rebase a {@link RebaseHandler} carries on.
 */
public interface RebaseHooks {
	@Nullable
	RebaseHandler createRebaseHandler(@NotNull RebaseUi fallback);
}
