/*
 * Lets a long operation poll whether the user has asked it to stop.
 */
package norterex;

public interface CancelState {
  boolean isCancelled();
}
