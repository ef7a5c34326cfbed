/*
 * Builds a per-SNP report from a list of "rs" ids and three tab- or space-separated result files,
 * one per population comparison. Ids are collected first, then each result file is scanned in
 * turn, keeping only rows whose id is in that set. Frequencies and chi-square values go into
 * per-id lists in file order, and the central frequency and location are kept once per id. A
 * tab-separated table is printed to standard output, and ids lacking full data are written to
 * standard error.
 */
package drivers;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
   Given the output of our GWET, returns a report back about each snp, 
   so I know what happened.
 */
public class GetSnpDetail {
    public static void main(String args[]) throws FileNotFoundException {
        Set<String> snp_ids = new HashSet<String>();
        
        Scanner snpid_scanner = new Scanner(new BufferedInputStream(new FileInputStream(args[0])));
        // Splitting on whitespace, '=' or ',' lets ids be pulled from lines such as
        // "snps=rs1,rs2"; only tokens starting with "rs" are kept.
        snpid_scanner.useDelimiter("[\\s=,]");
        while(snpid_scanner.hasNext()) {
            String next = snpid_scanner.next();
            if(next.startsWith("rs"))
                snp_ids.add(next);
        }

        Map<String, List<Double>> allele_freqs = new HashMap<String, List<Double>>();
        Map<String, List<Double>> chi_squares = new HashMap<String, List<Double>>();
        Map<String, Double> central_allele_freqs = new HashMap<String, Double>();
        Map<String, Integer> snp_locations = new HashMap<String, Integer>();

        /** These are dummy files used to compare each of three different populations to the 
            central group */
        Scanner nigea_scanner = new Scanner(new BufferedInputStream(new FileInputStream(args[1])));
        Scanner aa_scanner = new Scanner(new BufferedInputStream(new FileInputStream(args[2])));
        Scanner gambiaea_scanner = new Scanner(new BufferedInputStream(new FileInputStream(args[3])));

        Scanner[] scanners = {nigea_scanner, aa_scanner, gambiaea_scanner};
        
        for(Scanner current_scanner : scanners) {
            // The counter restarts for each file and counts every row read, including skipped
            // rows, so it is the row's 1-based position within the current file.
            int line_number = 0;
            while(current_scanner.hasNext()) {
                line_number++;

                String id = current_scanner.next();
                if(!snp_ids.contains(id)) {
                    // Discards the rest of a row whose id is not wanted, so the next token read is
                    // the following row's id.
                    current_scanner.nextLine();
                    continue;
                }
                
                // The integer column is read to move past it, then replaced by the row position,
                // so the reported LOCATION is the row number rather than the file's value.
                int location = current_scanner.nextInt();
                location = line_number;
                double allele_freq = current_scanner.nextDouble();
                
                // The central allele frequency is expected to be the same in every file.
                double central_allele_freq = current_scanner.nextDouble();
                double chi_square = current_scanner.nextDouble();
                current_scanner.nextLine();

                // Values are appended in the order of args[1], args[2], args[3], so index 0, 1 and
                // 2 line up with the NIG, AA and GAMBIA columns only when each id occurs once per
                // file.
                List<Double> freqs = allele_freqs.get(id);
                if(freqs == null) {
                    freqs = new ArrayList<Double>();
                    allele_freqs.put(id, freqs);
                }
                freqs.add(allele_freq);

                List<Double> chis = chi_squares.get(id);
                if(chis == null) {
                    chis = new ArrayList<Double>();
                    chi_squares.put(id, chis);
                }
                chis.add(chi_square);


                Double existing_central = central_allele_freqs.get(id);
                if(existing_central == null) {
                    central_allele_freqs.put(id, central_allele_freq);
                } else {
                    // These checks run only when assertions are enabled with -ea; otherwise the
                    // first file's value silently wins.
                    assert central_allele_freq == existing_central;
                }

                Integer existing_location = snp_locations.get(id);
                if(existing_location == null) {
                    snp_locations.put(id, location);
                } else {
                    assert location == existing_location;
                }
            }
        }

        System.out.println("SNPID\tLOCATION\tNIG+EA\tAA\tGAMBIA+EA\tCENTRAL\tCHI-NIG\tCHI-AA\tCHI-GAM");
        for(String id : snp_ids) {
            // An id never seen has no location; an id seen in fewer than three rows, e.g. present
            // in the first and third files only (list size 2), is printed to standard error and
            // left out of the table.
            if(snp_locations.get(id) == null || allele_freqs.get(id).size() < 3) {
               System.err.println(id);
               continue;
            }
            System.out.println(id + '\t' + 
                               snp_locations.get(id) + '\t' +
                               allele_freqs.get(id).get(0) + '\t' +
                               allele_freqs.get(id).get(1) + '\t' + 
                               allele_freqs.get(id).get(2) + '\t' +
                               central_allele_freqs.get(id) + '\t' +
                               chi_squares.get(id).get(0) + '\t' +
                               chi_squares.get(id).get(1) + '\t' +
                               chi_squares.get(id).get(2));
        }
    }
}
