package drivers.aggregator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drivers.Programs;

/**
 * Runs the commands of drivers.aggregator.OperationsFileDriver on three populations, A, B and C, of
 * eight individuals each, alternately male and female, typed at 33 SNPs 300 kb apart; rs10 is an A/T SNP.
 */
public class OperationsFileDriverTest {
	/**
	 * Shared by the other test classes as the prefix of the .snp, .ind, .geno and other files.
	 */
	public static final String DATA = new File("src/test/resources/ops").getAbsolutePath() + "/pops";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static String multiple(String name, String population) {
		return "MULTIPLE " + name + " " + DATA + ".snp " + DATA + ".ind " + DATA + ".geno " + population + "\n";
	}

	static final String POPULATIONS = multiple("A", "A") + multiple("B", "B") + multiple("C", "C");

	String drive(String populations, String commands) throws Exception {
		return Programs.run(OperationsFileDriver::main, commands, Programs.file(folder, populations));
	}

	String path(String name) {
		return new File(folder.getRoot(), name).getPath();
	}

	List<String> lines(String name) throws Exception {
		return Files.readAllLines(new File(name).toPath());
	}

	/** The values that follow "first second" on the lines of output, in order. */
	static List<Double> values(String output, String first, String second) {
		List<Double> values = new ArrayList<Double>();
		for (String line : output.split("\n")) {
			String[] fields = line.split("\t");
			// Exactly three fields, so longer lines that start with the same names are not
			// counted.
			if (fields.length == 3 && fields[0].equals(first) && fields[1].equals(second)) {
				values.add(Double.parseDouble(fields[2]));
			}
		}
		return values;
	}

	/** The first line alldetails writes for the population. */
	String firstDetail(String populations, String population) throws Exception {
		drive(populations, "alldetails " + population + " " + path(population) + "\n");
		// Fields: id, position, individual count, two alleles, and the first allele's frequency.
		return lines(path(population)).get(0);
	}

	@Test
	public void standardAndMultiplePopulationsSelectIndividuals() throws Exception {
		String populations = POPULATIONS
				+ "STANDARD ALL " + DATA + ".snp " + DATA + ".geno\n"
				+ "STANDARD FIRST " + DATA + ".snp " + DATA + ".geno 0 7\n"
				+ "STANDARD REST " + DATA + ".snp " + DATA + ".geno 8 23\n"
				+ multiple("NOTA", "-A") + multiple("HALF", "A 0 3")
				+ "STANDARD FIRSTHALF " + DATA + ".snp " + DATA + ".geno 0 3\n";
		// rs1 is 000000101122000001210111: A has 15 reference copies of 16
		assertEquals("rs1\t100000\t8.0\tA\tG\t0.9375", firstDetail(populations, "A"));
		assertEquals(firstDetail(populations, "A"), firstDetail(populations, "FIRST"));
		assertEquals(firstDetail(populations, "REST"), firstDetail(populations, "NOTA"));
		assertEquals(firstDetail(populations, "FIRSTHALF"), firstDetail(populations, "HALF"));
		// All 24 individuals, 48 alleles: A 1, B 6 and C 7 derived copies leave 34/48.
		assertEquals("rs1\t100000\t24.0\tA\tG\t0.7083333333333334", firstDetail(populations, "ALL"));
	}

	@Test
	public void ancestryPopulationCountsOnlyTheGivenAncestry() throws Exception {
		String populations = "ANCESTRY E " + DATA + ".snp " + DATA + ".geno " + DATA + ".snp " + DATA + ".anc E\n";
		String calls = lines(DATA + ".anc").get(0);
		String genotypes = lines(DATA + ".geno").get(0);
		int individuals = 0;
		int derived = 0;
		for (int i = 0; i < calls.length(); i++) {
			// A column counts only where the .anc line calls that individual E.
			if (calls.charAt(i) == 'E') {
				individuals++;
				derived += genotypes.charAt(i) - '0';
			}
		}
		String[] fields = firstDetail(populations, "E").split("\t");
		assertEquals(individuals, Double.parseDouble(fields[2]), 1e-9);
		// fields[5] is 1 - derived / (2 · individuals).
		assertEquals(1 - derived / (2.0 * individuals), Double.parseDouble(fields[5]), 1e-9);
		// the next command reads the population again
		drive(populations, "alldetails E " + path("first") + "\nalldetails E " + path("again") + "\n");
		// Reading the population twice must give the same result.
		assertEquals(lines(path("first")), lines(path("again")));
	}

	@Test
	public void xchrPopulationCountsMalesAtHalfWeight() throws Exception {
		String populations = "XCHR X " + DATA + ".snp " + DATA + ".ind " + DATA + ".geno A\n"
				+ "XCHR XMALES " + DATA + ".snp " + DATA + ".ind " + DATA + ".geno A 0 0\n";
		// four males at half weight and four females; rs1 reads 0000 in the females, 0001 in the males
		assertEquals("rs1\t100000\t6.0\tA\tG\t0.9583333333333334", firstDetail(populations, "X"));
		// Only individual 0, a male reading 0, at half weight.
		assertEquals("rs1\t100000\t0.5\tA\tG\t1.0", firstDetail(populations, "XMALES"));
	}

	@Test
	public void summaryCombinedAndSubtractedPopulations() throws Exception {
		String populations = POPULATIONS + "SUMMARY SUM " + DATA + ".summary\n"
				+ "COMBINED AB A B 0.5\nSUBTRACT SUB AB B 0.5\n";
		assertEquals("rs1\t100000\t20.0\tA\tG\t0.472", firstDetail(populations, "SUM"));
		// rs1: one-allele frequency 1/16 in A and 6/16 in B, 16 alleles each
		assertEquals("rs1\t100000\t16.0\tA\tG\t0.78125", firstDetail(populations, "AB"));
		String[] fields = firstDetail(populations, "SUB").split("\t");
		// (7/32 - 0.5 · 6/16) / 0.5 = 1/16, so subtracting B from AB gives back A's 0.9375.
		assertEquals(0.9375, Double.parseDouble(fields[5]), 1e-9);
	}

	@Test
	public void fstCommandsPrintAValueForEachPair() throws Exception {
		File ignore = folder.newFile();
		Files.write(ignore.toPath(), "rs1 x\nrs2 x\n".getBytes());
		// The second command ignores rs1 and rs2, and otherfst adds a third A B value.
		String output = drive(POPULATIONS, "fst A B\nfst A B " + ignore + "\notherfst A B 0.0\nfst A C\n");
		List<Double> ab = values(output, "A", "B");
		assertEquals(3, ab.size());
		assertTrue(output.contains("A total of 2 snps read"));
		assertNotEquals(ab.get(0), ab.get(1));
		for (double fst : ab) {
			assertTrue(fst > 0 && fst < 1);
		}
		assertTrue(values(output, "A", "C").get(0) > 0);
	}

	@Test
	public void fstErrorBarsPrintsWindowFstsThenTheirSpread() throws Exception {
		String[] output = drive(POPULATIONS, "fsterrorbars A B\n").trim().split("\n");
		// 1 Mb windows of four SNPs, and rs33 alone
		int windows = 9;
		double sd = Double.parseDouble(output[output.length - 2]);
		// The last line is the standard error: the spread on the line before, over √9.
		assertEquals(sd / Math.sqrt(windows), Double.parseDouble(output[output.length - 1]), 1e-12);
	}

	@Test
	public void binnedFstByFunctionAndBStatistic() throws Exception {
		String output = drive(POPULATIONS, "fstfunc A B " + DATA + ".func\nfstbstat A B " + DATA + ".bstat\n");
		// 32 unambiguous SNPs: 20 genic, 12 not
		assertTrue(output.contains("MISSENSE\t"));
		assertTrue(output.matches("(?s).*\nGenic\t[-0-9.E]+\t20.0\nNonGenic\t[-0-9.E]+\t12.0\n.*"));
		// B statistics 150 up to 2 Mb, 450 up to 5 Mb, 820 up to 11 Mb, in bins of 100
		assertTrue(output.matches("(?s).*\n1\t[-0-9.E]+\t7.0\n4\t[-0-9.E]+\t9.0\n8\t[-0-9.E]+\t16.0\n.*"));
	}

	@Test
	public void checkAndOptimalAlpha() throws Exception {
		String output = drive(POPULATIONS, "check A B 0.1 0.0\noptimala A B C\n");
		// The value after "E[chi] = " must be the one on the A B line.
		String expected = output.split("E\\[chi\\] = ")[1].split("\n")[0];
		assertEquals(Double.parseDouble(expected), values(output, "A", "B").get(0), 1e-12);
		String[] lines = output.trim().split("\n");
		assertTrue(Double.isFinite(Double.parseDouble(lines[lines.length - 1])));
		// a SNP fixed in both populations leaves E[chi] as it is
		String snp = Programs.file(folder, String.join("\n", lines(DATA + ".snp")) + "\nrs34\t1\t0.0\t10000000\tA\tG\n");
		String geno = Programs.file(folder, String.join("\n", lines(DATA + ".geno")) + "\n000000000000000000000000\n");
		String fixed = "MULTIPLE A " + snp + " " + DATA + ".ind " + geno + " A\nMULTIPLE B " + snp + " " + DATA + ".ind " + geno + " B\n";
		assertEquals(values(output, "A", "B").get(0), values(drive(fixed, "check A B 0.1 0.0\n"), "A", "B").get(0), 1e-12);
	}

	@Test
	public void snpDiffFilesHoldTheFstThenAbsoluteZScores() throws Exception {
		String fst = drive(POPULATIONS, "fst A B\n");
		drive(POPULATIONS, "snpdiff A B " + path("sorted") + "\ngwsnpdiff A B " + path("positional") + "\n"
				+ "constsnpdiff A B C " + path("const") + "\nconstgwsnpdiff A B C " + path("constpositional") + "\n");
		List<String> sorted = lines(path("sorted"));
		// The first line of a snpdiff file is the FST of the pair.
		assertEquals(Double.toString(values(fst, "A", "B").get(0)), sorted.get(0));
		// A header plus 32 SNP lines.
		assertEquals(33, sorted.size());
		double previous = 0;
		for (String line : sorted.subList(1, sorted.size())) {
			double z = Double.parseDouble(line.split("\t")[4]);
			assertTrue(z >= previous);
			previous = z;
		}
		List<String> positional = lines(path("positional"));
		assertTrue(positional.get(1).startsWith("rs1\t100000\tA\tG\t"));
		assertTrue(positional.get(32).startsWith("rs33\t9700000\tA\tG\t"));
		// Naming C must leave both files unchanged.
		assertEquals(sorted, lines(path("const")));
		assertEquals(positional, lines(path("constpositional")));
	}

	@Test
	public void bStatisticSnpDiffWritesABinFilePerBin() throws Exception {
		try {
			// The bin files go to the working directory, hence the cleanup in finally.
			drive(POPULATIONS, "bstatsnpdiff A B " + DATA + ".bstat 300\n");
			// Bins of 300: 150 goes to bin 0, 450 to bin 1 and 820 to bin 2, matching 7, 9 and 16
			// SNPs.
			assertEquals(7, lines("A.B.bin0").size());
			assertEquals(9, lines("A.B.bin1").size());
			assertEquals(16, lines("A.B.bin2").size());
		} finally {
			for (int bin = 0; bin < 3; bin++) {
				new File("A.B.bin" + bin).delete();
			}
		}
	}

	@Test
	public void detailCommandsWriteFrequencies() throws Exception {
		File only = folder.newFile();
		Files.write(only.toPath(), "rs3 x\n".getBytes());
		drive(POPULATIONS, "fulldetail A B " + path("full") + "\nonlydetail A B " + path("only") + " " + only + "\n");
		List<String> full = lines(path("full"));
		// A's one-allele frequency is 1/16 and B's is 6/16.
		assertEquals(32, full.size());
		assertEquals("rs1\tA\tG\tA\tG\t0.0625\t0.375\t0.375", full.get(0));
		assertEquals(1, lines(path("only")).size());
		assertTrue(lines(path("only")).get(0).startsWith("rs3\t"));
	}

	@Test
	public void treeCommandsEstimateBranchesAndWriteStatistics() throws Exception {
		String output = drive(POPULATIONS, "tripletree A B C\naptree A B C\n"
				+ "treeselect A B C none " + path("t1") + " " + path("t2") + " " + path("t3") + "\n");
		assertTrue(output.matches("(?s).*\nA\t[0-9.E-]+\nB\t[0-9.E-]+\nC\t[0-9.E-]+\n.*"));
		for (String name : new String[] {"t1", "t2", "t3"}) {
			List<String> lines = lines(path(name));
			assertFalse(lines.isEmpty());
			assertEquals(7, lines.get(0).split("\t").length);
		}
	}

	@Test
	public void binnedTreeSelectWritesABinFilePerPopulation() throws Exception {
		try {
			drive(POPULATIONS, "bintreeselect A B C " + DATA + ".bstat 300\n");
			for (String population : new String[] {"A", "B", "C"}) {
				for (int bin = 0; bin < 3; bin++) {
					assertFalse(lines(population + ".bin" + bin).isEmpty());
				}
			}
		} finally {
			for (String population : new String[] {"A", "B", "C"}) {
				for (int bin = 0; bin < 3; bin++) {
					new File(population + ".bin" + bin).delete();
				}
			}
		}
	}

	@Test
	public void pbsAndLsblWriteAFilePerPopulation() throws Exception {
		drive(POPULATIONS, "pbs A B C none " + path("p1") + " " + path("p2") + " " + path("p3") + "\n"
				+ "lsbl A B C none " + path("l1") + " " + path("l2") + " " + path("l3") + "\n");
		// B's one-allele frequency at rs1 is 6/16.
		assertTrue(lines(path("p2")).get(0).startsWith("rs1\t0.375\t"));
		assertEquals(33, lines(path("p3")).size());
		assertTrue(lines(path("l1")).get(0).startsWith("rs1\t100000\tA\tG\t"));
		assertEquals(33, lines(path("l3")).size());
	}

	@Test
	public void beagleizeWritesTheWholeWindowOfEachSelectedSnpAndGoesOn() throws Exception {
		// rs17 to rs33 moved to chromosome 2, from 100 kb on; SNPs more than 2 Mb apart are selected
		List<String[]> snps = new ArrayList<String[]>();
		StringBuilder file = new StringBuilder();
		for (String line : lines(DATA + ".snp")) {
			String[] fields = line.split("\t");
			int position = Integer.parseInt(fields[3]);
			// rs17 sits at 4.9 Mb and becomes 100 kb on chromosome 2.
			if (position > 4800000) {
				fields[1] = "2";
				fields[3] = Integer.toString(position - 4800000);
			}
			snps.add(fields);
			file.append(String.join("\t", fields)).append('\n');
		}
		String snp = Programs.file(folder, file.toString());
		String populations = "STANDARD ALL " + snp + " " + DATA + ".geno\nSTANDARD FIRST " + snp + " " + DATA + ".geno 0 7\n";
		// rs15's window is open at the end of chromosome 1, rs31's at the end of the input
		List<String> selected = Arrays.asList("rs1", "rs8", "rs15", "rs17", "rs24", "rs31");
		try {
			// The minor-allele frequency must lie within 0.0 to 0.5. Windows reach 1 Mb either
			// side of a selected SNP.
			String output = drive(populations, "beagleize ALL 0.0 0.5 2000000\nfst ALL FIRST\n");
			assertTrue(output.contains("done"));
			// The fst after beagleize must still run.
			assertEquals(1, values(output, "ALL", "FIRST").size());
			for (String[] center : snps) {
				if (!selected.contains(center[0])) {
					continue;
				}
				List<String> window = new ArrayList<String>();
				for (String[] fields : snps) {
					if (fields[1].equals(center[1]) && Math.abs(Integer.parseInt(fields[3]) - Integer.parseInt(center[3])) <= 1000000) {
						window.add(fields[0]);
					}
				}
				List<String> written = new ArrayList<String>();
				for (String line : lines(center[0] + ".beagle")) {
					written.add(line.split("\t")[1]);
				}
				assertEquals(window, written);
			}
			String rs8 = lines("rs8.beagle").get(3);
			assertTrue(rs8.startsWith("M\trs8\tG\tG\tG\tG\tT\tG\t"));
			// Two leading fields, then two alleles for each of the 24 individuals.
			assertEquals(2 + 2 * 24, rs8.split("\t").length);
		} finally {
			for (String id : selected) {
				// .beagle files are written to the working directory.
				new File(id + ".beagle").delete();
			}
		}
		// no SNP has a minor-allele frequency above 0.5
		String output = drive(populations, "beagleize ALL 0.6 0.7 2000000\nfst ALL FIRST\n");
		assertTrue(output.contains("done"));
		assertEquals(1, values(output, "ALL", "FIRST").size());
	}

	@Test
	public void wrongCommandsArePointedOut() throws Exception {
		// blank lines, missing arguments and output files, and an id file without a final line break go by too
		String output = drive(POPULATIONS, "foo A\n\n  \nfst A Q\nsnpdiff A B\notherfst A B\npbs A B C none\nfstfunc A B\n"
				+ "bstatsnpdiff A B " + DATA + ".bstat\n"
				+ "fst A B " + Programs.file(folder, "rs1") + "\nfst A B " + path("none") + "\n");
		assertTrue(output.contains("foo is not a recognized command"));
		assertTrue(output.contains("Q was unrecognized"));
		assertTrue(output.contains("please specify an output file. command terminated."));
		assertTrue(output.contains("A total of 1 snps read"));
		assertTrue(output.contains(path("none") + " was not found, no snps read"));
		// Only two A B value lines come out of all these commands.
		assertEquals(2, values(output, "A", "B").size());
	}
}
