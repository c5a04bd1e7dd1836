/*
 * Declares a deprecated boolean setting, false by default, for a submodule whose HEAD differs from
 * its locally present registered commit but which is not checked out, because fetching is off or
 * it is a skipped modified submodule.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProp;
import com.syntevo.q.core.prop.QPropDescB;

/**
 * When true, that case runs the parent repository's submodule update command on the submodule.
 */
class UseGitProp extends @QPropDescB (
  key = "submoduleUpdate.useGit",
  desc = "By default, NorteRex is rather conservative when updating submodules: for instance modified submodules " +
      "won't be touched, even if the registered commit in the parent repository has changed. " +
      "Sometimes it may be convenient to still 'update' these submodules, e.g. by merging local commits with the " +
      "changed, registered commit. This is what `git submodule update` will do, if key `submodule.$name.update` is " +
      "properly configured in `.git\\/config` of the parent repository. To invoke `git submodule update` for modified " +
      "submodules, set this value to `true`.",
  def = false,
  deprecated = true,
  needsRestart = false
) BooleanProp {
}
