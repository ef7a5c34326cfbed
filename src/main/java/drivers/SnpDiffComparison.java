/*
 * Reads a value per snp id from each of two files and keeps the ids with a non-NaN value in both.
 * It sorts them by the absolute difference of the two values, smallest first, and prints each id
 * with both original values. Only ids from the first file are visited, so ids found solely in the
 * second are ignored.
 */
package drivers;

import drivers.params.FstPairsParser;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import parser.SnpDiffReader;

/**
   Compares two snpdiff files, listing the snps found in both, sorted by
   how much their values differ between the two files.
*/
public class SnpDiffComparison {
    public static void main(String args[]) throws FileNotFoundException {
        String file1 = args[0];
        String file2 = args[1];

        Map<String, Double> snp_diffs1 = SnpDiffReader.read(file1, 0, 2);
        Map<String, Double> snp_diffs2 = SnpDiffReader.read(file2, 0, 3);

        List<FstPairsParser.Pair<String,Double>> differences = new ArrayList<FstPairsParser.Pair<String,Double>>();
        for(String snp_id : snp_diffs1.keySet()) {
            Double d1 = snp_diffs1.get(snp_id);
            Double d2 = snp_diffs2.get(snp_id);

            if(d1 == null || d1.isNaN() || d2 == null || d2.isNaN())
                continue;

            // For example, values 0.12 and 0.05 give 0.07; the sign is dropped, so which file is
            // larger does not affect the order.
            double diff = Math.abs(d1.doubleValue() - d2.doubleValue());
            differences.add(new FstPairsParser.Pair<String,Double>(snp_id, diff));
        }

        Collections.sort(differences, new Comparator<FstPairsParser.Pair<String,Double>>() {
            @Override
            public int compare(FstPairsParser.Pair<String,Double> o1, FstPairsParser.Pair<String,Double> o2) { 
                // Equal differences keep their map iteration order, since Collections.sort is
                // stable.
                if(o1.getS2() > o2.getS2())
                    return 1;
                if(o1.getS2() < o2.getS2())
                    return -1;
                return 0;
            }
        });

        for(FstPairsParser.Pair<String,Double> p : differences) {
            // Prints the two original values looked up again from both maps, not the computed
            // difference.
            System.out.println(p.getS1() + "\t" + snp_diffs1.get(p.getS1()) + "\t" + snp_diffs2.get(p.getS1()));
        }
    }
}
