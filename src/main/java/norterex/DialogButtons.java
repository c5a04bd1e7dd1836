/*
 * Names the buttons a dialog offers; OK is the only one.
 */
package norterex;

public enum DialogButtons {
	OK
}
