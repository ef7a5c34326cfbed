package utility;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class BeagleWriter {

	/**
	 * Writes out the given beagle population to a file
	 * @param population
	 * @param filename
	 * @throws IOException 
	 */
	public static void write(BeaglePopulation population, String filename) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
		for (String snp:population.getSnps()) {
			writer.write("M\t");
			writer.write(snp);
			writer.write('\t');
			for (Map<String,Character> haplotype:population.getGenotypes()) {
				Character value = haplotype.get(snp);
				writer.write(value);
				writer.write('\t');
			}
			writer.write('\n');
		}
		writer.close();
	}

}
