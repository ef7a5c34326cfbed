/*
 * Estimates one drift value (Fst) for each of three populations that are read in step. It does
 * this by alternately fitting each SNP's shared allele frequency and each population's Fst until
 * the Fst values settle. calculate first buffers rows of three SNPs from the combined reader into
 * m_snps. It then runs random restarts, scores each fitted Fst triple with calculateLogLikelihood
 * and keeps the best. The model treats a population's frequency as normal around the shared f,
 * with variance f(1-f)(1/n + Fst).
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.commons.math.ConvergenceException;
import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.analysis.UnivariateRealFunction;
import org.apache.commons.math.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math.analysis.solvers.UnivariateRealSolver;
import org.apache.commons.math.analysis.solvers.UnivariateRealSolverFactory;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.MultipleQueueReader;

public class TripleTreeAggregator {
	/**
	 * Caps how many accepted SNP rows are buffered for fitting.
	 */
	private static final int MAXCOUNT = 20000;
	
	private AbstractAggregatingReader m_population_1;
	private AbstractAggregatingReader m_population_2;
	private AbstractAggregatingReader m_population_3;
	
	private MultipleQueueReader m_reader;
	
	private Set<String> m_ignore;
	
	/**
	 * One entry per accepted row, holding the three populations' SNPs; the SNP at index 0 sets the
	 * allele orientation used for all three frequencies.
	 */
	private List<List<AbstractSnp>> m_snps;
	/**
	 * When set, this is the starting Fst triple, and calculate returns after one fitted run.
	 */
	private double[] m_fst_estimates = null;
	
	public TripleTreeAggregator(AbstractAggregatingReader population_1, 
			AbstractAggregatingReader population_2,
			AbstractAggregatingReader population_3,
			Set<String> ignore) {
		m_population_1 = population_1;
		m_population_2 = population_2;
		m_population_3 = population_3;
		
		m_reader = new MultipleQueueReader(m_population_1, m_population_2, m_population_3);
		m_ignore = ignore;
		
		m_snps = new ArrayList<List<AbstractSnp>>();
	} 

	public TripleTreeAggregator(AbstractAggregatingReader population_1, 
			AbstractAggregatingReader population_2,
			AbstractAggregatingReader population_3,
			double[] fst_estimates) {
		m_population_1 = population_1;
		m_population_2 = population_2;
		m_population_3 = population_3;
		
		m_reader = new MultipleQueueReader(m_population_1, m_population_2, m_population_3);
		
		m_snps = new ArrayList<List<AbstractSnp>>();
		m_fst_estimates = fst_estimates;
	} 

	/**
	 * Sums the normal log density of each population's observed frequency at every buffered row,
	 * with mean f[j] and variance f[j](1-f[j])(1/n + fst[i]); fst is indexed by population and f
	 * by row.
	 */
	private double calculateLogLikelihood(double[] fst, double[] f) {
		double sum = 0;
		
		for (int i = 0; i < fst.length; i++) {
			for (int j = 0; j < f.length; j++) {
				AbstractSnp wrt = m_snps.get(j).get(0);
				AbstractSnp snp = m_snps.get(j).get(i);
				
				double frequency = snp.getOneAlleleFrequency(wrt);

				sum += -0.5 * Math.log(2 * Math.PI * f[j] * (1-f[j]) * (1.0 / snp.getAlleleCount() + fst[i])) - (frequency - f[j]) * (frequency - f[j]) / (2 * (1.0 / snp.getAlleleCount() + fst[i]) * f[j] * (1-f[j]));
			}
		}
		
		return sum;
	}
	
	public double[] calculate() {
		int i = 0;
		
		// Rows with a null first SNP or an ignored id are skipped and do not count toward the cap.
		while (i < MAXCOUNT && m_reader.hasNext()) {
			List<AbstractSnp> snps = m_reader.next();
			
			AbstractSnp snp1 = snps.get(0);
			
			if (snp1 == null) {
				continue;
			}
			
			if (m_ignore != null && m_ignore.contains(snp1.getId())) {
				continue;
			}
			
			m_snps.add(snps);
			i++;
		}
		
		Random rand = new Random();
		
		double best_ll = -999999;
		double[] best_fst = null;
		
		// Thirty restarts begin from random Fst values in [0,1). A result replaces the best only
		// when its log-likelihood is strictly higher, so if no run exceeds -999999, null is
		// returned.
		for (int runs=0; runs < 30; runs++) {
			// Starts above the tolerance so each run makes at least one fitting pass.
			double rms_diff = 10;
			
			double[] f = new double[m_snps.size()];
			double[] fst = new double[]{rand.nextDouble(), rand.nextDouble(), rand.nextDouble()};
			
			// With given estimates the first run starts from them, and because fst then refers to
			// that same array, the fitted values are written into it; the next pass returns the
			// first run's result.
			if (m_fst_estimates != null) {
				if (best_fst != null) {
					return best_fst;
				}
				
				fst = m_fst_estimates;
			}
			
			UnivariateRealSolverFactory factory = UnivariateRealSolverFactory.newInstance();
			UnivariateRealSolver solver = factory.newBisectionSolver();
			
			while (rms_diff > 0.0001) {
				System.err.println("ll = " + calculateLogLikelihood(fst, f));
				
				// estimate f
				i = 0;
				
				while (i < m_snps.size()) {
					double b_sum = 0;
					double c_sum = 0;
					double d_sum = 0;
					
					List<AbstractSnp> current_snps = m_snps.get(i);
					AbstractSnp snp1 = current_snps.get(0);
					
					assert(current_snps.size() == 3);
					
					for (int j = 0; j < current_snps.size(); j++) {
						AbstractSnp snp = current_snps.get(j);
						
						double allele_freq = snp.getOneAlleleFrequency(snp1);
						double n = snp.getAlleleCount();
						
						b_sum += (2*allele_freq*n - n)/(1 + n*fst[j]) + 3;
						c_sum += (-2*allele_freq*allele_freq*n / (1 + n*fst[j])) - 1;
						d_sum += (allele_freq*allele_freq*n/(1+n*fst[j]));
					}
					
					// Coefficients are in ascending power: d + c·x + b·x² - 6x³. At x = 0 this is
					// d_sum, never negative, and at x = 1 it sums to -Σ n(1-p)²/(1+n·Fst), never
					// positive, so [0,1] brackets a root for bisection.
					double[] coeffs = new double[] {d_sum, c_sum, b_sum, -6};
					UnivariateRealFunction func = new PolynomialFunction(coeffs);
					
					try {
						f[i] = solver.solve(func, 0, 1);
						
						// The row index advances only when a root is solved; any solver failure
						// aborts the whole calculation.
						i += 1;
						
					} catch (ConvergenceException e) {
						throw new RuntimeException(e);
					} catch (FunctionEvaluationException e) {
						throw new RuntimeException(e);
					}
				}
				
				System.err.println("ll = " + calculateLogLikelihood(fst, f));
				
				// estimate fst
				rms_diff = 0;
				
				for (i = 0; i < fst.length; i++) {
					double sum = 0;
					double popsize = 0;
					
					for (int j = 0; j < m_snps.size(); j++) {
						AbstractSnp wrt = m_snps.get(j).get(0);
						AbstractSnp snp = m_snps.get(j).get(i);
						
						double frequency = snp.getOneAlleleFrequency(wrt);
						
						popsize += snp.getAlleleCount();
						// Each Fst becomes the mean over rows of (p - f)²/(f(1-f)), a moment
						// estimate given the current f values.
						sum += (frequency - f[j]) * (frequency - f[j]) / (f[j]*(1-f[j]));
					}
					
					popsize /= m_snps.size();
					sum /= m_snps.size();
					// Convergence is judged by the Euclidean change of the Fst triple between
					// passes.
					rms_diff += ((fst[i] - (sum))*(fst[i] - sum));
					fst[i] = sum;
				}
				
				
				rms_diff = Math.sqrt(rms_diff);
			}
		
			double ll = calculateLogLikelihood(fst, f);

			System.err.println(" c = " + Arrays.toString(fst));
			System.err.println("ll = " + ll);
			
			if (ll > best_ll) {
				best_ll = ll;
				best_fst = fst;
			}
		}
		
		return best_fst;
	}
	
}
