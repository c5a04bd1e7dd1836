package norterex;

/**
 * What a step hands to its rebase.
 */
public record StepParameters(Merger getMerger) {
}
