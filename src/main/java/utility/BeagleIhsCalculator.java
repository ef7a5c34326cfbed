package utility;

import java.io.IOException;
import java.util.Map;

public class BeagleIhsCalculator {

	/**
	 * Reads several beagle files, calculates the ihs value at each position in all 
	 * of the files, and outputs the values along with the maf
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		Map<String,Integer> locations = BeagleReader.readLocations(args[0]);
		for (int arg_index = 1; arg_index < args.length; arg_index++) {
			String s = args[arg_index];
			BeaglePopulation population = BeagleReader.readBeagle(s, locations);
			for (String snp:population.getSnps()) {
				double d = population.calculateUnstandardaizedIhs(snp);
				double maf = population.getMaf(snp);
				System.out.println(snp + "\t" + maf + "\t" + d);
			}
		}
	}

}
