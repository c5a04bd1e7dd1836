/*
 * Declares a boolean setting, true by default, read when initializing a new submodule throws: true
 * rethrows the error, while false appends it to progress and skips that submodule.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProp;
import com.syntevo.q.core.prop.QPropDescB;

class FailAllIfInitFailsProp extends @QPropDescB(
    key = "submoduleUpdate.failAllIfSingleInitFails",
    def = true,
    needsRestart = false,
    desc = "By default, the submodule-update for all submodules " +
        "will immediately fail once a single submodule initialization fails; " +
        "select to `false` to just log problems and continue the update process."
) BooleanProp {
}
