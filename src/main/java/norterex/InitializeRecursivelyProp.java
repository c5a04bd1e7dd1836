/*
 * Declares a deprecated boolean setting, true by default. When false, submodules that are not yet
 * checked out are initialized only under an updater of depth 0, so nested submodules stay
 * uninitialized.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProp;
import com.syntevo.q.core.prop.QPropDescB;

class InitializeRecursivelyProp extends @QPropDescB(
    key = "submoduleUpdate.initializeRecursively",
    def = true,
    needsRestart = false,
    deprecated = true,
    desc = "By default, NorteRex will recursively initialize new submodules if *And initialize new submodules* " +
        "option has been set. Set this system property to `false` to initialize only first-level submodules."
) BooleanProp {
}
