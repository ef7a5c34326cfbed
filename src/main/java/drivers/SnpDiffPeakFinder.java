/*
 * Groups strongly significant SNPs from a diff file, in the reader's order, into peaks and prints
 * one tab-separated line per kept peak. Each z-score becomes -log10 of its two-tailed p-value. A
 * peak opens at the first SNP above THRESHOLD and gains each later SNP above it. It closes when a
 * SNP lies over MAXWIDTH from its first SNP, and is kept only if its summed score exceeds
 * PRODUCT_THRESHOLD.
 */
package drivers;

import data_types.Peak;
import data_types.Snp;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import parser.SnpDiffReader;

import utility.Utility;

public class SnpDiffPeakFinder {
  private static final double THRESHOLD  = 6;
  private static final double PRODUCT_THRESHOLD = 6;
  private static final int MAXWIDTH = (int)50e3;

  public static void main(String[] args) throws FileNotFoundException {
    String file = args[0];
    
    LinkedHashMap<Snp,Double> snp_diffs = SnpDiffReader.readSnps(file);
    
    Iterator<Map.Entry<Snp,Double>> i = snp_diffs.entrySet().iterator();
    
    List<Peak> peaks = new ArrayList<Peak>();
    
    Peak current_peak = null;
    int count = 0;
    while (i.hasNext()) {
      count++;
      
      Map.Entry<Snp,Double> e = i.next();
      Snp s = e.getKey();
      double z = e.getValue();
      
      // Example: z = 5 gives a two-tailed p near 5.7e-7, so p is about 6.2 and passes THRESHOLD.
      double p = -1 * Math.log10(Utility.getTwoTailedPValueFromZScore(z));
      
      if (current_peak != null) {
        // Distance is measured from the peak's first SNP, so a peak spans at most MAXWIDTH, and
        // the SNP that closes it may open the next one below.
        if (current_peak.getFirst().getLocation().getDistance(s.getLocation()) > MAXWIDTH) { //far enough away to restart!
          
          //attempt to record
          if  (current_peak.getSum() > PRODUCT_THRESHOLD) {
            peaks.add(current_peak);
          }
          
          current_peak = null;
        }
      }
      
      if (p > THRESHOLD) {
        if (current_peak == null) {
          // count is the 1-based input position of the opening SNP, printed later as the peak's
          // start number.
          current_peak = new Peak(count);
          current_peak.add(s, p);
        } else {
          current_peak.add(s, p);
        }
      }
    }
    
    //record the peak still open at the end of the input
    if (current_peak != null && current_peak.getSum() > PRODUCT_THRESHOLD) {
      peaks.add(current_peak);
    }
    
    for (Peak p : peaks) {
      Snp s = p.getMostSignificant();
      System.out.println(s.getId() + "\t" + p.getStartSnpNumber() + 
                         "\t" + s.getLocation() + "\t" + s.getDerived() + 
                         "\t" + s.getReference() + "\t" + p.getValue(s) +
                         "\t" + p);
    }
  }
}
