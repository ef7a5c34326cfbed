/*
 * Reads populations from consecutive pairs of file arguments and prints the FstCalculator result
 * for every unordered pair of distinct populations, in argument order.
 */
package drivers;

import data_processors.FstCalculator;

import data_types.SnpPopulation;

import java.util.ArrayList;
import java.util.List;

import parser.PopulationReader;

public class BootstrapDriver {
    public static void main(String args[]) {
        List<SnpPopulation> pops = new ArrayList<SnpPopulation>();

        for(int i = 0; i < args.length; i++) {
            String snp_file = args[i];
            // Consumes the next argument as the genotype file, so arguments must come in pairs;
            // the name below uses the advanced index, giving pop1, pop3 and so on.
            String geno_file = args[++i];
            System.out.println("Reading from files " + snp_file + " and " + geno_file);
            SnpPopulation pop = PopulationReader.read("pop" + i, snp_file, geno_file);
            assert pop != null;
            pops.add(pop);
        }
        
        for(int i = 0; i < pops.size(); i++) {
            SnpPopulation p1 = pops.get(i);
            for(int j = i + 1; j < pops.size(); j++) {
                SnpPopulation p2 = pops.get(j);
                FstCalculator calculator = new FstCalculator(p1,p2);
                System.out.println(calculator.calculate());
            }
        }
    }
}
