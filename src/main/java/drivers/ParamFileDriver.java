package drivers;

import data_processors.FstCalculator;
import data_processors.HeterozygosityCalculator;

import data_types.AbstractSnpPopulation;

import drivers.params.FstPairsParser;
import drivers.params.ParamParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
   If there are two args, then the second is a pairs file which specifies 
   exactly which pairs of populations to calculate (fsts). Note that there 
   may be fsts which are in the file but not in the pops list - these will
   simply be omitted!
 */
public class ParamFileDriver {
    public static void main(String args[]) {
        List<AbstractSnpPopulation> pops;
        Set<FstPairsParser.Pair<String, String>> to_test = null;

        pops = new ArrayList<AbstractSnpPopulation>(ParamParser.readPopulations(args[0]).values());
        if(args.length >= 2) {
            to_test = FstPairsParser.readFstPairs(args[1]);
            System.out.println(to_test);
        }
        Collections.sort(pops, new Comparator<AbstractSnpPopulation>() {
            @Override
            public int compare(AbstractSnpPopulation first, AbstractSnpPopulation second) {
                return first.getName().compareTo(second.getName());
            }
        });

        for (int i = 0; i < pops.size(); i++) {
            AbstractSnpPopulation p1 = pops.get(i);
            for (int j = i; j < pops.size(); j++) {
                AbstractSnpPopulation p2 = pops.get(j);

                FstPairsParser.Pair<String,String> current = new FstPairsParser.Pair<String,String>(p1.getName(), p2.getName());
                if(to_test == null || to_test.contains(current)) {
                    if(i == j) {
                        // If they're the same pop, calculate its heterozygosity.
                        HeterozygosityCalculator hetero = new HeterozygosityCalculator(p1);
                        System.out.println(p1.getName() + '\t' + p2.getName() + '\t' +
                                           hetero.calculate());
                    } else {
                        FstCalculator calculator = new FstCalculator(p1, p2);
                        System.out.println(p1.getName() + "\t" + p2.getName() + "\t" + calculator.calculate());
                    }
                }
            }
        }
    }
}
