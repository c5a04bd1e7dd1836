/*
 * Gives a task's code access to the session's ProgressLog.
 */
package norterex;

public interface TaskSession {
  ProgressLog getProgressLog();
}
