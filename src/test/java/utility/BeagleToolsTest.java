/*
 * Runs each Beagle utility's main through Programs.run with empty input. Each test checks printed
 * lines or written files against values read back from the window file. The alleles helper finds a
 * marker line by its "M", tab, id and tab prefix and splits the rest on tabs.
 */
package utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drivers.Programs;

/**
 * Runs the Beagle utilities on a window that beagleize wrote: rs9 to rs15 of the test populations, 48 haplotypes.
 */
public class BeagleToolsTest {
	private static final String WINDOW = new File("src/test/resources/beagle/window.beagle").getAbsolutePath();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static String run(Programs.Program program, String... args) {
		return Programs.run(program, "", args);
	}

	/** The alleles of the given SNP in a Beagle file. */
	static String[] alleles(String file, String id) throws Exception {
		for (String line : Files.readAllLines(new File(file).toPath())) {
			if (line.startsWith("M\t" + id + "\t")) {
				// The offset skips the "M", both tabs and the id, so for "rs14" the alleles start
				// at index 7.
				return line.substring(3 + id.length()).split("\t");
			}
		}
		throw new AssertionError(id + " not in " + file);
	}

	@Test
	public void ihsCalculatorPrintsMafAndIhsOfEachSnp() throws Exception {
		String[] lines = run(BeagleIhsCalculator::main, drivers.aggregator.OperationsFileDriverTest.DATA + ".snp", WINDOW).split("\n");
		// One line per SNP of rs9 to rs15, so lines[5] is rs14.
		assertEquals(7, lines.length);
		int minor = 0;
		for (String allele : alleles(WINDOW, "rs14")) {
			minor += allele.equals("T") ? 1 : 0;
		}
		String[] rs14 = lines[5].split("\t");
		assertEquals("rs14", rs14[0]);
		// The expected frequency is the count of T alleles at rs14 over the 48 haplotypes.
		assertEquals(minor / 48.0, Double.parseDouble(rs14[1]), 1e-12);
		assertTrue(Double.isFinite(Double.parseDouble(rs14[2])));
	}

	@Test
	public void medianFinderPrintsTheMiddleSnpWithinTheFrequencies() {
		// rs13 has a minor-allele frequency of exactly 0.5
		assertEquals("rs12\n", run(BeagleMedianFinder::main, "0.1", "0.5", WINDOW));
	}

	@Test
	public void resamplersDrawCarriersOfTheMinorAlleleAtTheFrequencyGiven() throws Exception {
		try {
			// The resampler writes rs12.resampled into the working directory, which is why the
			// finally block deletes it.
			run(BeagleResampler::main, "rs12", "1.0", "10", WINDOW);
			assertEquals(String.join("", java.util.Collections.nCopies(10, "G")), String.join("", alleles("rs12.resampled", "rs12")));
			// a second file's draw goes to a file of its own
			run(FrequencyEhhProducer::main, "rs12", "0.0", "12", WINDOW, WINDOW);
			for (String resampled : new String[] {"rs12.resampled", "rs12.1.resampled"}) {
				assertEquals(7, Files.readAllLines(new File(resampled).toPath()).size());
				assertEquals(String.join("", java.util.Collections.nCopies(12, "T")), String.join("", alleles(resampled, "rs12")));
			}
		} finally {
			new File("rs12.resampled").delete();
			new File("rs12.1.resampled").delete();
		}
	}

	@Test
	public void resultsNormalizerUsesTheMeanAndDeviationOfTheMafBin() throws Exception {
		File unselected = folder.newFile();
		Files.write(unselected.toPath(), "a 0.3 1.0\nb 0.31 3.0\nc 0.1 5\n".getBytes());
		File results = folder.newFile();
		Files.write(results.toPath(), "d 0.305 4.0\ne 0.3 0.0\n".getBytes());
		run(BeagleResultsNormalizer::main, unselected.getPath(), results.getPath());
		// d and e both lie 2 from the mean 2.0 of a and b, whose deviation is 1.0. c, at frequency
		// 0.1, is outside their bin.
		assertEquals("2.0\n2.0\n", new String(Files.readAllBytes(new File(results.getPath() + ".norm").toPath())));
	}
}
