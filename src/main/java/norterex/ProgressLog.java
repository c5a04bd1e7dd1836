package norterex;

/**
 * Where a task's git output and messages go.
 */
public interface ProgressLog {
  void append(String text);
}
