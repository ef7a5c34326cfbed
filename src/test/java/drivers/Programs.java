package drivers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;

/**
 * Runs a program's main as a user would, with the given standard input, and returns what it printed.
 */
public class Programs {
	public interface Program {
		void main(String[] args) throws Exception;
	}

	public static String run(Program program, String input, String... args) {
		// Saved so that finally restores them even when main throws; later tests would otherwise
		// print into this buffer.
		InputStream in = System.in;
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes()));
			// Standard output and error share one autoflushing buffer, so messages stay in printed
			// order.
			System.setOut(new PrintStream(captured, true));
			System.setErr(new PrintStream(captured, true));
			program.main(args);
		} catch (Exception e) {
			// Wrapped because run declares no checked exceptions.
			throw new RuntimeException(e);
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		return captured.toString();
	}

	/** Writes a new file of the folder and returns its path. */
	public static String file(TemporaryFolder folder, String contents) throws IOException {
		// newFile picks a unique name, and the file goes away with the folder after the test.
		File file = folder.newFile();
		Files.write(file.toPath(), contents.getBytes());
		return file.getPath();
	}
}
