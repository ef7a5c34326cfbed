package parser.aggregator;

import data_types.AbstractSnp;
import data_types.Snp;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * This reader takes a parsed x chromosome snp file, genotype file and individual file and aggregates the genotype counts of each snp.
 * It also takes 3 parameters to narrow down the individuals it selects for the xchr. One, the population name, two, the minimum individual
 * number (referencing the original file, not a derived one) and three, the maximum individual number.
 * Encoding for the xchr.geno files are:
 * 0 = 0 zero-alleles, 
 * 1 = 1 zero-allele, 
 * 2 = 2 zero-alleles, 
 * 9 = missing, 
 *
 */
public class XChrAggregatingReader extends AbstractAggregatingReader {

	// the string used to specify that an individual should be ignored (always)
	private static final String IGNORE = "Ignore";
	// the scanner to read in the snps
	private Scanner m_snp_scanner;
    // the line-by-line scanner to read in the individuals of the next snp
	private Scanner m_geno_scanner;
	// the map of individual -> gender for the specified population
	private Map<Integer,Boolean> m_individuals;	
	// the snp file for the parsed x chr file
	private String m_snp_file;
	// the parsed genotype file
	private String m_geno_file;
	// the parsed individual file (specific to the x chr file)
	private String m_ind_file;
	// the population from which to select individuals
	private String m_population;
	// the minimum individual to read
	private int m_min_individual;
	// the maximum individual to read
	private int m_max_individual;
	
	/**
	 * Creates a new reader with the given name and the given starting filenames.
	 * @param name
	 * @param snp_file
	 * @param geno_file
	 * @param ind_file
	 * @param population
	 */
	public XChrAggregatingReader (String name, String snp_file, String geno_file, String ind_file, String population) {
		// The range -1 to Integer.MAX_VALUE excludes no individual by index, since indices start
		// at 0.
		this(name, snp_file, geno_file, ind_file, population, -1, Integer.MAX_VALUE);
	}
	
	/**
	 * Creates a new reader with the given name and the given starting filenames, with the addition of limiting the individual IDs
	 * chosen from each population to the given ranges.
	 * @param name
	 * @param snp_file
	 * @param geno_file
	 * @param ind_file
	 * @param population
	 * @param min_individual
	 * @param max_individual
	 */
	public XChrAggregatingReader (String name, String snp_file, String geno_file, String ind_file, String population, int min_individual, int max_individual) {
		super(name);
		System.out.println(snp_file);
		// store all given filenames and parameters
		m_snp_file = snp_file;
		m_geno_file = geno_file;
		m_ind_file = ind_file;
		m_population = population;
		m_min_individual = min_individual;
		m_max_individual = max_individual;
		
		// Opens the scanners and builds the individual map before the first readNext, which uses
		// all of them.
		doReset();
	}
	
	/**
	 * Reads the next SNP. The first parameter is read from the snp file and used to pull the string of individual genotypes from the other file.
	 * This string is parsed and the counts calculated, as well as stored if this reader is instructed to store the ids.
	 */
	@Override
	protected AbstractSnp readNext() {
		if (!m_snp_scanner.hasNext()) {
			return null;
		}
		
		Snp snp = null;
		
		// parse out the snp parameters
		String id = m_snp_scanner.next();
		// A snp line holds id, chromosome, an unused column, position, reference and derived
		// allele.
		int chromosome = m_snp_scanner.nextInt();
		m_snp_scanner.next();
		int position = m_snp_scanner.nextInt();
		char reference = m_snp_scanner.next().charAt(0);
		char derived = m_snp_scanner.next().charAt(0);
		// Drops the rest of the line so the next call starts at the next snp.
		m_snp_scanner.nextLine();
		
		// read the genotypes
		String genos = m_geno_scanner.next();
		
		// initialize the counts and storage when necessary
		double missing_count = 0;
		double zero_count = 0;
		double one_count = 0;
        double two_count = 0;
		StringBuffer buf = null;
		if (isStore()) {
			// Holds one character per selected individual, in the map's key iteration order.
			buf = new StringBuffer(m_individuals.size());
		}
		// go through the given individuals
		for (Integer individual:m_individuals.keySet()) {
			// get this individual's genotype from the given line
			char geno = genos.charAt(individual);
			// chromosomes are weighted half as much as autosomes when counting.
            // if we are using a male individual, weight by 0.5, otherwise by 1.0
			double factor = 1;
            // True means the ind file gave "M". Two females and one male all with '0' give
            // zero_count 2.5.
            if (m_individuals.get(individual)) {
                factor = .5;
            }
			// count the genotypes
            if (geno == '0') {
                zero_count += factor;
            } else if (geno == '1') {
                one_count += factor;
            } else if (geno == '2') {
                two_count += factor;
            } else if (geno == '9') {
            	// Characters other than 0, 1, 2 and 9 are not counted but are still stored in buf.
            	missing_count += factor;
            }

			// store the ids when necessary
			if (buf != null) {
				buf.append(geno);
			}
		}
		
		// when necessary, parse out the ids
		String geno_str = null;
		if (buf != null) {
			geno_str = buf.toString();
		}
		snp = new Snp(zero_count, one_count, two_count, missing_count, chromosome, position, id, reference, derived, geno_str, null);
		
		return snp;
	}

	/**
	 * Resets the line and individual scanners and regenerates the individual set.
	 */
	@Override
	protected void doReset() {
		Scanner ind_scanner = null;
		try {
			// reset the scanners
			m_snp_scanner = new Scanner(new BufferedInputStream(new FileInputStream(m_snp_file)));
			m_geno_scanner = new Scanner(new BufferedInputStream(new FileInputStream(m_geno_file)));
			
			ind_scanner = new Scanner(new BufferedInputStream(new FileInputStream(m_ind_file)));
			
			m_individuals = new HashMap<Integer,Boolean>();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		// determine if we want the inverse population
		boolean others = false;
		String true_pop = m_population;
		// A leading "-" selects every population except the named one.
		if (m_population.startsWith("-")) {
			others = true;
			true_pop = m_population.substring(1);
		}				
				
		// read all the individuals and find the ones that match the requested population
		int i = -1;
		while (ind_scanner.hasNext()) {
			ind_scanner.next(); //ID number.  unused
			String gender = ind_scanner.next();
			String population_name = ind_scanner.next();
			i++;
			
			// if we want to "ignore" this individual, just continue
			if (population_name.equals(IGNORE)) {
				continue;
			}
			
			// check if the individual should be selected
			boolean equal = (true_pop.equals(population_name) || m_population.equals("*"));
			
			// Both the minimum and the maximum are inclusive.
			if ((equal && others) || (!equal && !others) || i < m_min_individual || i > m_max_individual) {
				// skip the individual if:
				// 1) the population matches and the inverse was requested
				// 2) the population does not match and the inverse was not requested
				// 3) this individual is below the minimum individual value
				// 4) this individual is above the maximum individual value
				continue;
			}

			m_individuals.put(i, gender.equals("M"));
		}			
		ind_scanner.close();
	} 
}
