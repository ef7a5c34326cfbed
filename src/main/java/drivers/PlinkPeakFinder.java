package drivers;

import data_types.PeakWithDetail;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import parser.SnpDiffReader;

/**
   For plink snp p values, find significant blocks.
*/
public class PlinkPeakFinder {
    /**
       Each snp with a p value below 10 ^ -THRESHOLD is considered part of a peak.
     */
    private static final double THRESHOLD = 5.0;

    /** If the sum of the peak is > PRODUCT_THRESHOLD it is considered a peak */
    private static final double PRODUCT_THRESHOLD = 12.0;

    /** If two snps are within MAXWIDTH bp of each other, they 
        can be considered a single peak.
     */
    private static final int MAXWIDTH = 50000;

    public static void main(String args[]) throws FileNotFoundException {
        String file = args[0];
        // The map keeps the reader's order. Grouping below assumes entries arrive sorted by
        // chromosome and then position.
        LinkedHashMap<SnpDiffReader.SnpDetail,Double> snp_diffs = SnpDiffReader.readPlink(file);

        Iterator<Map.Entry<SnpDiffReader.SnpDetail,Double>> i = snp_diffs.entrySet().iterator();
        List<PeakWithDetail> peaks = new ArrayList<PeakWithDetail>();
        PeakWithDetail current_peak = null;

        int count = 0;

        while(i.hasNext()) {
            count++;
            
            Map.Entry<SnpDiffReader.SnpDetail,Double> e = i.next();
            
            SnpDiffReader.SnpDetail s = e.getKey();
            // Converts the p value to -log10. For example, p = 1e-6 gives 6, which passes
            // THRESHOLD 5.
            double p = -1.0 * Math.log10(e.getValue());

            // A peak closes on a chromosome change or when this SNP is more than MAXWIDTH from the
            // peak's first SNP, not its last one. The check runs before the current SNP is scored,
            // so that SNP may start a new peak.
            if(current_peak != null && (current_peak.getFirst().chromosome != s.chromosome ||
                      Math.abs(current_peak.getFirst().position - s.position) > MAXWIDTH)) {
                // Two SNPs at 6.5 each sum to 13 and are kept. A single SNP at 11 is dropped.
                if(current_peak.getSum() > PRODUCT_THRESHOLD) {
                    peaks.add(current_peak);
                }
                current_peak = null;
            }

            // Weak SNPs inside the window do not close an open peak; they are just not added.
            if(p > THRESHOLD) {
                if(current_peak == null) {
                    // count is the 1-based index of the SNP in input order.
                    current_peak = new PeakWithDetail(count);
                    current_peak.add(s, p);
                } else {
                    current_peak.add(s, p);
                }
            }
        }

        //record the peak still open at the end of the input
        if(current_peak != null && current_peak.getSum() > PRODUCT_THRESHOLD) {
            peaks.add(current_peak);
        }

        for(PeakWithDetail p : peaks) {
            SnpDiffReader.SnpDetail s = p.getMostSignificant();
            System.out.println(s.chromosome + "\t" + s.id + '\t' + s.position + '\t' +
                               p.getPValue(s) + '\t' + p);
        }
    }
}
