/*
 * Runs Main's rebase commands on real git repositories in a temporary folder and checks the
 * histories through Repo.log, whose subjects read newest first. Each test builds a history, passes
 * the command's answers as input lines, and then asserts on the exit code, the printed output and
 * git's state. The feature and fixup helpers build the two shared starting histories.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RebaseJobsTest {
	@TempDir
	Path tmp;

	/** main: a b c; feature: a b f1 f2 f3, checked out. */
	private Repo feature() throws Exception {
		final Repo repo = new Repo(tmp, "r").commit("a", "b");
		repo.git("checkout", "-q", "-b", "feature");
		repo.commit("f1", "f2", "f3");
		repo.git("checkout", "-q", "main");
		repo.commit("c");
		repo.git("checkout", "-q", "feature");
		return repo;
	}

	@Test
	void rebaseOntoReplaysTheBranchOrDetachedHead() throws Exception {
		final Repo repo = feature();
		// Exit code 0 is success; feature's three commits now sit on top of c.
		assertEquals(0, repo.run(List.of(), "rebase-onto", "main"));
		assertEquals("f3 f2 f1 c b a", repo.log("feature"));

		// HEAD~1 is the rebased f2, so only d lies outside feature and is replayed onto f3, on a
		// detached HEAD.
		repo.git("checkout", "-q", "--detach", "HEAD~1");
		repo.commit("d");
		assertEquals(0, repo.run(List.of(), "rebase-onto", "feature"));
		assertEquals("d f3 f2 f1 c b a", repo.log("HEAD"));
	}

	@Test
	void selectStoresTheBranchSelectionAsTheStepSays() throws Exception {
		final Repo repo = feature();
		// A preset selection shows whether a run without --select leaves the key as it was.
		repo.git("config", BranchSelection.KEY, "refs/heads/other");
		repo.run(List.of(), "rebase-onto", "main");
		assertEquals("refs/heads/other", repo.git("config", BranchSelection.KEY));
		// doRebase stores main, then rebaseOntoHeadBranch the current branch: no selection.
		assertEquals(0, repo.run(List.of(), "rebase-onto", "main", "--select"));
		// query returns null here, so the key is unset after the run.
		assertNull(new GitCommands(repo.dir).query("config", BranchSelection.KEY));
	}

	@Test
	void rebaseFromAsksBeforeCommitsBecomeUnreachable() throws Exception {
		final Repo repo = feature();
		final String f2 = repo.git("rev-parse", "feature~1");
		// Starting at f2 leaves f1 out of feature, and no other ref holds f1, so the command asks
		// first; answering n ends with exit 1 and feature keeps f1.
		assertEquals(1, repo.run(List.of("n"), "rebase-from", "feature", f2, "main"));
		assertTrue(repo.output.contains("would become unreachable"));
		assertEquals("f3 f2 f1 b a", repo.log("feature"));

		// Answering y replays f2 and f3 onto main and drops f1.
		assertEquals(0, repo.run(List.of("y"), "rebase-from", "feature", f2, "main"));
		assertEquals("f3 f2 c b a", repo.log("feature"));

		// A commit another ref reaches asks nothing; with HEAD as REV, onto the current branch.
		repo.git("checkout", "-q", "main");
		repo.commit("d");
		// keep holds the commit given as the start.
		repo.git("branch", "keep", "feature~1");
		assertEquals(0, repo.run(List.of(), "rebase-from", "feature", repo.git("rev-parse", "feature~1"), "HEAD"));
		assertFalse(repo.output.contains("unreachable"));
		// f2 and f3 now sit on d, the commit main gained after the checkout.
		assertEquals("f3 f2 d c b a", repo.log("feature"));
	}

	@Test
	void rebaseInteractiveRunsTheEditedTodo() throws Exception {
		final Repo repo = new Repo(tmp, "r").commit("a", "b", "c", "d");
		final String b = repo.git("rev-parse", "HEAD~2");
		final String todo = "pick " + repo.git("rev-parse", "HEAD") + "\nsquash " + b;
		assertEquals(0, repo.run(List.of(todo, "."), "rebase-interactive", b));
		assertTrue(repo.output.contains("pick " + b + " b"));
		// c is gone and b was folded into d, whose subject is kept.
		assertEquals("d a", repo.log("HEAD"));
		// b's change survives the squash: b.txt still holds what commit b wrote.
		assertEquals("b\n", repo.git("show", "HEAD:b.txt") + "\n");

		final String head = repo.git("rev-parse", "HEAD");
		// Answering cancel ends the command with exit 1.
		assertEquals(1, repo.run(List.of("cancel"), "rebase-interactive", "HEAD"));
		assertEquals(1, repo.run(List.of("# all dropped", "."), "rebase-interactive", "HEAD"));
		// Neither refusal moved HEAD or left changes in the working tree.
		assertEquals(head, repo.git("rev-parse", "HEAD"));
		assertEquals("", repo.git("status", "--porcelain"));
	}

	@Test
	void rebaseInteractiveRefusesOtherHistoriesAndMerges() throws Exception {
		final Repo repo = new Repo(tmp, "r").commit("a", "b");
		repo.git("checkout", "-q", "-b", "side", "HEAD~1");
		repo.commit("s");
		repo.git("checkout", "-q", "main");
		// side branches off at a, so it is not in main's history and the command refuses it.
		assertEquals(1, repo.run(List.of(), "rebase-interactive", "side"));
		assertTrue(repo.output.contains("is not an ancestor of 'main'"));

		repo.git("merge", "-q", "--no-edit", "side");
		repo.commit("c");
		// HEAD~2 follows the first parent to b, so the range includes the merge of side.
		assertEquals(1, repo.run(List.of(), "rebase-interactive", "HEAD~2"));
		assertTrue(repo.output.contains("Merge commits are not supported"));
		assertEquals(0, repo.run(List.of("."), "rebase-interactive", "HEAD"));
	}

	@Test
	void autoSquashPropertyPlacesFixupsInTheTodo() throws Exception {
		final Repo repo = fixup();
		System.setProperty("git.rebaseInteractive.autoSquash", "true");
		try {
			assertEquals(0, repo.run(List.of("."), "rebase-interactive", repo.git("rev-list", "--max-parents=0", "HEAD")));
		} finally {
			// Clearing in finally keeps the property from reaching later tests even when the run
			// throws.
			System.clearProperty("git.rebaseInteractive.autoSquash");
		}
		assertTrue(repo.output.matches("(?s)pick \\w+ a\npick \\w+ b\nfixup \\w+ fixup! b\npick \\w+ c\n.*"), repo.output);
		assertEquals("c b a", repo.log("HEAD"));
		assertEquals("fixed", repo.git("show", "HEAD~1:b.txt"));
	}

	@Test
	void conflictIsContinuedOrAborted() throws Exception {
		final Repo repo = new Repo(tmp, "r").commit("a");
		repo.resolve("x", "1\n").run();
		repo.git("commit", "-q", "-m", "x1");
		repo.resolve("x", "2\n").run();
		repo.git("commit", "-q", "-m", "x2");
		final String before = repo.git("rev-parse", "HEAD");
		// x2 without x1: x is changed where a has none
		final String todo = "pick " + before;
		assertEquals(1, repo.run(List.of(todo, ".", "abort"), "rebase-interactive", "HEAD~1"));
		assertTrue(repo.output.contains("Unmerged: x"));
		assertEquals(before, repo.git("rev-parse", "HEAD"));

		// The first continue is refused while x is unmerged; the Runnable then writes and stages x
		// before the second continue.
		assertEquals(0, repo.run(List.of(todo, ".", "continue", repo.resolve("x", "2\n"), "continue"), "rebase-interactive", "HEAD~1"));
		assertTrue(repo.output.contains("You must edit all merge conflicts"));
		assertEquals("x2 a", repo.log("main"));

		// git stops with success at an edit: the handler takes over too
		assertEquals(0, repo.run(List.of("edit " + repo.git("rev-parse", "HEAD"), ".", "continue"), "rebase-interactive", "HEAD"));
		assertTrue(repo.output.contains("stopped at the todo's edit"));
		// .git/rebase-merge is git's state folder for a running rebase, so its absence shows the
		// rebase finished.
		assertFalse(new File(repo.dir, ".git/rebase-merge").exists());
	}

	/** a b c, "fixup! b" (b.txt: fixed), branch mid at c. */
	private Repo fixup() throws Exception {
		final Repo repo = new Repo(tmp, "r").commit("a", "b", "c");
		// run() here writes and stages b.txt at once, before the commit below.
		repo.resolve("b.txt", "fixed\n").run();
		repo.git("commit", "-q", "-m", "fixup! b");
		// HEAD~1 is c, the commit mid points at.
		repo.git("branch", "mid", "HEAD~1");
		return repo;
	}

	@Test
	void rebaseFileSquashesFixupsAndUpdatesRefs() throws Exception {
		final Repo repo = fixup();
		assertEquals(0, repo.run(List.of(), "rebase-file", "HEAD~2", "--autosquash", "--update-refs"));
		assertEquals("c b a", repo.log("main"));
		assertEquals("fixed", repo.git("show", "HEAD~1:b.txt"));
		// mid named the old c, which the rewrite replaced, and now names the new c that main also
		// points at.
		assertEquals(repo.git("rev-parse", "main"), repo.git("rev-parse", "mid"));
		assertTrue(repo.output.contains("Updated refs: mid"), repo.output);
		assertTrue(repo.git("rev-parse", "-q", "--verify", "ORIG_HEAD").length() > 0);
	}

	@Test
	void rebaseFileWithoutOptionsKeepsFixupsAndRefs() throws Exception {
		final Repo repo = fixup();
		// Saved to show that the plain run leaves mid where it was.
		final String mid = repo.git("rev-parse", "mid");
		assertEquals(0, repo.run(List.of(), "rebase-file", "HEAD~2", "--update-refs"));
		// Without --autosquash the fixup stays a commit of its own at the top.
		assertEquals("fixup! b c b a", repo.log("main"));
		assertEquals(0, repo.run(List.of(), "rebase-file", "HEAD~2"));
		assertFalse(repo.output.contains("Updated refs"));
		assertEquals(mid, repo.git("rev-parse", "mid"));
		// Without updateRefs and keepCommits, RebaseFiles removes ORIG_HEAD.
		assertFalse(new File(repo.dir, ".git/ORIG_HEAD").exists());

		// The root commit a as the start is refused with exit 1.
		assertEquals(1, repo.run(List.of(), "rebase-file", repo.git("rev-list", "--max-parents=0", "HEAD"), "--autosquash"));
		assertTrue(repo.output.contains("Changing the initial commit is not supported"));
	}

	@Test
	void rebaseInteractiveOntoFollowsTheUpdateRefsConfig() throws Exception {
		final Repo repo = feature();
		repo.git("branch", "mid", "feature~1");
		assertEquals(0, repo.run(List.of("."), "rebase-interactive-onto", "main"));
		assertEquals("f3 f2 f1 c b a", repo.log("feature"));
		// Without rebase.updateRefs, mid still names the old f2, which lacks c.
		assertEquals("f2 f1 b a", repo.log("mid"));

		// ORIG_HEAD holds feature's tip from before the rebase, so this restores the starting
		// history for the second run.
		repo.git("reset", "-q", "--hard", "ORIG_HEAD");
		repo.git("config", "rebase.updateRefs", "true");
		assertEquals(0, repo.run(List.of("."), "rebase-interactive-onto", "main"));
		assertTrue(repo.output.contains("update-ref refs/heads/mid"));
		assertEquals("f2 f1 c b a", repo.log("mid"));
	}
}
