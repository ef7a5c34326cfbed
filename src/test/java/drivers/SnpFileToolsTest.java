/*
 * Runs each small command-line tool on inline files written to a temporary folder, comparing its
 * printed text or output file with a literal worked out from the inputs.
 */
package drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the standalone tools of the drivers package on small files.
 */
public class SnpFileToolsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	String file(String contents) throws Exception {
		return Programs.file(folder, contents);
	}

	static String run(Programs.Program program, String... args) {
		return Programs.run(program, "", args);
	}

	@Test
	public void addLocationsJoinsTreeLinesAndLocations() throws Exception {
		String output = folder.getRoot() + "/out";
		String printed = run(AddLocations::main, file("rs1 0.2 0.3 1.1\nrs2 0.4 0.5 2.2\nrs3 0.6 0.5 0.3\n"),
				file("rs2 200 x\nrs1 100 y\nrs9 900 z\n"), output);
		// Lines follow the location file's order as id, position and the tree line's remainder
		// with its leading space; rs9 has no tree line and is left out.
		assertEquals("rs2\t200\t 0.4 0.5 2.2\nrs1\t100\t 0.2 0.3 1.1\n", new String(Files.readAllBytes(new File(output).toPath())));
		assertTrue(printed.contains("1 lines unaccounted for"));
	}

	@Test
	public void clearUnusedSnpsPrintsTheIdsNotYetUsed() throws Exception {
		// For each line of the second file, the ids absent from the first are printed, each
		// followed by two spaces; spaces, commas and equals signs all separate ids.
		assertEquals("rs3  rs4  \nrs6  \n", run(ClearUnusedSnps::main, file("rs1 rs2\nrs5\n"), file("rs1 rs3,rs4\nrs5=rs6\n")));
	}

	@Test
	public void getSnpDetailReportsEachSnpOfTheThreeFiles() throws Exception {
		String output = run(GetSnpDetail::main, file("rs1,rs2\n"), file("rs1 7 0.2 0.3 1.1\nrs2 9 0.4 0.5 2.2\n"),
				file("rs1 7 0.25 0.3 1.3\nrs2 9 0.45 0.5 2.5\n"), file("rs1 7 0.21 0.3 1.0\nrs2 9 0.41 0.5 2.0\n"));
		assertTrue(output.startsWith("SNPID\tLOCATION\tNIG+EA\tAA\tGAMBIA+EA\tCENTRAL\tCHI-NIG\tCHI-AA\tCHI-GAM\n"));
		// LOCATION shows 2 and 1, not the files' 9 and 7; the next three columns take each file's
		// third field, then the first file's fourth, then each file's fifth.
		assertTrue(output.contains("rs2\t2\t0.4\t0.45\t0.41\t0.5\t2.2\t2.5\t2.0\n"));
		assertTrue(output.contains("rs1\t1\t0.2\t0.25\t0.21\t0.3\t1.1\t1.3\t1.0\n"));
	}

	@Test
	public void plinkPeakFinderRecordsThePeakOpenAtTheEnd() throws Exception {
		StringBuilder assoc = new StringBuilder(" CHR SNP BP A1 F_A F_U A2 CHISQ P OR\n");
		for (int row = 1; row <= 60; row++) {
			// && binds tighter than ||, so rows 10–12 and 57–59 get 1e-6, row 11 gets 1e-8 and
			// every other row 0.3.
			String p = row == 11 ? "1e-8" : (row >= 10 && row <= 12) || row >= 57 && row <= 59 ? "1e-6" : "0.3";
			assoc.append("1 rs" + row + " " + row * 10000 + " A 0.3 0.2 G 5.1 " + p + " 1.5\n");
		}
		// Fields: chromosome, top SNP, its position, −log10 of its p, row count and summed −log10
		// p, 6 + 8 + 6 = 20 and 6 + 6 + 6 = 18.
		assertEquals("1\trs11\t110000\t8.0\t3\t20.0\n1\trs57\t570000\t6.0\t3\t18.0\n",
				run(PlinkPeakFinder::main, file(assoc.toString())));
	}

	@Test
	public void snpDiffPeakFinderPrintsEachPeak() throws Exception {
		StringBuilder snpdiff = new StringBuilder("0.05\n");
		for (int row = 1; row <= 30; row++) {
			double z = row == 5 || row == 6 ? 6.5 : row == 30 ? 7.0 : 1.0 + row / 100.0;
			snpdiff.append("rs" + row + "\t" + row * 20000 + "\tA\tG\t" + z + "\n");
		}
		String[] peaks = run(SnpDiffPeakFinder::main, file(snpdiff.toString())).split("\n");
		assertEquals(2, peaks.length);
		// 10.09, and 20.19 over two rows, equal −log10 of the two-sided normal tail beyond 6.5, as
		// 11.59 does for 7.0.
		assertTrue(peaks[0].matches("rs5\t5\t100000\tG\tA\t10\\.09[0-9]*\t2\t20\\.19[0-9]*"));
		assertTrue(peaks[1].startsWith("rs30\t30\t600000\tG\tA\t11.59"));
	}

	@Test
	public void snpDiffComparisonSortsByTheDifferenceOfTheTwoFiles() throws Exception {
		String first = file("P1\tP2\t0.1\nrs1\tA\tG\t0.5\nrs2\tA\tG\t1.0\nrs3\tC\tT\t2.0\n");
		String second = file("P1\tP2\t0.1\nrs1\t100\tA\tG\t0.9\nrs2\t200\tA\tG\t1.1\nrs3\t300\tC\tT\tNaN\n");
		// rs3's NaN drops it; the rest are ordered by how far their two values differ, 0.1 for rs2
		// before 0.4 for rs1.
		assertEquals("rs2\t1.0\t1.1\nrs1\t0.5\t0.9\n", run(SnpDiffComparison::main, first, second));
	}

	@Test
	public void snpDiffSorterFollowsTheOrderOfTheSnpFile() throws Exception {
		String snpdiff = file("0.1\nrs1\t100\tA\tG\t0.6\nrs3\t300\tC\tT\t1.8\n");
		// Order follows the SNP file after its header; rs9 has no snpdiff line, and an empty field
		// follows each id.
		assertEquals("rs3\t\t300\tC\tT\t1.8\nrs1\t\t100\tA\tG\t0.6\n",
				run(SnpDiffSorter::main, snpdiff, file("header\nrs3 x\nrs9\nrs1 y\n")));
	}

	@Test
	public void pvsPPlotGeneratorPrintsItsOneLine() {
		assertEquals("\t1.0\t6.334248366623996E-5\t4\n", run(PvsPPlotGenerator::main));
	}
}
