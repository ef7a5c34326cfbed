/*
 * Repeatedly estimates Fst with the SNPs flagged so far left out, recomputes z-scores for the
 * remaining SNPs, and flags those whose two-tailed p-value falls under a rank-scaled threshold.
 * Flagged ids are only added each round, and the producer skips ids already flagged, so each round
 * either grows the set or ends the loop.
 */
package data_processors;

import data_types.AbstractSnp;
import data_types.AbstractSnpPopulation;

import drivers.params.FstPairsParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import utility.Utility;

public class IterativeSnpDiffRemover {

	private static final double THRESHOLD = 0.05;
	
	private AbstractSnpPopulation p1;
	private AbstractSnpPopulation p2;
	
	public IterativeSnpDiffRemover(AbstractSnpPopulation pop1, AbstractSnpPopulation pop2) {
		p1 = pop1;
		p2 = pop2;
	}
	
	public Set<String> getSnpDiffs() {
		Set<String> snp_diffs = new HashSet<String>();
		Set<String> to_add = null;
		int i = 0;
		
		// The null check forces the first pass; the loop stops once a pass flags nothing new.
		while (to_add == null || !to_add.isEmpty()) {
			++i;
			System.out.println("cleared results, iterating once more...");
			to_add = new HashSet<String>();
		
			FstCalculator calculator = new FstCalculator(p1, p2, snp_diffs);
			double fst = calculator.calculate();
			SnpZScoreProducer producer = new SnpZScoreProducer(p1, p2, fst, snp_diffs, false);
			List<FstPairsParser.Pair<AbstractSnp, Double>> results = producer.produce();

			// Results come back sorted by ascending z, so the smallest z gets rank equal to the
			// list size and the largest gets rank 1.
			double rank = results.size();
			double true_threshold = THRESHOLD / results.size();
			
			for (FstPairsParser.Pair<AbstractSnp, Double> p : results) {
				Double z = p.getS2();
				assert z != null;
				double actual_pvalue = Utility.getTwoTailedPValueFromZScore(z);
				// With 4 results, true_threshold is 0.0125, so the p-value limits in ascending-z
				// order are 0.05, 0.0375, 0.025 and 0.0125.
				if (actual_pvalue < rank*true_threshold)
					to_add.add(p.getS1().getId());
				// The third column is the p-value scaled by list size over rank.
				System.err.println(p.getS1().getId() + "\t" + actual_pvalue + "\t" + actual_pvalue*results.size() / rank);
				--rank;
			}
			snp_diffs.addAll(to_add);
		}
		return snp_diffs;
	}
	
}
