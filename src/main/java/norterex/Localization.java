package norterex;

/**
 * The program's texts are English only: a text translates to itself.
 */
public final class Localization {
	public static String translate(String text) {
		return text;
	}
}
