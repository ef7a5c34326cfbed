/*
 * Reads exactly three populations from the parameter file named by the only argument, takes three
 * output file names from standard input, and runs a two-pass analysis over them. The first pass
 * builds an AllPairsTreeAggregator and halves each value it calculates. The readers are then reset
 * so the second pass, a ReestimatingTreeBasedStatisticAggregator, can read the same data again
 * with those halved values and write to the three files in the order their names were given.
 */
package drivers.aggregator;

import data_processors.aggregators.AllPairsTreeAggregator;
import data_processors.aggregators.ReestimatingTreeBasedStatisticAggregator;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import parser.aggregator.AbstractAggregatingReader;

public class TreeSelect {
	
	/**
	 * Reads the next whitespace-separated token as a file name and opens it for writing; returns
	 * null when input is exhausted or opening fails, leaving the caller to abort.
	 */
	private static BufferedWriter getOutputFile(Scanner command_scanner) {
		if (!command_scanner.hasNext()) {
			System.err.println("please specify an output file. command terminated.");
			return null;
		}
		String filename = command_scanner.next();
		BufferedWriter os;
		try {
			os = new BufferedWriter(new FileWriter(filename));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return os;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.out.println("Usage: java -jar TreeSelect.jar populations < output_files");
			return;
		}
		Map<String,AbstractAggregatingReader> pops = AggregatorParamParser.readPopulations(args[0]);
		// Three are required because the iterator below takes three elements without checking;
		// which population becomes pop1, pop2 or pop3 follows the map's iteration order.
		if (pops.size() != 3) {
			System.err.println("exactly 3 populations need to be specified");
			System.exit(1);
		}
		Iterator<AbstractAggregatingReader> i = pops.values().iterator();
		AbstractAggregatingReader pop1 = i.next();
		AbstractAggregatingReader pop2 = i.next();
		AbstractAggregatingReader pop3 = i.next();
		
		Scanner command_scanner = new Scanner(System.in);
		BufferedWriter writer1 = getOutputFile(command_scanner);
		BufferedWriter writer2 = getOutputFile(command_scanner);
		BufferedWriter writer3 = getOutputFile(command_scanner);
		if (writer1 == null || writer2 == null || writer3 == null) {
			System.err.println("couldn't open output files");
			System.exit(1);
		}
		
		System.out.print("Estimating tree...");
		AllPairsTreeAggregator fst_estimator = new AllPairsTreeAggregator(pop1, pop2, pop3, (Set<String>) null);
		System.out.println("complete.");
		System.out.print("Calculating statistics...");
		double[] fst = fst_estimator.calculate();
		for (int index = 0; index < fst.length; index++) {
			fst[index] /= 2;
		}
		
		// Each reader is reset before being handed to the second aggregator, which reads the same
		// populations again.
		pop1.reset();
		pop2.reset();
		pop3.reset();
		ReestimatingTreeBasedStatisticAggregator aggregator = new ReestimatingTreeBasedStatisticAggregator(pop1, pop2, pop3, null, fst, writer1, writer2, writer3);
		aggregator.produce();
		System.out.println("complete");
	}
}
