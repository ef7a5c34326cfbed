/*
 * Loads named populations from the parameter file in the first argument, looks up the three names
 * given next, and prints what OptimalAlphaCalculator computes from them in that order.
 */
package drivers;

import data_processors.OptimalAlphaCalculator;

import data_types.AbstractSnpPopulation;

import drivers.params.ParamParser;

import java.io.IOException;
import java.util.Map;

/**
   Calculates three FSTs and the optimal alpha represented by them.
 */
public class OptimalAlphaDriver {
    public static void main(String args[]) throws IOException {
        Map<String, AbstractSnpPopulation> pops = ParamParser.readPopulations(args[0]);
        String pop1_n = args[1];
        String pop2_n = args[2];
        String pop3_n = args[3];

        // A name missing from the file gives null here, which is passed to the calculator as is.
        AbstractSnpPopulation pop1 = pops.get(pop1_n);
        AbstractSnpPopulation pop2 = pops.get(pop2_n);
        AbstractSnpPopulation pop3 = pops.get(pop3_n);

        OptimalAlphaCalculator calculator = new OptimalAlphaCalculator(pop1, pop2, pop3);
        System.out.println(calculator.calculate());
    }
}
