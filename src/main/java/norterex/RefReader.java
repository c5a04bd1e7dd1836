/*
 * Lists every ref together with the object it points at, one for-each-ref line each.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RefReader {
	private final GitRepository repository;

	public RefReader(@NotNull GitRepository repository) {
		this.repository = repository;
	}

	public List<RefEntry> readRefs() throws GitException {
		// The object name comes first, and splitting at the first space only keeps the ref name
		// whole.
		return repository.git.run("for-each-ref", "--format=%(objectname) %(refname)").lines()
			.map(line -> line.split(" ", 2))
			.map(fields -> new RefEntry(GitRef.of(fields[1]), new CommitId(fields[0])))
			.toList();
	}
}
