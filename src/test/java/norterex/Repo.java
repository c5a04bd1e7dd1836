package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

/**
 * A git repository in a test's folder, and the start run in it.
 */
final class Repo {
	final File dir;
	String output = "";

	Repo(Path parent, String name) throws Exception {
		dir = parent.resolve(name).toFile();
		dir.mkdirs();
		git("init", "-q", "-b", "main");
	}

	Repo(File dir) {
		this.dir = dir;
	}

	String git(String... args) throws Exception {
		return new GitCommands(dir).run(args).strip();
	}

	/**
	 * One commit a name: its file name.txt holds the name.
	 */
	Repo commit(String... names) throws Exception {
		for (final String name : names) {
			Files.writeString(dir.toPath().resolve(name + ".txt"), name + "\n");
			git("add", "-A");
			git("commit", "-q", "-m", name);
		}
		return this;
	}

	/**
	 * A step of a start's input: writes {@code file} and adds it, e.g. to resolve a conflict.
	 */
	Runnable resolve(String file, String content) {
		return () -> {
			try {
				Files.writeString(dir.toPath().resolve(file), content);
				git("add", file);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
	}

	/**
	 * The subjects of {@code rev}'s history, newest first, one line; merges fail the test.
	 */
	String log(String rev) throws Exception {
		return git("log", "--format=%s%x20", "--first-parent", rev).replace(" \n", " ").strip()
			+ (git("rev-list", "--merges", rev).isEmpty() ? "" : " (merges)");
	}

	/**
	 * Runs the start; the input's Runnables run when the start reads up to them.
	 */
	int run(List<Object> input, String... args) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final int exit = new Main(dir, lines(input.iterator()), new PrintStream(out, true)).run(args);
		output = out.toString();
		return exit;
	}

	private static InputStream lines(Iterator<Object> items) {
		return new InputStream() {
			private byte[] line = new byte[0];
			private int pos;

			@Override
			public int read() {
				while (pos == line.length) {
					if (!items.hasNext()) {
						return -1;
					}
					final Object item = items.next();
					if (item instanceof Runnable action) {
						action.run();
					} else {
						line = (item + "\n").getBytes();
						pos = 0;
					}
				}
				return line[pos++];
			}

			@Override
			public int read(byte[] b, int off, int len) {
				final int c = read();
				if (c < 0) {
					return -1;
				}
				b[off] = (byte) c;
				return 1;
			}
		};
	}
}
