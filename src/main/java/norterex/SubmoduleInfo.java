package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A submodule as the parent's configuration and status show it.
 *
 * @param getUpdateMode  submodule.&lt;name&gt;.update, e.g. "none", or {@code null}
 * @param isInitialized  whether its URL is in the parent's .git/config (git submodule init)
 * @param isEnabled      whether submodule.&lt;name&gt;.active is not false
 * @param isModified     whether its working tree has changes of its own; {@code null}: unknown
 */
public record SubmoduleInfo(RepoPath getPath, @Nullable String getUpdateMode, boolean isInitialized, boolean isEnabled,
    @Nullable Boolean isModified) {
}
