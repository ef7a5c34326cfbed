/*
 * Estimates one Fst-like value per population for a three-population tree from pairwise
 * allele-frequency differences. precalculate reads every pair of populations once through a
 * PairedQueueReader and fills m_d, m_s and m_n. calculate needs those arrays to be filled first.
 * It then runs a coordinate-wise search: it solves for each population's value in turn with a
 * bisection solver while the other two stay fixed. Each population reader is reset before its
 * pairs are read, and is left wherever its last pair's reading stopped.
 */
package data_processors.aggregators;

import data_types.AbstractSnp;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.commons.math.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math.analysis.solvers.UnivariateRealSolver;
import org.apache.commons.math.analysis.solvers.UnivariateRealSolverFactory;

import parser.aggregator.AbstractAggregatingReader;
import parser.aggregator.PairedQueueReader;

public class AllPairsTreeAggregator
{
    /**
     * Value that replaces a root rejected by the ALMOST_ONE check after solving.
     */
    private static final double ALMOST_ZERO = 0.001;
    /**
     * Convergence threshold on the square root of the summed squared changes of all three values
     * in one sweep.
     */
    private static final double EPSILON = 0.001;
    /**
     * Roots above this are treated as unusable and replaced by ALMOST_ZERO.
     */
    private static final double ALMOST_ONE = 0.99;
    private AbstractAggregatingReader m_population_1;
    private AbstractAggregatingReader m_population_2;
    private AbstractAggregatingReader m_population_3;
    private List<AbstractAggregatingReader> m_pops;
    /**
     * SNP ids skipped during precalculate; null in the fst-estimates constructor, where no id is
     * skipped.
     */
    private Set<String> m_ignore;
    /**
     * When non-null, only SNP ids in this set are used; left null by the first and third
     * constructors.
     */
    private Set<String> m_only;
    /**
     * Starting values for calculate; when set, the single run starts from this array and
     * overwrites its entries in place.
     */
    private double[] m_fst_estimates = null;
    /**
     * Symmetric: m_d[i][j] is the sum over kept SNPs of (f1 - f2)^2 / (favg * (1 - favg)) for
     * populations i and j.
     */
    private double[][] m_d;
    /**
     * Symmetric count of kept SNPs per pair, stored as a double.
     */
    private double[][] m_s;
    /**
     * Mean allele count per population, from the last pair that included it: pair (0,2) for
     * population 0, pair (1,2) for populations 1 and 2.
     */
    private double[] m_n;

    public AllPairsTreeAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, AbstractAggregatingReader population_3, Set<String> ignore)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_population_3 = population_3;
        m_pops = new ArrayList<AbstractAggregatingReader>();
        m_pops.add(m_population_1);
        m_pops.add(m_population_2);
        m_pops.add(m_population_3);
        m_ignore = ignore;
    }

    public AllPairsTreeAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, AbstractAggregatingReader population_3, Set<String> ignore, Set<String> only)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_population_3 = population_3;
        m_pops = new ArrayList<AbstractAggregatingReader>();
        m_pops.add(m_population_1);
        m_pops.add(m_population_2);
        m_pops.add(m_population_3);
        m_ignore = ignore;
        m_only = only;
    }

    public AllPairsTreeAggregator(AbstractAggregatingReader population_1, AbstractAggregatingReader population_2, AbstractAggregatingReader population_3, double[] fst_estimates)
    {
        m_population_1 = population_1;
        m_population_2 = population_2;
        m_population_3 = population_3;
        m_pops = new ArrayList<AbstractAggregatingReader>();
        m_pops.add(m_population_1);
        m_pops.add(m_population_2);
        m_pops.add(m_population_3);
        m_fst_estimates = fst_estimates;
    }

    private double calculateLogLikelihood(double[] fst)
    {
        double sum = 0;
        return sum;
    }

    private void precalculate()
    {
        m_d = new double[3][3];
        m_s = new double[3][3];
        m_n = new double[3];
        for(int i = 0; i < 3; i++)
            for(int j = i+1; j < 3; j++)
            {
                // Both readers restart so each pair is read from its first SNP.
                m_pops.get(i).reset();
                m_pops.get(j).reset();
                PairedQueueReader reader = new PairedQueueReader(m_pops.get(i), m_pops.get(j));
                double sum = 0;
                int count = 0;
                // Zeroed per pair, so an earlier pair's total for the same population is
                // discarded.
                m_n[i] = 0;
                m_n[j] = 0;
                while(reader.hasNext())
                {
                    List<AbstractSnp> snps = reader.next();
                    AbstractSnp snp1 = snps.get(0);
                    AbstractSnp snp2 = snps.get(1);
                    // Drops ignored ids, ids outside m_only when it is set, and SNPs whose
                    // alignment to snp1 is ambiguous.
                    if( ( m_ignore != null && m_ignore.contains(snp1.getId())) ||
                        ( m_only != null && ! m_only.contains(snp1.getId())) ||
                        snp2.isAmbiguousAlignment(snp1))
                        continue;
                    double f1 = snp1.getOneAlleleFrequency();
                    // Population-2 frequency oriented to snp1's allele, so the two frequencies are
                    // comparable.
                    double f2 = snp2.getOneAlleleFrequency(snp1);
                    double favg = (f1 + f2) / 2.0;
                    // Skips near-fixed SNPs. Example: f1 = 0.3 and f2 = 0.5 give favg = 0.4, which
                    // is kept and adds 0.04 / 0.24 ≈ 0.167 to sum.
                    if( (favg < 0.05) || ( favg > 0.95))
                        continue;
                    if(favg != 1 && favg != 0)
                        sum += (f1 - f2) * (f1 - f2) / (favg * (1 - favg));
                    count++;
                    m_n[i] += snp1.getAlleleCount();
                    m_n[j] += snp2.getAlleleCount();
                }
                // Turns the summed allele counts into means; if no SNP was kept, 0.0 / 0 yields
                // NaN.
                m_n[i] /= count;
                m_n[j] /= count;
                m_d[i][j] = m_d[j][i] = sum;
                m_s[i][j] = m_s[j][i] = count;
            }
    }

    public double[] calculate()
    {
        precalculate();
        Random rand = new Random();
        // Sentinel below any expected likelihood, so the first evaluated vector becomes best_fst.
        double best_ll = -999999;
        double [] best_fst = null;
        // Two starts, each from three random values in [0, 0.5).
        for(int runs = 0; runs < 2; runs++)
        {
            double rms_diff = 10.0;
            double[] fst = {
                    rand.nextDouble() * 0.5,
                    rand.nextDouble() * 0.5,
                    rand.nextDouble() * 0.5
            };
            // With supplied estimates, the first run starts from them and the second run returns
            // its result at once.
            if(m_fst_estimates != null)
                if(runs > 0)
                    return best_fst;
                else
                    fst = m_fst_estimates;
            UnivariateRealSolverFactory factory = UnivariateRealSolverFactory.newInstance();
            UnivariateRealSolver solver = factory.newBisectionSolver();
            double ll = calculateLogLikelihood(fst);
            // One sweep updates all three values; sweeps repeat until the change falls to EPSILON
            // or below.
            while(rms_diff > EPSILON) {
                rms_diff = 0;
                for(int i = 0; i < fst.length; i++) {
                    List<PolynomialFunction> components = new ArrayList<PolynomialFunction>();
                    for(int j = 0; j < fst.length; j++) {
                        if(i == j) {
                            components.add(null);
                        } else {
                            // Linear c_j(x) = x + 1/n_i + 1/n_j + fst[j], where x is the unknown
                            // value for population i.
                            double[] coeffs = {
                                    1.0 / m_n[i] + 1.0 / m_n[j] + fst[j],
                                    1
                            };
                            components.add(new PolynomialFunction(coeffs));
                        }
                    }

                    double[] zero = {0};
                    PolynomialFunction total = new PolynomialFunction(zero);
                    // total = Σ over j≠i of d_ij·Π c_k^2 − s_ij·c_j·Π c_k^2, where k runs over
                    // populations other than i and j. For i = 0 and j = 1 the term is d01·c2^2 −
                    // s01·c1·c2^2. Dividing total by c1^2·c2^2 gives Σ_j (d_ij/c_j^2 − s_ij/c_j) =
                    // 0, the equation solved for x.
                    for(int j = 0; j < fst.length; j++) {
                        if(i == j) continue;
                        double[] dij = {m_d[i][j]};
                        double[] sij = {m_s[i][j]};
                        PolynomialFunction dmult = new PolynomialFunction(dij);
                        PolynomialFunction smult = new PolynomialFunction(sij);
                        for (int k = 0; k < fst.length; k++) {
                            if (k == i) continue;
                            if (k == j) {
                                smult = smult.multiply(components.get(j));
                            } else {
                                dmult = dmult.multiply(components.get(k)).multiply(components.get(k));
                                smult = smult.multiply(components.get(k)).multiply(components.get(k));
                            }
                        }
                        total = total.add(dmult).subtract(smult);
                    }
                    double result;
                    try {
                        // Searches for the root in [0, 1]; any solver exception is printed and
                        // rethrown unchecked.
                        result = solver.solve(total, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                    if(result > ALMOST_ONE)
                        result = ALMOST_ZERO;
                    // Squared change of this coordinate, summed over the sweep and square-rooted
                    // after it.
                    rms_diff += (fst[i] - result) * (fst[i] - result);
                    fst[i] = result;

                }
                ll = calculateLogLikelihood(fst);
                rms_diff = Math.sqrt(rms_diff);
                if(ll > best_ll) {
                    best_ll = ll;
                    best_fst = fst;
                }
            }
        }
        return best_fst;
    }
}
