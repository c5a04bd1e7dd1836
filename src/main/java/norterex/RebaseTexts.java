/*
 * Localized titles for the plain and interactive rebase steps, translated anew on each call.
 */
package norterex;

public final class RebaseTexts {
	public static String rebaseTitle() {
		return Localization.translate("Rebase");
	}

	public static String interactiveRebaseTitle() {
		return Localization.translate("Interactive Rebase");
	}
}
