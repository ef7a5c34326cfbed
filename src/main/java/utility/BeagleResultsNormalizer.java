package utility;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class BeagleResultsNormalizer {

	/**
	 * Takes a whole lot of beagle results that are not normalized by maf, bins the unselected results by maf
	 * and normalizes the other results relative to the mean and standard deviation of each bin
	 * @param args
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException {
		String unselected_file = args[0];
		
		List<List<Double>> values = new ArrayList<List<Double>>(25);
		for (int i = 0; i < 25; i++) {
			values.add(new ArrayList<Double>());
		}
		
		Scanner scanner = new Scanner(new BufferedInputStream(new FileInputStream(unselected_file)));
		while (scanner.hasNext()) {
			scanner.next();
			double maf = scanner.nextDouble();
			double value = scanner.nextDouble();
			if (maf == 1) {
				continue;
			}
			int bin = (int)(50.0*maf);
			if (bin == values.size()) {
				bin--;
			}
			values.get(bin).add(value);
		}
		
		List<Double> means = new ArrayList<Double>();
		List<Double> sdevs = new ArrayList<Double>();
		
		for (List<Double> bin:values) {
			double d = Statistics.mean(bin);
			double sdev = Statistics.standardDeviation(bin, d);
			means.add(d);
			sdevs.add(sdev);
		}
		
		scanner.close();
		
		for (int i = 1; i < args.length; i++) {
			Scanner result_scan = new Scanner(new BufferedInputStream(new FileInputStream(args[i])));
			BufferedWriter writer = new BufferedWriter(new FileWriter(args[i] + ".norm"));
			while (result_scan.hasNext()) {
				result_scan.next();
				double maf = result_scan.nextDouble();
				double value = result_scan.nextDouble();
				if (maf == 1) {
					continue;
				}
				int bin = (int)(50.0*maf);
				if (bin == values.size()) {
					bin--;
				}
				double normalized = (value - means.get(bin))/sdevs.get(bin);
				writer.write(Math.abs(normalized) + "\n");
			}
			writer.close();
			result_scan.close();
		}
	}

}
