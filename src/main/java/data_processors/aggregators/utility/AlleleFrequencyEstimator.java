/*
 * Estimates a single allele frequency for two or three SNPs. It builds a cubic polynomial from
 * each SNP's frequency, allele count and matching fst entry, then finds its root in [0, 1] with
 * one static bisection solver. The main method runs the estimate on a three-SNP list and on its
 * first two entries, and prints log-likelihoods from SimulatedTreeDriver at several fixed
 * candidate frequencies.
 */
package data_processors.aggregators.utility;

import data_types.AbstractSnp;
import data_types.SimulatedSnp;

import drivers.aggregator.SimulatedTreeDriver;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math.ConvergenceException;
import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.analysis.UnivariateRealFunction;
import org.apache.commons.math.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math.analysis.solvers.UnivariateRealSolver;
import org.apache.commons.math.analysis.solvers.UnivariateRealSolverFactory;

public class AlleleFrequencyEstimator {
	private static UnivariateRealSolverFactory s_factory = UnivariateRealSolverFactory.newInstance();
	private static UnivariateRealSolver s_solver = s_factory.newBisectionSolver();
	
	/**
	 * Each SNP's frequency is taken by passing the first SNP to getOneAlleleFrequency. fst[j]
	 * pairs with snps.get(j), so fst needs at least as many entries as snps. An empty list fails
	 * at get(0) before the size assertion runs.
	 */
	public static double estimate(List<? extends AbstractSnp> snps, double[] fst) {
		double a_sum = 0;
		double b_sum = 0;
		double c_sum = 0;
		double d_sum = 0;
		
		AbstractSnp snp1 = snps.get(0);
		
		
		double result = -1;
		
		assert((snps.size() == 3) || (snps.size() == 2));
		
		for (int j = 0; j < snps.size(); j++) {
			AbstractSnp snp = snps.get(j);
			
			double allele_freq = snp.getOneAlleleFrequency(snp1);
			double n = snp.getAlleleCount();
			
			b_sum += (2*allele_freq*n - n)/(1 + n*fst[j]) + 3;
			c_sum += (-2*allele_freq*allele_freq*n / (1 + n*fst[j])) - 1;
			d_sum += (allele_freq*allele_freq*n/(1+n*fst[j]));
			
			a_sum -= 2;
		}
		
		// PolynomialFunction takes coefficients from the constant term upward, so this is d + c x
		// + b x^2 + a x^3. Per SNP, the value at 0 is p²n/(1+n·fst) ≥ 0 and the value at 1 is
		// -n(1-p)²/(1+n·fst) ≤ 0. For p=0.8, n=1000 and fst=0.01 these are 58.2 and -3.6, which
		// gives bisection the sign change it needs.
		double[] coeffs = new double[] {d_sum, c_sum, b_sum, a_sum};
		UnivariateRealFunction func = new PolynomialFunction(coeffs);
		
		try {
			result = s_solver.solve(func, 0, 1);
			
			return result;
		} catch (ConvergenceException e) {
			// Solver failures are rethrown unchecked, so callers get a RuntimeException rather
			// than a sentinel result.
			throw new RuntimeException(e);
		} catch (FunctionEvaluationException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static void main(String[] args) {
		double[] fst = new double[] {0.01, 0.01, 0.01};
		List<SimulatedSnp> snp = new ArrayList<SimulatedSnp>();
		
		snp.add(new SimulatedSnp("1", 1000.0, 0.8));
		snp.add(new SimulatedSnp("2", 1000.0, 0.8));
		snp.add(new SimulatedSnp("3", 1000.0, 0.2));
		
		double[] fst2 = new double[] {0.01, 0.01};
		List<SimulatedSnp> causal = snp.subList(0,  2);
		
		double f1 = estimate(snp, fst);
		double f2 = estimate(causal, fst2);
		
		double ll1 = SimulatedTreeDriver.calculateLogLikelihood(fst2, new SimulatedSnp("c", 1000.0, 0.8), causal);
		double ll2 = SimulatedTreeDriver.calculateLogLikelihood(fst2, new SimulatedSnp("c", 1000.0, 0.8032), causal);
		
		double ll3 = SimulatedTreeDriver.calculateLogLikelihood(fst, new SimulatedSnp("c", 1000.0, 0.5758), snp);
		double ll4 = SimulatedTreeDriver.calculateLogLikelihood(fst, new SimulatedSnp("c", 1000.0, 0.6), snp);
		
		System.out.println(ll1);
		System.out.println(ll2);
		System.out.println(ll3);
		System.out.println(ll4);
		System.out.println(f1);
		System.out.println(f2);

	}
	
}
