/*
 * Feeds commands on standard input to OperationsFileDriver and runs ParamFileDriver,
 * SnpDifferentiationDriver, BootstrapDriver and OptimalAlphaDriver, all over population files
 * written into a temporary folder. Expected values come from recomputing a statistic straight from
 * the genotype and SNP files, or from comparing one program or command with another. value picks
 * the number out of a tab-separated result line, so most checks read the last field of the line
 * named by its population pair.
 */
package drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs drivers.OperationsFileDriver, and the other programs that load whole populations with ParamParser.
 * P1 and P2 hold 40 individuals each at 20 SNPs, of which rs4 and rs13 are nearly fixed for opposite alleles.
 */
public class OperationsFileDriverTest {
	static final String OPS = drivers.aggregator.OperationsFileDriverTest.DATA;
	static final String DIFF = new File("src/test/resources/diff").getAbsolutePath() + "/";
	/**
	 * Both STANDARD populations share one .snp file, and MIX combines them with ratio 0.5.
	 */
	static final String DIFF_POPULATIONS = "STANDARD P1 " + DIFF + "diff.snp " + DIFF + "p1.geno\n"
			+ "STANDARD P2 " + DIFF + "diff.snp " + DIFF + "p2.geno\n"
			+ "COMBINED MIX P1 P2 0.5\n";
	static final String POPULATIONS = "MULTIPLE " + OPS + ".snp " + OPS + ".ind " + OPS + ".geno A B C\n" + DIFF_POPULATIONS;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	String file(String contents) throws Exception {
		return Programs.file(folder, contents);
	}

	String path(String name) {
		return new File(folder.getRoot(), name).getPath();
	}

	static List<String> lines(String name) throws Exception {
		return Files.readAllLines(new File(name).toPath());
	}

	String drive(String commands) throws Exception {
		// The populations file is the program's only argument; the commands arrive as standard
		// input, one per line.
		return Programs.run(OperationsFileDriver::main, commands, file(POPULATIONS));
	}

	/** The last field of the line that starts with the given fields. */
	static double value(String output, String start) {
		for (String line : output.split("\n")) {
			if (line.startsWith(start + "\t")) {
				return Double.parseDouble(line.substring(line.lastIndexOf('\t') + 1));
			}
		}
		// A missing line fails the test with the whole output in the message, so a bare call also
		// serves as an assertion.
		throw new AssertionError(start + " not in " + output);
	}

	@Test
	public void fstLeavesOutTheIgnoredSnps() throws Exception {
		String output = drive("fst A B\n");
		String ignoring = drive("fst A B " + file("rs1 x\nrs5 x\n") + "\n");
		assertTrue(ignoring.contains("A total of 2 snps read"));
		assertNotEquals(value(output, "A\tB"), value(ignoring, "A\tB"), 1e-9);
	}

	@Test
	public void snpDiffFilesHoldAbsoluteZScores() throws Exception {
		String ignore = file("rs1 x\n");
		drive("snpdiff P1 P2 " + path("sorted") + "\ngwsnpdiff P2 P1 " + path("positional") + " " + ignore + "\n");
		List<String> sorted = lines(path("sorted"));
		assertTrue(sorted.get(0).startsWith("P1\tP2\t"));
		assertEquals(21, sorted.size());
		double previous = 0;
		// Starting previous at 0 checks both that the z column ascends and that no value is
		// negative.
		for (String line : sorted.subList(1, sorted.size())) {
			double z = Double.parseDouble(line.split("\t")[4]);
			assertTrue(z >= previous);
			previous = z;
		}
		// rs4 and rs13 are the nearly fixed SNPs, so one of them must hold the largest z score.
		assertTrue(sorted.get(20).startsWith("rs13\t130000\tA\tG\t") || sorted.get(20).startsWith("rs4\t40000\tG\tT\t"));
		List<String> positional = lines(path("positional"));
		// One line beyond the 19 SNPs kept once rs1 is ignored; rs2 at index 1 and rs4 at index 3
		// show rs1 dropped and position order kept.
		assertEquals(20, positional.size());
		assertTrue(positional.get(1).startsWith("rs2\t20000\tC\tT\t"));
		assertTrue(positional.get(3).startsWith("rs4\t40000\tG\tT\t"));
		assertTrue(Double.parseDouble(positional.get(3).split("\t")[4]) > 0);
	}

	@Test
	public void removeDiffsFindsTheSameSnpsWhicheverPopulationComesFirst() throws Exception {
		drive("removediffs P1 P2 " + path("forward") + "\nremovediffs P2 P1 " + path("backward") + "\n");
		HashSet<String> expected = new HashSet<String>(Arrays.asList("rs4", "rs13"));
		assertEquals(expected, new HashSet<String>(lines(path("forward"))));
		assertEquals(expected, new HashSet<String>(lines(path("backward"))));
	}

	@Test
	public void filtersByAlleleAndMinorAlleleFrequency() throws Exception {
		drive("filterallele A T " + path("allele") + "\nfiltermaf A 0.1 " + path("maf") + "\n");
		List<String> snps = lines(OPS + ".snp");
		List<String> genotypes = lines(OPS + ".geno");
		List<String> withT = new ArrayList<String>();
		List<String> rare = new ArrayList<String>();
		for (int i = 0; i < snps.size(); i++) {
			String[] fields = snps.get(i).split("\t");
			if (fields[4].equals("T") || fields[5].equals("T")) {
				withT.add(fields[0]);
			}
			int derived = 0;
			// Sums the allele counts of the first eight individuals; out of 16 alleles the 0.1
			// threshold is 1.6 copies, so a minor count of 1 is rare and 2 is not.
			for (char c : genotypes.get(i).substring(0, 8).toCharArray()) {
				derived += c - '0';
			}
			if (Math.min(derived, 16 - derived) <= 1.6) {
				rare.add(fields[0]);
			}
		}
		assertEquals(withT, lines(path("allele")));
		assertEquals(rare, lines(path("maf")));
		assertTrue(rare.size() > 0 && rare.size() < snps.size());
	}

	@Test
	public void wrongCommandsArePointedOut() throws Exception {
		// Each line breaks the syntax differently: an unknown command, a blank line, an unknown
		// population, both filters without arguments or with population Z, then a valid fst whose
		// ignore file lacks a trailing newline.
		String output = drive("bar A\n\nfst A Z\nfiltermaf A\nfilterallele A\nfilterallele Z T " + path("allele") + "\nfiltermaf Z 0.1 " + path("maf") + "\n"
				+ "fst P1 P2 " + file("rs1") + "\n");
		assertTrue(output.contains("bar is not a recognized command"));
		assertTrue(output.contains("Z was unrecognized"));
		assertTrue(output.contains("MAF threshold required"));
		assertTrue(output.contains("A total of 1 snps read"));
		// The final fst line is still printed, so the driver carries on past the bad lines.
		value(output, "P1\tP2");
	}

	@Test
	public void paramFileDriverPrintsFstsAndHeterozygosities() throws Exception {
		String populations = file(DIFF_POPULATIONS);
		String output = Programs.run(ParamFileDriver::main, "", populations, file("P1 P1\nP2 MIX\nP1 P2"));
		double heterozygosity = 0;
		for (String line : lines(DIFF + "p1.geno")) {
			double derived = 0;
			for (char c : line.toCharArray()) {
				derived += c - '0';
			}
			// Each of the 40 individuals carries two alleles, so p is the digit sum over 80, and
			// the mean of 2p(1 − p) over 20 SNPs is expected for P1 against itself; a sum of 20
			// gives p = 0.25 and adds 0.375 / 20.
			heterozygosity += 2 * (derived / 80) * (1 - derived / 80) / 20;
		}
		assertEquals(heterozygosity, value(output, "P1\tP1"), 1e-12);
		assertTrue(value(output, "P1\tP2") > value(output, "MIX\tP2"));
		// Three result lines, one per requested pair, beside three other lines.
		assertEquals(3, output.split("\n").length - 3);
		// without a pairs file: every pair of the three populations, and each one with itself
		assertEquals(6, Programs.run(ParamFileDriver::main, "", populations).split("\n").length - 2);
	}

	@Test
	public void snpDifferentiationDriverWritesAFilePerPair() throws Exception {
		String prefix = path("out_");
		Programs.run(SnpDifferentiationDriver::main, "", file(DIFF_POPULATIONS), file("P1 P2\n"), prefix);
		List<String> lines = lines(prefix + "P1_P2.snpdiff");
		assertTrue(lines.get(0).startsWith("P1\tP2\t"));
		// A header and 20 SNP lines; unlike the OperationsFileDriver file, the last line has no
		// position between id and alleles.
		assertEquals(21, lines.size());
		assertTrue(lines.get(20).matches("rs(4\tG\tT|13\tA\tG)\t[0-9.E]+"));
		// The folder's input files come from newFile, which doesn't give them a .snpdiff name, so
		// this counts only the single requested pair.
		assertEquals(1, folder.getRoot().list((dir, name) -> name.endsWith(".snpdiff")).length);
	}

	@Test
	public void bootstrapDriverPrintsTheFstOfEachPair() throws Exception {
		String output = Programs.run(BootstrapDriver::main, "", DIFF + "diff.snp", DIFF + "p1.geno", DIFF + "diff.snp", DIFF + "p2.geno");
		String fst = drive("fst P1 P2\n");
		String[] lines = output.trim().split("\n");
		// The last printed line must match the fst command's P1–P2 value over the same files.
		assertEquals(value(fst, "P1\tP2"), Double.parseDouble(lines[lines.length - 1]), 1e-12);
	}

	@Test
	public void optimalAlphaDriverPrintsAlpha() throws Exception {
		String output = Programs.run(OptimalAlphaDriver::main, "", file(POPULATIONS), "A", "B", "C");
		String[] lines = output.trim().split("\n");
		assertTrue(Double.isFinite(Double.parseDouble(lines[lines.length - 1])));
	}
}
