package norterex;

/**
 * Where a step's git output goes.
 */
public interface OutputGenerator {
	void append(String text);
}
