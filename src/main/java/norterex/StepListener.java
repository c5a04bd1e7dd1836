package norterex;

/**
 * Told before a step changes the repository.
 */
public interface StepListener {
	void apply(String step, GitSession session) throws GitException;
}
