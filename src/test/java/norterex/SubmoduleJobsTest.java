/*
 * Runs Main's submodule commands on clones of app, whose .gitmodules lists lib, which has a nested
 * submodule of its own, and 'other lib' with update = none. origins builds these source
 * repositories before each test. clone, register and updated then shape a clone; sub and l1 are
 * set only by updated. Some tests switch behaviour with a system property through run, which
 * clears it again afterwards.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SubmoduleJobsTest {
  @TempDir
  Path tmp;
  Repo lib;
  Repo app;
  /**
   * lib's checkout inside the clone that updated made; null in tests that don't call updated.
   */
  Repo sub;
  /**
   * The commit sub had checked out right after updated.
   */
  String l1;

  /**
   * Origins: lib (l1, with submodule nested at n1) and other; app registers lib and "other lib" (update = none).
   */
  @BeforeEach
  void origins() throws Exception {
    final Repo nested = new Repo(tmp, "nested").commit("n1");
    lib = new Repo(tmp, "lib").commit("l1");
    lib.git("submodule", "-q", "add", nested.dir.getPath(), "nested");
    lib.git("commit", "-q", "-m", "nested");
    final Repo other = new Repo(tmp, "other").commit("o1");
    app = new Repo(tmp, "app").commit("a");
    app.git("submodule", "-q", "add", lib.dir.getPath(), "lib");
    // The space in 'other lib' is part of both the path and the submodule name.
    app.git("submodule", "-q", "add", other.dir.getPath(), "other lib");
    // Written to .gitmodules rather than the local config so each clone gets it; .gitmodules is
    // tracked, so the -am commit below includes it.
    app.git("config", "-f", ".gitmodules", "submodule.other lib.update", "none");
    app.git("commit", "-q", "-am", "submodules");
  }

  private Repo clone(String name) throws Exception {
    // The clone does not recurse, so its submodule folders start empty and uninitialized.
    app.git("clone", "-q", app.dir.getPath(), tmp.resolve(name).toString());
    // This constructor opens the existing repository without running git init.
    return new Repo(tmp.resolve(name).toFile());
  }

  /**
   * Commits {@code names} in lib's origin and registers the last in app; the clone pulls it without
   * fetching its submodules.
   */
  private void register(Repo clone, String... names) throws Exception {
    lib.commit(names);
    // -C lib runs inside app's own checkout of lib, moving it to the new commit so the -am commit
    // records it.
    app.git("-C", "lib", "pull", "-q");
    app.git("commit", "-q", "-am", "lib at " + names[names.length - 1]);
    // The clone's lib checkout stays behind the commit now recorded.
    clone.git("pull", "-q", "--no-recurse-submodules");
  }

  /**
   * A clone whose lib is cloned and checked out at l1 (its HEAD: {@link #l1}).
   */
  private Repo updated() throws Exception {
    final Repo clone = clone("clone");
    clone.run(List.of(), "submodule-update");
    sub = new Repo(new File(clone.dir, "lib"));
    // Read after the update, so l1 is the commit lib was recorded at when the clone was made.
    l1 = sub.git("rev-parse", "HEAD");
    return clone;
  }

  private static boolean has(Repo repo, String path) {
    return new File(repo.dir, path).exists();
  }

  /**
   * Sets the property for this one run only.
   */
  private static int run(Repo repo, String property, boolean value, String... args) {
    System.setProperty(property, String.valueOf(value));
    try {
      return repo.run(List.of(), args);
    } finally {
      System.clearProperty(property);
    }
  }

  @Test
  void submodulesListsPathsAndInitialization() throws Exception {
    final Repo clone = clone("clone");
    assertEquals(0, clone.run(List.of(), "submodules"));
    // This is the whole output, so 'other lib' is not listed.
    assertEquals("lib: not initialized", clone.output.strip());
    // git submodule init copies lib's URL into the clone's config, which SubmoduleConfigParser
    // reads as initialized.
    clone.git("submodule", "init", "lib");
    clone.run(List.of(), "submodules");
    assertEquals("lib: initialized", clone.output.strip());
  }

  @Test
  void submoduleUpdateInitializesRecursively() throws Exception {
    final Repo clone = clone("clone");
    assertEquals(0, clone.run(List.of(), "submodule-update"));
    // Both lib and the nested submodule inside it were checked out.
    assertTrue(has(clone, "lib/l1.txt") && has(clone, "lib/nested/n1.txt"));
    assertTrue(clone.output.contains("Changed: " + new File(clone.dir, "lib")), clone.output);
    // update = none keeps other lib empty.
    assertFalse(has(clone, "other lib/o1.txt"));
    // initializing a new submodule keeps the URL the user set for another
    clone.git("config", "submodule.lib.url", "mirror");
    app.git("submodule", "-q", "add", lib.dir.getPath(), "lib2");
    app.git("commit", "-q", "-m", "lib2");
    clone.git("pull", "-q", "--no-recurse-submodules");
    assertEquals(0, clone.run(List.of(), "submodule-update"));
    assertTrue(has(clone, "lib2/nested/n1.txt"));
    assertEquals("mirror", clone.git("config", "submodule.lib.url"));

    final Repo firstLevel = clone("first");
    // With initializeRecursively off only the first level is cloned, and nested stays empty.
    assertEquals(0, run(firstLevel, "submoduleUpdate.initializeRecursively", false, "submodule-update"));
    assertTrue(has(firstLevel, "lib/l1.txt"));
    assertFalse(has(firstLevel, "lib/nested/n1.txt"));
  }

  @Test
  void submoduleUpdateFetchesAndFastForwardsTheTrackingBranch() throws Exception {
    final Repo clone = updated();
    // Putting sub on its branch main lets the update fast-forward that branch.
    sub.git("checkout", "-q", "main");
    register(clone, "l2");
    assertEquals(0, clone.run(List.of(), "submodule-update"));
    assertEquals(lib.git("rev-parse", "HEAD"), sub.git("rev-parse", "HEAD"));
    assertEquals("main", sub.git("branch", "--show-current"));
  }

  @Test
  void pathsLimitTheUpdateAndUpdateNoneIsSkipped() throws Exception {
    final Repo clone = clone("clone");
    // Naming only other lib limits the update to it, and its update = none skips it with git's
    // message, so neither folder is filled.
    assertEquals(0, clone.run(List.of(), "submodule-update", "other lib"));
    assertTrue(clone.output.contains("Ignoring submodule 'other lib': update=none has been configured"));
    assertFalse(has(clone, "lib/l1.txt") || has(clone, "other lib/o1.txt"));
  }

  @Test
  void repositorySettingsTurnTheUpdateOff() throws Exception {
    final Repo clone = clone("clone");
    clone.git("config", "norterex.submoduleInit", "false");
    // norterex.submoduleInit set to false in the clone's config turns the command off even with
    // --fetch, giving exit 1.
    assertEquals(1, clone.run(List.of(), "submodule-update", "--fetch"));
    assertTrue(clone.output.contains("Submodule update is turned off"));
    assertFalse(has(clone, "lib/l1.txt"));
  }

  @Test
  void fetchAlwaysFetchesAndLeavesModifiedSubmodules() throws Exception {
    final Repo clone = updated();
    register(clone, "l2");
    sub.git("fetch", "-q");
    lib.commit("l3");
    // l2 is present: only fetching always brings l3
    sub.resolve("l1.txt", "mine\n").run();
    // lib's staged change leaves it at l1, while the fetch still runs.
    assertEquals(0, clone.run(List.of(), "submodule-update", "--fetch", "lib"));
    assertEquals(l1, sub.git("rev-parse", "HEAD"));
    // origin/main at l3 shows that the fetch ran even though l2 was already present.
    assertEquals(lib.git("rev-parse", "HEAD"), sub.git("rev-parse", "origin/main"));

    sub.git("reset", "-q", "--hard");
    Files.writeString(sub.dir.toPath().resolve("untracked.txt"), "mine\n");
    // With useGit on, the update checks out l2 although an untracked file sits in lib.
    assertEquals(0, run(clone, "submoduleUpdate.useGit", true, "submodule-update", "--fetch"));
    // HEAD~1 of lib's origin is l2, the commit app records; l3 is not recorded.
    assertEquals(lib.git("rev-parse", "HEAD~1"), sub.git("rev-parse", "HEAD"));
  }

  @Test
  void checkoutMovesSubmodulesEvenWhenTheHookFails() throws Exception {
    final Repo clone = updated();
    register(clone, "l2");
    // Checking out the current branch still moves lib to l2, the commit the pull recorded.
    assertEquals(0, clone.run(List.of(), "checkout", "main"));
    assertEquals(lib.git("rev-parse", "HEAD"), sub.git("rev-parse", "HEAD"));
    assertEquals(0, clone.run(List.of(), "checkout", "HEAD~1"));
    // In the clone, HEAD~1 records l1 for lib.
    assertEquals(l1, sub.git("rev-parse", "HEAD"));

    sub.git("checkout", "-q", "main");
    // A failing checkout ends with exit 1, and lib's HEAD is still l1 afterwards.
    assertEquals(1, clone.run(List.of(), "checkout", "no-such-revision"));
    assertEquals(l1, sub.git("rev-parse", "HEAD"));
  }

  @Test
  void failedCloneFailsAllUnlessConfigured() throws Exception {
    // lib's URL now points at a path that does not exist, while lib2 gets a working one.
    app.git("config", "-f", ".gitmodules", "submodule.lib.url", tmp.resolve("missing").toString());
    app.git("submodule", "-q", "add", lib.dir.getPath(), "lib2");
    app.git("commit", "-q", "-am", "lib moved away");
    // By default the one failed clone fails the whole command.
    assertEquals(1, clone("clone").run(List.of(), "submodule-update"));

    final Repo clone = clone("other-clone");
    // With failAllIfSingleInitFails off the run succeeds, mentions the missing path and still
    // clones lib2.
    assertEquals(0, run(clone, "submoduleUpdate.failAllIfSingleInitFails", false, "submodule-update"));
    assertTrue(clone.output.contains("missing"));
    assertTrue(has(clone, "lib2/l1.txt"));
  }

  @Test
  void failedCheckoutIsPrintedUnlessConfigured() throws Exception {
    final Repo clone = updated();
    lib.resolve("l1.txt", "theirs\n").run();
    register(clone, "l2");
    sub.resolve("l1.txt", "mine\n").run();
    // Unstaging leaves lib with a local change to l1.txt, which the checkout of l2 would
    // overwrite.
    sub.git("reset", "-q");
    // With failAllIfSingleUpdateFails on, the failed checkout makes the run exit 1.
    assertEquals(1, run(clone, "submoduleUpdate.failAllIfSingleUpdateFails", true, "submodule-update"));
    // By default the run exits 0, prints git's message, and lib stays at l1.
    assertEquals(0, clone.run(List.of(), "submodule-update"));
    assertTrue(clone.output.contains("would be overwritten by checkout"), clone.output);
    assertEquals(l1, sub.git("rev-parse", "HEAD"));
  }
}
