package norterex;

import com.syntevo.q.core.prop.BooleanProp;
import com.syntevo.q.core.prop.QPropDescB;

/**
 * Defaults to off and applies without a restart.
 */
class AutoSquashProp extends @QPropDescB(key = "git.rebaseInteractive.autoSquash",
	def = false,
	needsRestart = false,
	desc = "Configures whether interactive rebase will automatically squash commits with the 'fixup! ' prefix.") BooleanProp {
}
