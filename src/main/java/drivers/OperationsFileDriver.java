/*
 * Loads named SNP populations from the parameter file in args[0], then reads commands from
 * standard input, one per line, and runs each against those populations. The first word picks the
 * command (fst, snpdiff, gwsnpdiff, removediffs, filterallele, filtermaf), and the helper methods
 * consume the remaining words in a fixed order: population names, then an output file, then an
 * optional ignore-list file. A helper that finds a missing or unknown argument prints to standard
 * error and returns null, and the command is then skipped. Except for fst, which prints to
 * standard output, results go to the named output file.
 */
package drivers;

import data_processors.FstCalculator;
import data_processors.IterativeSnpDiffRemover;
import data_processors.SnpZScoreProducer;

import data_types.AbstractSnp;
import data_types.AbstractSnpPopulation;

import drivers.params.FstPairsParser;
import drivers.params.ParamParser;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

// snpdiff Yoruba FR results/yoruban_french.snpdiff
// snpdiff Yoruba British results/yoruban_british.snpdiff
// snpdiff French British results/french_british.snpdiff
// fst Yoruba Mandenka
// fst Yoruba French
// fst Yoruba British
// fst French British
public class OperationsFileDriver {
    /**
     * Consumes exactly one token and looks it up by exact name, so when the first name is unknown
     * the next token is still read as the second population.
     */
    private static AbstractSnpPopulation getPop(Scanner command_scanner, Map<String,AbstractSnpPopulation> pops) {
        if (!command_scanner.hasNext()) {
            System.err.println("please specify the populations. command terminated.");
            return null;
        }
        String pop1_name = command_scanner.next();
        AbstractSnpPopulation pop1 = pops.get(pop1_name);
        if (pop1 == null) {
            System.err.println(pop1_name + " was unrecognized");
            return null;
        }
        return pop1;
    }

    /**
     * Opens the file with FileWriter, which creates or empties it; this happens before the
     * population null checks, so the file is touched even when the command later does nothing.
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
            return null;
        }
    }

    /**
     * Returns null when no filename follows, which callers pass on as "no ignore list". Only the
     * first token of each line is kept, e.g. "rs42 0.31 A" yields "rs42", and repeated ids
     * collapse in the set.
     */
    private static Set<String> getIgnoreSnps(Scanner command_scanner) {
        if(!command_scanner.hasNext())
            return null;
        String filename = command_scanner.next();
        Scanner scanner;
        try {
            scanner = new Scanner(new BufferedInputStream(new FileInputStream(filename)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        Set<String> results = new HashSet<String>();
        while(scanner.hasNext()) {
            String id = scanner.next();
            // The guard avoids an exception when the last id ends the file with no trailing
            // newline.
            if(scanner.hasNextLine())
                scanner.nextLine();
            results.add(id);
        }
        scanner.close();
        System.out.println("A total of " + results.size() + " snps read");
        return results;
    }

    public static void main(String args[]) {
        Map<String, AbstractSnpPopulation> pops = ParamParser.readPopulations(args[0]);
        Scanner scanner = new Scanner(System.in);

        while (scanner.hasNext()) {
            String line = scanner.nextLine();
            Scanner command_scanner = new Scanner(line);
            // Blank or whitespace-only lines are skipped.
            if(!command_scanner.hasNext())
                continue;
            String command = command_scanner.next();
            if (command.equalsIgnoreCase("fst")) {
                AbstractSnpPopulation pop1 = getPop(command_scanner, pops);
                AbstractSnpPopulation pop2 = getPop(command_scanner, pops);
                // The ignore file is read even if a population failed, so its token is consumed
                // either way.
                Set<String> ignore = getIgnoreSnps(command_scanner);
                if(pop1 != null && pop2 != null) {
                    FstCalculator calculator = new FstCalculator(pop1, pop2, ignore);
                    double fst = calculator.calculate();
                    System.out.println(pop1.getName() + "\t" + pop2.getName() + "\t" + fst);
                }
            }
            else if (command.equalsIgnoreCase("snpdiff") ||
                       command.equalsIgnoreCase("gwsnpdiff")) {
                AbstractSnpPopulation pop1 = getPop(command_scanner, pops);
                AbstractSnpPopulation pop2 = getPop(command_scanner, pops);
                BufferedWriter os = getOutputFile(command_scanner);
                Set<String> ignore = getIgnoreSnps(command_scanner);

                // The two commands differ only in this flag passed to SnpZScoreProducer.
                boolean positional = command.equalsIgnoreCase("gwsnpdiff");
                if (pop1 != null && pop2 != null && os != null) {
                    // The pair's Fst is computed first because SnpZScoreProducer takes it as an
                    // input.
                    FstCalculator calculator = new FstCalculator(pop1, pop2, ignore);
                    double fst = calculator.calculate();
                    SnpZScoreProducer producer = new SnpZScoreProducer(pop1, pop2, fst, ignore, positional);
                    List<FstPairsParser.Pair<AbstractSnp,Double>> results = producer.produce();
                    try {
                        // One header line with both names and the Fst, then one line per SNP: id,
                        // location, reference allele, derived allele and the score, in the order
                        // produce() returns them.
                        os.write(pop1.getName() + "\t" + pop2.getName() + "\t" + fst + "\n");

                        for (FstPairsParser.Pair<AbstractSnp,Double> p : results) {
                            os.write(p.getS1().getId() + '\t' + 
                                     p.getS1().getLocation() + '\t' + 
                                     p.getS1().getReference() + '\t' + 
                                     p.getS1().getDerived() + '\t' + 
                                     p.getS2() + '\n');
                        }
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } 
            else if(command.equalsIgnoreCase("removediffs")) {
                AbstractSnpPopulation p1 = getPop(command_scanner, pops);
                AbstractSnpPopulation p2 = getPop(command_scanner, pops);
                BufferedWriter os = getOutputFile(command_scanner);
                
                if(p1 != null && p2 != null && os != null) {
                    // Takes no ignore list; each id in the returned set is written on its own
                    // line, in the set's iteration order.
                    IterativeSnpDiffRemover remover = new IterativeSnpDiffRemover(p1, p2);
                    Set<String> results = remover.getSnpDiffs();
                    try {
                        for(String s : results)
                            os.write(s + "\n");
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if(command.equalsIgnoreCase("filterallele")) {
                AbstractSnpPopulation p1 = getPop(command_scanner, pops);
                // A missing allele token ends the command without a message; only the first
                // character is used, so "AG" filters on 'A'.
                if(!command_scanner.hasNext())
                    continue;
                char allele = command_scanner.next().charAt(0);
                BufferedWriter os = getOutputFile(command_scanner);
                Set<String> ignore = getIgnoreSnps(command_scanner);
                if(p1 == null || os == null)
                    continue;

                try {
                    for(String id : p1.getSnpIds()) {
                        AbstractSnp s = p1.getSnp(id);
                        // A SNP matches when either its reference or derived allele equals the
                        // requested character, and every match is written to the file.
                        if(s.getReference() == allele || s.getDerived() == allele) {
                            // Here the ignore list acts as a comparison list and does not change
                            // the file: matching ids absent from it are printed as "NOT FOUND",
                            // and non-matching ids present in it are printed plainly.
                            if(ignore != null && !ignore.contains(s.getId())) {
                                System.out.println("NOT FOUND:\t" + s.getId() + "\t" + s.getReference() + "\t" +
                                                   s.getDerived() + "\t" + s.getOneAlleleFrequency());
                            }
                            os.write(s.getId() + "\n");
                        } else {
                            if(ignore != null && ignore.contains(s.getId()))
                                System.out.println(s.getId() + "\t" + s.getReference() + "\t" +
                                                   s.getDerived() + "\t" +
                                                   s.getOneAlleleFrequency());
                        }
                    }
                    os.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
            else if(command.equalsIgnoreCase("filtermaf")) {
                AbstractSnpPopulation p1 = getPop(command_scanner, pops);
                // The threshold must parse as a double, e.g. "0.05"; the population token was
                // already consumed before this check.
                if(!command_scanner.hasNextDouble()) {
                    System.err.println("MAF threshold required");
                    continue;
                }
                double maf_threshold = command_scanner.nextDouble();
                BufferedWriter os = getOutputFile(command_scanner);
                if(p1 == null || os == null)
                    continue;

                try {
                    for(String id : p1.getSnpIds()) {
                        AbstractSnp s = p1.getSnp(id);
                        // An id is written when either allele frequency is at or below the
                        // threshold, e.g. with 0.05 a SNP at 0.03/0.97 is written while one at
                        // 0.5/0.5 is not.
                        if(s.getZeroAlleleFrequency() <= maf_threshold ||
                           s.getOneAlleleFrequency() <= maf_threshold) {
                            os.write(s.getId() + "\n");
                        }
                    }
                    os.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            } else {
                // The rest of the line is ignored and reading continues with the next command.
                System.err.println(command + " is not a recognized command");
            }
        }
    }
}
