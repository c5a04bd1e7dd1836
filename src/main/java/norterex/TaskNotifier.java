package norterex;

/**
 * The {@link ChangeNotifier} of a {@link RepositoryTask}.
 */
public interface TaskNotifier extends ChangeNotifier {
}
