/*
 * Declares a deprecated boolean setting, false by default, read when checking out or
 * fast-forwarding an existing submodule throws: true rethrows, while false appends the message to
 * progress and continues.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProp;
import com.syntevo.q.core.prop.QPropDescB;

class FailAllIfUpdateFailsProp extends @QPropDescB(
    key = "submoduleUpdate.failAllIfSingleUpdateFails",
    def = false,
    needsRestart = false,
    deprecated = true,
    desc = "By default, the submodule-update for all submodules will immediately proceed once a single update fails; " +
        "select to `true` to have the process fail instead."
) BooleanProp {
}
