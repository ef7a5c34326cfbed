/*
 * Reads named population readers from the parameter file given as the first argument, then runs a
 * command interpreter over standard input, one command per line. The first token on each line
 * picks a branch, compared without regard to case except for bstatsnpdiff; the remaining tokens
 * are read in a fixed order by the helpers getPop, getOutputFile and getSnps. Each branch then
 * builds one aggregator from the data_processors package and either prints its result or writes
 * into files the command named. The readers in the pops map are shared by every command, so each
 * one is reset whenever it is handed out. A malformed or unknown command is skipped, and the loop
 * carries on until standard input runs out.
 */
package drivers.aggregator;

import data_processors.aggregators.AllPairsTreeAggregator;
import data_processors.aggregators.BinnedPairDiffAggregator;
import data_processors.aggregators.BinnedTreeSelectAggregator;
import data_processors.aggregators.CheckChiValidity;
import data_processors.aggregators.FstAggregator;
import data_processors.aggregators.FstAlphaAggregator;
import data_processors.aggregators.FstBStatisticAggregator;
import data_processors.aggregators.FstErrorBarsAggregator;
import data_processors.aggregators.FstFunctionalStatusAggregator;
import data_processors.aggregators.LsblAggregator;
import data_processors.aggregators.OtherFstAggregator;
import data_processors.aggregators.PbsAggregator;
import data_processors.aggregators.ReestimatingTreeBasedStatisticAggregator;
import data_processors.aggregators.SnpDetailAggregator;
import data_processors.aggregators.SnpPairDetailAggregator;
import data_processors.aggregators.SnpZScoreAggregator;
import data_processors.aggregators.TripleTreeAggregator;
import data_processors.aggregators.utility.BeagleRewritingAggregator;
import data_processors.aggregators.utility.SnpMafSelector;

import data_types.AbstractSnp;
import data_types.Snp;

import drivers.params.FstPairsParser;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Scanner;
import java.util.Set;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

import parser.BStatisticReader;
import parser.FunctionalityReader;
import parser.aggregator.AbstractAggregatingReader;

import utility.BinnedFstCalculation;

public class OperationsFileDriver {
    /**
     * Used only by treeselect, to log the halved pairwise estimates at debug level.
     */
    private static Logger log = Logger.getLogger(OperationsFileDriver.class);

    /**
     * Consumes one token as a population name and returns its reader from pops, or null with a
     * message on standard error. An unrecognized name still uses up its token, so later arguments
     * keep their positions. If the line has no tokens left, every later getPop call on that line
     * also returns null. Giving the same name twice returns the same reader object both times.
     */
    private static AbstractAggregatingReader getPop(Scanner command_scanner, Map<String, AbstractAggregatingReader> pops) {
        if (!command_scanner.hasNext()) {
            System.err.println("please specify the populations. command terminated.");
            return null;
        }
        String pop1_name = command_scanner.next();
        AbstractAggregatingReader pop1 = pops.get(pop1_name);
        if (pop1 == null) {
            System.err.println(pop1_name + " was unrecognized");
            return null;
        }
        // The readers are long-lived and reused across commands, so each is reset before a command
        // gets it.
        pop1.reset();
        return pop1;
    }

    /**
     * Consumes one token as a file name and opens a new writer on it. FileWriter truncates any
     * existing file. Returns null if no token is left or if opening fails; the stack trace is
     * printed in that case. The caller owns the writer and closes it after writing.
     */
    private static BufferedWriter getOutputFile(Scanner command_scanner) {
        if (!command_scanner.hasNext()) {
            System.err.println("please specify an output file. command terminated.");
            return null;
        }
        String filename = command_scanner.next();
        try {
            BufferedWriter os = new BufferedWriter(new FileWriter(filename));
            return os;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads an optional SNP list file and returns a set of ids, or null when no token is left or
     * the file is missing. A missing file still consumes its token. Depending on the command, the
     * set is passed as SNPs to skip or as the only SNPs to use. Only the first whitespace token of
     * each line is kept, so a line "rs1 100 A G" adds "rs1". Blank lines are skipped by next(),
     * and repeated ids collapse in the set.
     */
    private static Set<String> getSnps(Scanner command_scanner) {
        if (!command_scanner.hasNext()) {
            return null;
        }
        String filename = command_scanner.next();

        Scanner scanner;
        try {
            scanner = new Scanner(new BufferedInputStream(new FileInputStream(filename)));
        } catch (FileNotFoundException e) {
            System.err.println(filename + " was not found, no snps read");
            return null;
        }
        Set<String> results = new HashSet<String>();
        while (scanner.hasNext()) {
            String id = scanner.next();
            // Drops the rest of the current line so its other columns are never read as ids.
            if (scanner.hasNextLine()) {
                scanner.nextLine();
            }
            results.add(id);
        }
        scanner.close();
        System.out.println("A total of " + results.size() + " snps read");
        return results;
    }

    public static void main(String[] args) throws IOException {
        // args[0] must be present; with no argument this throws before any command is read.
        Map<String, AbstractAggregatingReader> pops = AggregatorParamParser.readPopulations(args[0]);

        // hooks up log4j to standard out
        BasicConfigurator.configure();

        // each line is a command. grab data.
        Scanner scanner = new Scanner(System.in);
        // hasNext skips whitespace, so input ending in blank lines stops the loop. A blank line
        // between commands is still returned by nextLine and is then skipped below.
        while (scanner.hasNext()) {
            String line = scanner.nextLine();
            // A separate scanner per line keeps one command's arguments from spilling into the
            // next line.
            Scanner command_scanner = new Scanner(line);
            if (!command_scanner.hasNext()) {
                continue;
            }
            String command = command_scanner.next();

            // Syntax: fst pop1 pop2 [snpfile]. The optional set is passed as SNPs to ignore, and a
            // null set is passed through unchanged.
            if (command.equalsIgnoreCase("fst")) {
                AbstractAggregatingReader pop1 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop2 = getPop(command_scanner, pops);
                Set<String> ignore = getSnps(command_scanner);
                // The SNP file argument was already consumed above, so a bad population name still
                // uses up the whole line.
                if (pop1 != null && pop2 != null) {
                    FstAggregator calculator = new FstAggregator(pop1, pop2, ignore);
                    double fst = calculator.calculate();
                    System.out.println(pop1.getName() + "\t" + pop2.getName() + "\t" + fst);
                }
                continue;
            }

            else if (command.equalsIgnoreCase("otherfst")) {
                // Syntax: otherfst pop1 pop2 threshold [snpfile]. Here the SNP set is used as the
                // only SNPs to include.
                AbstractAggregatingReader pop1 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop2 = getPop(command_scanner, pops);
                // A missing or non-numeric threshold ends the command with no message.
                if (!command_scanner.hasNextDouble()) {
                    continue;
                }
                double threshold = command_scanner.nextDouble();
                Set<String> only = getSnps(command_scanner);
                if (pop1 != null && pop2 != null) {
                    OtherFstAggregator calculator = new OtherFstAggregator(pop1, pop2, threshold, only);
                    double fst = calculator.calculate();
                    System.out.println(pop1.getName() + "\t" + pop2.getName() + "\t" + fst);
                }
                continue;
            }

            else if (command.equalsIgnoreCase("fsterrorbars")){
                // Syntax: fsterrorbars pop1 pop2 [snpfile]. Nothing is printed here, so any output
                // comes from the aggregator itself.
                AbstractAggregatingReader pop1 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop2 = getPop(command_scanner, pops);
                Set<String> ignore = getSnps(command_scanner);
                if (pop1 != null && pop2 != null) {
                    FstErrorBarsAggregator calculator = new FstErrorBarsAggregator(pop1, pop2, ignore);
                    calculator.calculate();
                }
                continue;
            }

            else if (command.equalsIgnoreCase("fstfunc")) {
                // Syntax: fstfunc pop1 pop2 funcfile [snpfile]. It prints one line per functional
                // status, then genic and non-genic totals.
                AbstractAggregatingReader pop1 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop2 = getPop(command_scanner, pops);

                if (!command_scanner.hasNext()) {
                    continue;
                }
                String funcfile = command_scanner.next();
                // The functionality reader is built whether or not both populations resolved.
                FunctionalityReader reader = new FunctionalityReader(funcfile);

                Set<String> ignore = getSnps(command_scanner);
                if (pop1 != null && pop2 != null) {
                    FstFunctionalStatusAggregator calculator = new FstFunctionalStatusAggregator(pop1, pop2, reader, ignore);
                    Map<FunctionalityReader.FunctionalStatus,BinnedFstCalculation> results = calculator.calculate();

                    // Two accumulators gather the per-status bins into a genic total and a
                    // non-genic total, split by isGenic.
                    BinnedFstCalculation genic = new BinnedFstCalculation();
                    BinnedFstCalculation nongenic = new BinnedFstCalculation();

                    for (Entry<FunctionalityReader.FunctionalStatus,BinnedFstCalculation> e : results.entrySet()) {
                        // Each line holds the status name, the Fst from calculateFst2 and the SNP
                        // count for that status.
                        System.out.println(e.getKey().name() + "\t" + e.getValue().calculateFst2() + "\t" + e.getValue().getCount());
                        if (e.getKey().isGenic()) {
                            genic.combine(e.getValue());
                        }
                        else {
                            nongenic.combine(e.getValue());
                        }
                    }
                    System.out.println("Genic\t" + genic.calculateFst2() + "\t" + genic.getCount());
                    System.out.println("NonGenic\t" + nongenic.calculateFst2() + "\t" + nongenic.getCount());
                }
                continue;
            }

            else if (command.equalsIgnoreCase("fstbstat")) {
                // Syntax: fstbstat pop1 pop2 bstatfile [snpfile]. It prints one line per integer
                // key in the result map: the key, the Fst and the count.
                AbstractAggregatingReader pop1 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop2 = getPop(command_scanner, pops);

                if (!command_scanner.hasNext()) {
                    continue;
                }
                String bstatfile = command_scanner.next();
                BStatisticReader reader = new BStatisticReader(bstatfile);

                Set<String> ignore = getSnps(command_scanner);
                if (pop1 != null && pop2 != null) {
                    FstBStatisticAggregator calculator = new FstBStatisticAggregator(pop1, pop2, reader, ignore);
                    Map<Integer,BinnedFstCalculation> results = calculator.calculate();

                    for (Entry<Integer,BinnedFstCalculation> e : results.entrySet()) {
                        System.out.println(e.getKey() + "\t" + e.getValue().calculateFst2() + "\t" + e.getValue().getCount());
                    }
                }
                continue;
            }

            else if (command.equalsIgnoreCase("check")){
                // Syntax: check pop1 pop2 fst mean. Unlike the other commands, this one stops at
                // once if either population is unknown.
                AbstractAggregatingReader pop1 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop2 = getPop(command_scanner, pops);
                if (pop1 == null || pop2 == null) {
                    continue;
                }
                if (!command_scanner.hasNextDouble()){
                    continue;
                }
                double fst = command_scanner.nextDouble();
                if (!command_scanner.hasNextDouble()){
                    continue;
                }
                double mean = command_scanner.nextDouble();
                // The command line gives fst before mean, while the constructor takes mean before
                // fst.
                CheckChiValidity calculator = new CheckChiValidity(pop1, pop2, mean, fst);
                double result = calculator.produce();
                System.out.println(pop1.getName() + "\t" + pop2.getName() + "\t" + result);
                continue;
            }

            else if (command.equalsIgnoreCase("optimala")) {
                // Syntax: optimala pop1 pop2 pop3 [snpfile]. It prints the single value returned
                // by the aggregator.
                AbstractAggregatingReader pop1 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop2 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop3 = getPop(command_scanner, pops);
                Set<String> ignore = getSnps(command_scanner);
                if (pop1 != null && pop2 != null) {
                    FstAlphaAggregator aggregator = new FstAlphaAggregator(pop1, pop2, pop3, ignore);
                    double alpha = aggregator.calculate();
                    System.out.println(alpha);
                }
                continue;
            }

            else if (command.equalsIgnoreCase("snpdiff") || command.equalsIgnoreCase("gwsnpdiff")) {
                // Syntax: snpdiff|gwsnpdiff pop1 pop2 outfile [snpfile]. The output file comes
                // before the optional SNP list. The gw form sets the positional flag.
                AbstractAggregatingReader p1 = getPop(command_scanner, pops);
                AbstractAggregatingReader p2 = getPop(command_scanner, pops);
                BufferedWriter os = getOutputFile(command_scanner);
                Set<String> ignore = getSnps(command_scanner);
                boolean positional = command.equalsIgnoreCase("gwsnpdiff");

                // The output file was already opened, and so truncated, by getOutputFile before
                // this check.
                if (p1 != null && p2 != null && os != null) {
                    SnpZScoreAggregator producer = new SnpZScoreAggregator(p1, p2, ignore, positional);
                    List<FstPairsParser.Pair<AbstractSnp,Double>> results = producer.produce();
                    try {
                        // The first output line is the overall value from getFst, read after
                        // produce has run.
                        os.write(producer.getFst() + "\n");
                        for (FstPairsParser.Pair<AbstractSnp,Double> p : results) {
                            // Each following line is tab-separated: SNP id, location, reference
                            // allele, derived allele and the per-SNP value.
                            os.write(p.getS1().getId() + "\t" + p.getS1().getLocation() + "\t" + p.getS1().getReference() + "\t" + p.getS1().getDerived() + "\t" + p.getS2() + "\n");
                        }
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }

            else if (command.equals("bstatsnpdiff")) {
                // Syntax: bstatsnpdiff pop1 pop2 bstatfile binsize [snpfile]. The name is matched
                // with equals, so case counts, and a variant such as BSTATSNPDIFF falls through to
                // the unrecognized-command branch.
                AbstractAggregatingReader pop1 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop2 = getPop(command_scanner, pops);

                if (!command_scanner.hasNext()) {
                    continue;
                }
                String bstatfile = command_scanner.next();
                BStatisticReader reader = new BStatisticReader(bstatfile);

                // binsize must be an integer token; anything else ends the command silently.
                if (!command_scanner.hasNextInt()) {
                    continue;
                }
                int binsize = command_scanner.nextInt();

                Set<String> ignore = getSnps(command_scanner);
                if (pop1 != null && pop2 != null) {
                    BinnedPairDiffAggregator bpda = new BinnedPairDiffAggregator(pop1, pop2, reader, ignore, binsize);
                    bpda.calculate();
                }
                continue;
            }

            else if (command.equalsIgnoreCase("constsnpdiff") || command.equalsIgnoreCase("constgwsnpdiff")) {
                // Syntax: constsnpdiff|constgwsnpdiff pop1 pop2 pop3 outfile [snpfile]. Output has
                // the same layout as snpdiff, but uses the three-population constructor. Only p1,
                // p2 and the writer are checked for null.
                AbstractAggregatingReader p1 = getPop(command_scanner, pops);
                AbstractAggregatingReader p2 = getPop(command_scanner, pops);
                AbstractAggregatingReader p3 = getPop(command_scanner, pops);
                BufferedWriter os = getOutputFile(command_scanner);
                Set<String> ignore = getSnps(command_scanner);
                boolean positional = command.equalsIgnoreCase("constgwsnpdiff");

                if (p1 != null && p2 != null && os != null) {
                    SnpZScoreAggregator producer = new SnpZScoreAggregator(p1, p2, p3, ignore, positional);
                    List<FstPairsParser.Pair<AbstractSnp,Double>> results = producer.produce();
                    try {
                        os.write(producer.getFst() + "\n");
                        for (FstPairsParser.Pair<AbstractSnp,Double> p : results) {
                            os.write(p.getS1().getId() + "\t" + p.getS1().getLocation() + "\t" + p.getS1().getReference() + "\t" + p.getS1().getDerived() + "\t" + p.getS2() + "\n");
                        }
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }


            else if (command.equalsIgnoreCase("fulldetail")) {
                // Syntax: fulldetail pop1 pop2 outfile [snpfile]. The aggregator writes to the
                // stream itself, and the driver closes it after produce returns.
                AbstractAggregatingReader p1 = getPop(command_scanner, pops);
                AbstractAggregatingReader p2 = getPop(command_scanner, pops);
                BufferedWriter os = getOutputFile(command_scanner);
                Set<String> ignore = getSnps(command_scanner);

                if (p1 != null && p2 != null && os != null) {
                    // The false flag goes with a set of SNPs to ignore; onlydetail passes true
                    // with a set of SNPs to keep.
                    SnpPairDetailAggregator producer = new SnpPairDetailAggregator(os, p1, p2, ignore, false);
                    producer.produce();
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }

            else if (command.equalsIgnoreCase("onlydetail")) {
                // Syntax: onlydetail pop1 pop2 outfile [snpfile]. It differs from fulldetail only
                // in the flag and in how the set is named.
                AbstractAggregatingReader p1 = getPop(command_scanner, pops);
                AbstractAggregatingReader p2 = getPop(command_scanner, pops);
                BufferedWriter os = getOutputFile(command_scanner);
                Set<String> only = getSnps(command_scanner);

                if (p1 != null && p2 != null && os != null) {
                    SnpPairDetailAggregator producer = new SnpPairDetailAggregator(os, p1, p2, only, true);
                    producer.produce();
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }

            else if (command.equalsIgnoreCase("alldetails")) {
                // Syntax: alldetails pop outfile [snpfile]. It uses a single population and writes
                // per-SNP details for it.
                AbstractAggregatingReader p1 = getPop(command_scanner, pops);
                BufferedWriter os = getOutputFile(command_scanner);
                Set<String> snps = getSnps(command_scanner);

                if (p1 != null && os != null) {
                    SnpDetailAggregator producer = new SnpDetailAggregator(os, p1, snps);
                    producer.produce();
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }

            else if (command.equalsIgnoreCase("tripletree")) {
                // Syntax: tripletree pop1 pop2 pop3 [snpfile]. It prints one value per population,
                // and array index i belongs to the (i+1)th named population.
                AbstractAggregatingReader pop1 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop2 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop3 = getPop(command_scanner, pops);
                Set<String> ignore = getSnps(command_scanner);
                if (pop1 != null && pop2 != null && pop3 != null) {
                    TripleTreeAggregator aggregator = new TripleTreeAggregator(pop1, pop2, pop3, ignore);
                    double[] alpha = aggregator.calculate();
                    System.out.println(pop1.getName() + "\t" + alpha[0]);
                    System.out.println(pop2.getName() + "\t" + alpha[1]);
                    System.out.println(pop3.getName() + "\t" + alpha[2]);
                }
                continue;
            }

            else if (command.equalsIgnoreCase("treeselect")) {
                // Syntax: treeselect pop1 pop2 pop3 snpfile out1 out2 out3. Here the SNP list
                // comes before the three output files. If it is left out, getSnps consumes the
                // first output name as the list, the files shift by one, and the third writer ends
                // up null.
                AbstractAggregatingReader pop1 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop2 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop3 = getPop(command_scanner, pops);
                Set<String> ignore = getSnps(command_scanner);
                BufferedWriter writer1 = getOutputFile(command_scanner);
                BufferedWriter writer2 = getOutputFile(command_scanner);
                BufferedWriter writer3 = getOutputFile(command_scanner);
                if (pop1 != null && pop2 != null && pop3 != null && writer1 != null && writer2 != null && writer3 != null) {
                    // pairwise estimates, halved, feed the reestimating aggregator
                    AllPairsTreeAggregator fst_estimator = new AllPairsTreeAggregator(pop1, pop2, pop3, ignore);
                    double[] fst = fst_estimator.calculate();
                    for (int i = 0; i < fst.length; i++) {
                        // Each pairwise estimate is divided by two in place. For example, an
                        // estimate of 0.08 becomes 0.04 before it reaches the reestimating
                        // aggregator.
                        fst[i] /= 2.0;
                    }
                    log.debug(Arrays.toString(fst));
                    // All three readers were already given to the first aggregator, so they are
                    // reset again before the second one is built from them.
                    pop1.reset(); pop2.reset(); pop3.reset();
                    ReestimatingTreeBasedStatisticAggregator aggregator = new ReestimatingTreeBasedStatisticAggregator(pop1, pop2, pop3, ignore, fst, writer1, writer2, writer3);
                    // The writers go to the aggregator, and only its single returned value is
                    // printed here.
                    double result = aggregator.produce();
                    System.out.println(result);
                }
                continue;
            }

            else if (command.equalsIgnoreCase("bintreeselect")) {
                // Syntax: bintreeselect pop1 pop2 pop3 bstatfile binsize [snpfile]. Any output
                // comes from the aggregator.
                AbstractAggregatingReader pop1 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop2 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop3 = getPop(command_scanner, pops);

                if (!command_scanner.hasNext()) {
                    continue;
                }
                String bstatfile = command_scanner.next();
                BStatisticReader reader = new BStatisticReader(bstatfile);

                if (!command_scanner.hasNextInt()) {
                    continue;
                }
                int binsize = command_scanner.nextInt();

                Set<String> ignore = getSnps(command_scanner);
                if (pop1 != null && pop2 != null && pop3 != null) {
                    BinnedTreeSelectAggregator btsa = new BinnedTreeSelectAggregator(pop1, pop2, pop3, reader, ignore, binsize);
                    btsa.calculate();
                }
                continue;
            }


            else if (command.equalsIgnoreCase("pbs")) {
                // Syntax: pbs pop1 pop2 pop3 snpfile out1 out2 out3. It shares the treeselect
                // argument order, so the SNP list must be present for the output names to line up.
                AbstractAggregatingReader pop1 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop2 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop3 = getPop(command_scanner, pops);
                Set<String> ignore = getSnps(command_scanner);
                BufferedWriter writer1 = getOutputFile(command_scanner);
                BufferedWriter writer2 = getOutputFile(command_scanner);
                BufferedWriter writer3 = getOutputFile(command_scanner);
                if (pop1 != null && pop2 != null && pop3 != null && writer1 != null && writer2 != null && writer3 != null) {
                    PbsAggregator aggregator = new PbsAggregator(pop1, pop2, pop3, ignore, writer1, writer2, writer3);
                    aggregator.produce();
                }
                continue;
            }

            else if (command.equalsIgnoreCase("lsbl")) {
                // Syntax: lsbl pop1 pop2 pop3 snpfile out1 out2 out3. The argument order and
                // checks match pbs; only the aggregator differs.
                AbstractAggregatingReader pop1 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop2 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop3 = getPop(command_scanner, pops);
                Set<String> ignore = getSnps(command_scanner);
                BufferedWriter writer1 = getOutputFile(command_scanner);
                BufferedWriter writer2 = getOutputFile(command_scanner);
                BufferedWriter writer3 = getOutputFile(command_scanner);
                if (pop1 != null && pop2 != null && pop3 != null && writer1 != null && writer2 != null && writer3 != null) {
                    LsblAggregator aggregator = new LsblAggregator(pop1, pop2, pop3, ignore, writer1, writer2, writer3);
                    aggregator.produce();
                }
                continue;
            }


            else if (command.equalsIgnoreCase("aptree")) {
                // Syntax: aptree pop1 pop2 pop3 [snpfile]. It prints the three raw estimates from
                // the same aggregator that treeselect uses, without halving them.
                AbstractAggregatingReader pop1 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop2 = getPop(command_scanner, pops);
                AbstractAggregatingReader pop3 = getPop(command_scanner, pops);
                Set<String> ignore = getSnps(command_scanner);
                if (pop1 != null && pop2 != null && pop3 != null) {
                    AllPairsTreeAggregator aggregator = new AllPairsTreeAggregator(pop1, pop2, pop3, ignore);
                    double[] alpha = aggregator.calculate();
                    System.out.println(pop1.getName() + "\t" + alpha[0]);
                    System.out.println(pop2.getName() + "\t" + alpha[1]);
                    System.out.println(pop3.getName() + "\t" + alpha[2]);
                }
                continue;
            }

            else if (command.equalsIgnoreCase("beagleize")) {
                // Syntax: beagleize pop min max distance [snpfile]. It makes two passes over one
                // reader: the first selects SNPs by the given bounds and spacing, and the second
                // rewrites data for the selected list.
                AbstractAggregatingReader pop1 = getPop(command_scanner, pops);
                if (pop1 == null) {
                    continue;
                }
                if (!command_scanner.hasNextDouble()) {
                    continue;
                }
                double min_threshold = command_scanner.nextDouble();
                if (!command_scanner.hasNextDouble()) {
                    continue;
                }
                double max_threshold = command_scanner.nextDouble();
                if (!command_scanner.hasNextInt()) {
                    continue;
                }
                int inter_distance = command_scanner.nextInt();
                Set<String> ignore = getSnps(command_scanner);
                SnpMafSelector selector = new SnpMafSelector(pop1, ignore, min_threshold, max_threshold, inter_distance, 50);
                List<Snp> snps = selector.produce();
                // The reader is reset after the selection pass, and setStore(true) is turned on
                // only for the rewriting pass.
                pop1.reset();
                pop1.setStore(true);
                BeagleRewritingAggregator beagler = new BeagleRewritingAggregator(pop1, ignore, snps);
                beagler.produce();
                // "done" is printed when the rewriting pass returns; anything the rewriting step
                // writes is handled by the aggregator.
                System.out.println("done");
                continue;
            }

            else {
                // The whole line is discarded, and reading goes on with the next line.
                System.err.println(command + " is not a recognized command");
                continue;
            }

        }
    }
}
