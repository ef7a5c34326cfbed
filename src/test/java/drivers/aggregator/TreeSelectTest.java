/*
 * Runs TreeSelect's main through Programs.run on the test populations and checks its completion
 * message and output files. The output file paths go in as input text and the populations file is
 * the only argument.
 */
package drivers.aggregator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drivers.Programs;

public class TreeSelectTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Passes the input text and the arguments to TreeSelect's main and returns what it printed.
	 */
	private static String treeSelect(String input, String... args) {
		return Programs.run(TreeSelect::main, input, args);
	}

	@Test
	public void writesTheStatisticOfEachPopulation() throws Exception {
		String populations = Programs.file(folder, OperationsFileDriverTest.POPULATIONS);
		String[] outputs = {new File(folder.getRoot(), "o1").getPath(), new File(folder.getRoot(), "o2").getPath(),
				new File(folder.getRoot(), "o3").getPath()};
		// The three paths are joined by spaces into one input string.
		String output = treeSelect(String.join(" ", outputs), populations);
		assertTrue(output.endsWith("complete\n"));
		for (String name : outputs) {
			List<String> lines = Files.readAllLines(new File(name).toPath());
			// The first row of each file holds the same leading fields for rs1; the statistic
			// after the last tab is not compared.
			assertTrue(lines.get(0).startsWith("rs1\t100000\tA\tG\t"));
		}
	}

	@Test
	public void printsUsageWithoutArguments() {
		assertEquals("Usage: java -jar TreeSelect.jar populations < output_files\n", treeSelect(""));
	}
}
