/*
 * Computes pairwise differentiation between SNP populations loaded from a parameter file and
 * writes one result file per tested pair. Populations are sorted by name and each unordered pair
 * is visited once. For each tested pair, the Fst from FstCalculator feeds a SnpZScoreProducer, and
 * its per-SNP scores are written out.
 */
package drivers;

import data_processors.FstCalculator;
import data_processors.SnpZScoreProducer;

import data_types.AbstractSnp;
import data_types.AbstractSnpPopulation;

import drivers.params.FstPairsParser;
import drivers.params.FstPairsParser.Pair;
import drivers.params.ParamParser;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class SnpDifferentiationDriver {
  public static void main(String[] args) throws IOException {
    List<AbstractSnpPopulation> pops = new ArrayList<AbstractSnpPopulation>(
        ParamParser.readPopulations(args[0]).values());
    
    Set<Pair<String, String>> to_test = null;
    String output_prefix = null;
    
    // With three or more arguments, args[1] names a file of population pairs that limits testing
    // and args[2] is the output prefix; with exactly two, every pair is tested and args[1] is the
    // prefix.
    if (args.length >= 3) {
      to_test = FstPairsParser.readFstPairs(args[1]);
      System.out.println(to_test);
      output_prefix = args[2];
    } else {
      output_prefix = args[1];
    }
    
    // Sorting by name means each pair built below carries the alphabetically earlier name first,
    // both in the restriction-set lookup and in the output file name.
    Collections.sort(pops, new Comparator<AbstractSnpPopulation>() {
      public int compare(AbstractSnpPopulation first, AbstractSnpPopulation second) {
        return first.getName().compareTo(second.getName());
      }
    });
    
    for (int i = 0; i < pops.size(); i++) {
      AbstractSnpPopulation p1 = pops.get(i);
      
      for (int j = i + 1; j < pops.size(); j++) {
        AbstractSnpPopulation p2 = pops.get(j);
        Pair<String, String> current = new Pair<String, String>(p1.getName(), p2.getName());
        
        if (to_test == null || to_test.contains(current)) {
          // test the pairs and produce the results
          FstCalculator calculator = new FstCalculator(p1, p2);
          double fst = calculator.calculate();
          SnpZScoreProducer producer = new SnpZScoreProducer(p1, p2,
              fst);
          List<Pair<AbstractSnp, Double>> results = producer.produce();
          
          // open the output stream
          String result_file_name = output_prefix + p1.getName() + "_" + p2.getName() + ".snpdiff";
          // The prefix is prepended as is, so a directory prefix needs its own trailing separator;
          // e.g. prefix out/ with populations A and B gives out/A_B.snpdiff.
          BufferedWriter os = new BufferedWriter(new FileWriter(result_file_name));
          
          // write all the data
          os.write(p1.getName() + "\t" + p2.getName() + "\t" + fst + "\n");
          // After the header line of both names and the Fst, each SNP gets one tab-separated line:
          // id, reference allele, derived allele, then its score.
          for (Pair<AbstractSnp, Double> p : results) {
            os.write(p.getS1().getId() + "\t" + p.getS1().getReference() + "\t" + p.getS1().getDerived()
                + "\t" + p.getS2() + "\n");
          }
          os.close();
        }
      }
    }
  }
}
