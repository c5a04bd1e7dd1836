package norterex;

/**
 * Follows a running task through its status texts.
 */
public interface TaskMonitor extends StatusDisplay {
}
