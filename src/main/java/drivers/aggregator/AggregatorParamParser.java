/*
 * Builds named aggregating readers from a whitespace-separated parameter file in which each entry
 * starts with a type keyword followed by that type's fields. Entries are read in order into an
 * insertion-ordered map keyed by the given name. COMBINED and SUBTRACT entries look up two readers
 * already in that map, so their sources must appear earlier in the file. An unreadable file, an
 * unknown keyword, an unknown source name or an out-of-range ratio prints a message and exits the
 * process with status 1.
 */
package drivers.aggregator;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Scanner;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.CombinedAggregatingReader;
import parser.aggregator.MultipleAggregatingReader;
import parser.aggregator.SingleAggregatingReader;
import parser.aggregator.SubtractingAggregatingReader;
import parser.aggregator.SummaryAggregatingReader;
import parser.aggregator.XChrAggregatingReader;

public class AggregatorParamParser {
  
  private static final String STANDARD = "STANDARD";
  private static final String COMBINED = "COMBINED";
  private static final String MULTIPLE = "MULTIPLE";
  private static final String ANCESTRY = "ANCESTRY";
  private static final String SUMMARY = "SUMMARY";
  private static final String XCHR = "XCHR";
  private static final String SUBTRACT = "SUBTRACT";

  /**
   * Returns the readers in file order. Tokens are read without regard to line breaks, so an entry
   * may span lines. A repeated name replaces the earlier reader but keeps that reader's original
   * position in the map.
   */
  public static LinkedHashMap<String, AbstractAggregatingReader> readPopulations(
      String param_file) {
    LinkedHashMap<String, AbstractAggregatingReader> snp_pop = new LinkedHashMap<String, AbstractAggregatingReader>();

    Scanner param_scanner = null;
    try {
      param_scanner = new Scanner(new BufferedInputStream(new FileInputStream(param_file)));
    } catch (IOException e) {
      e.printStackTrace();
      System.exit(1);
    }

    while (param_scanner.hasNext()) {
      String type = param_scanner.next();

      if (type.equals(STANDARD)) {
        // do individual load
        String name = param_scanner.next();
        String snp_file = param_scanner.next();
        String geno_file = param_scanner.next();

        SingleAggregatingReader reader = null;
        // Layout: STANDARD name snpFile genoFile, optionally followed by two integers min and max.
        // The optional pair is detected by checking whether the next token is an integer, which a
        // following type keyword never is.
        if (param_scanner.hasNextInt()) {
          int min = param_scanner.nextInt();
          int max = param_scanner.nextInt();
          // No ancestry files are given here, and '-' is passed in the ancestry-character slot
          // that ANCESTRY entries fill from the file.
          reader = new SingleAggregatingReader(name, snp_file, geno_file, null, null, '-', min, max);
        } else {
          reader = new SingleAggregatingReader(name, snp_file, geno_file, null, null, '-');
        }

        snp_pop.put(name, reader);
      } else if (type.equals(SUMMARY)) {
        // Layout: SUMMARY name summaryFile; the file path is echoed to standard output.
        String name = param_scanner.next();
        String summary_file = param_scanner.next();
        
        System.out.println(summary_file);
        
        // do individual load
        SummaryAggregatingReader reader = new SummaryAggregatingReader(name, summary_file);
        
        snp_pop.put(name, reader);
      } else if (type.equals(ANCESTRY)) {
        // do individual load
        String name = param_scanner.next();
        // Layout: ANCESTRY name snpFile genoFile ancestrySnpFile ancestryFile code; only the first
        // character of the last token is kept as the ancestry code.
        String snp_file = param_scanner.next();
        String geno_file = param_scanner.next();
        String anc_snp_file = param_scanner.next();
        String anc_file = param_scanner.next();
        char ancestry = param_scanner.next().charAt(0);

        SingleAggregatingReader reader = new SingleAggregatingReader(name, snp_file, geno_file,
            anc_snp_file, anc_file, ancestry);

        snp_pop.put(name, reader);
      } else if (type.equals(COMBINED)) {
        // Layout: COMBINED name pop1 pop2 ratio, where pop1 and pop2 must name entries defined
        // earlier in the file.
        String name = param_scanner.next();
        String pop1_name = param_scanner.next();
        String pop2_name = param_scanner.next();

        AbstractAggregatingReader pop1 = snp_pop.get(pop1_name);
        AbstractAggregatingReader pop2 = snp_pop.get(pop2_name);

        if (pop1 == null || pop2 == null) {
          System.err.println("One of " + pop1_name + " " + pop2_name + " was not recognized.");
          System.exit(1);
        }

        double ratio = param_scanner.nextDouble();

        // The ratio must lie in [0, 1] inclusive; e.g. 0.5 passes, while 1.2 or -0.1 aborts.
        if (ratio < 0 || ratio > 1) {
          System.err.println("Ratio of " + ratio + " is invalid.");
          System.exit(1);
        }

        CombinedAggregatingReader reader = new CombinedAggregatingReader(name, pop1, pop2, ratio);

        snp_pop.put(name, reader);
      } else if (type.equals(SUBTRACT)) {
        // Uses the same layout and checks as COMBINED, but builds a SubtractingAggregatingReader.
        String name = param_scanner.next();
        String pop1_name = param_scanner.next();
        String pop2_name = param_scanner.next();

        AbstractAggregatingReader pop1 = snp_pop.get(pop1_name);
        AbstractAggregatingReader pop2 = snp_pop.get(pop2_name);

        if (pop1 == null || pop2 == null) {
          System.err.println("One of " + pop1_name + " " + pop2_name + " was not recognized.");
          System.exit(1);
        }

        double ratio = param_scanner.nextDouble();

        if (ratio < 0 || ratio > 1) {
          System.err.println("Ratio of " + ratio + " is invalid.");
          System.exit(1);
        }

        SubtractingAggregatingReader reader = new SubtractingAggregatingReader(name, pop1, pop2, ratio);

        snp_pop.put(name, reader);
      } else if (type.equals(MULTIPLE)) {
        // do individual load
        String load_as = param_scanner.next();
        // Layout: MULTIPLE loadAs snpFile indFile genoFile popName [min max]. The file lists the
        // individual file before the genotype file, while the constructor takes the genotype file
        // first.
        String snp_file = param_scanner.next();
        String ind_file = param_scanner.next();
        String geno_file = param_scanner.next();
        String pop_name = param_scanner.next();
        
        MultipleAggregatingReader reader = null;
        
        if (param_scanner.hasNextInt()) {
          int min = param_scanner.nextInt();
          int max = param_scanner.nextInt();
          reader = new MultipleAggregatingReader(load_as, snp_file, geno_file,
              ind_file, pop_name, min, max);
        } else {
          reader = new MultipleAggregatingReader(load_as, snp_file, geno_file,
              ind_file, pop_name);
        }

        // Stored under loadAs, not popName, so later COMBINED or SUBTRACT entries must refer to it
        // by loadAs.
        snp_pop.put(load_as, reader);
      } else if (type.equals(XCHR)) {
        // do individual load
        String load_as = param_scanner.next();
        // Uses the same token layout and optional min/max as MULTIPLE, read into an
        // XChrAggregatingReader and keyed by loadAs.
        String snp_file = param_scanner.next();
        String ind_file = param_scanner.next();
        String geno_file = param_scanner.next();
        String pop_name = param_scanner.next();

        XChrAggregatingReader reader = null;

        if (param_scanner.hasNextInt()) {
          int min = param_scanner.nextInt();
          int max = param_scanner.nextInt();
          reader = new XChrAggregatingReader(load_as, snp_file, geno_file,ind_file, pop_name, min, max);
        } else {
          reader = new XChrAggregatingReader(load_as, snp_file, geno_file,ind_file, pop_name);
        }

        snp_pop.put(load_as, reader);
      } else {
        System.err.println("type " + type + " not understood. Aborting.");
        System.exit(1);
      }
    }
    // This line is reached only when every entry parsed, since each error path above exits the
    // process first.
    param_scanner.close();

    return snp_pop;
  }
}
