/*
 * Prints the id and diff value of each SNP listed in the second file that also appears in the diff
 * file, in the list's order, skipping absent ids.
 */
package drivers;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import parser.SnpDiffReader;
import parser.SnpReader;

public class SnpDiffSorter {
  
  public static void main(String[] args) throws FileNotFoundException {
    String filename = args[0];
    String snps_file = args[1];
    
    Map<String,String> snp_diffs = SnpDiffReader.read(filename);
    List<String> snps = SnpReader.read(snps_file);
    
    for (String snp_id : snps) {
      if (snp_diffs.containsKey(snp_id)) {
        System.out.println(snp_id + "\t" + snp_diffs.get(snp_id));
      }
    }
  }
}
