package utility;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

/**
 * Resamples each input file's haplotypes into a new population of the requested size, with the
 * rare allele of the selected SNP at a chosen or observed frequency.
 */
public class FrequencyEhhProducer {

    public static void main(String[] args) throws IOException{
        Random rand = new Random();
        String selected = args[0];
        double new_frequency = Double.parseDouble(args[1]);
        int size = Integer.parseInt(args[2]);
        for(int arg_index = 3; arg_index < args.length; arg_index++){
            String s = args[arg_index];
            List<Map<String,Character>> haplotypes = new ArrayList<Map<String,Character>>();
            List<String> snps = new ArrayList<String>();
            Scanner scanner = new Scanner(new BufferedInputStream(new FileInputStream(s)));
            while(scanner.hasNext()){
                String first = scanner.next();
                // Only lines whose first token starts with "M" hold a SNP; any other line is
                // skipped whole.
                if(!first.startsWith("M")){ scanner.nextLine(); continue; }
                String id = scanner.next();
                String genos = scanner.nextLine();
                snps.add(id);
                Scanner geno_scanner = new Scanner(genos);
                int i=0;
                while(geno_scanner.hasNext()){
                            
                    char geno = geno_scanner.next().charAt(0);
                    Map<String,Character> haplotype = null;
                    // Column i of every SNP line belongs to haplotype i, and a map is created the
                    // first time a column index is seen.
                    if(i == haplotypes.size()){
                        haplotype = new HashMap<String,Character>();
                        haplotypes.add(haplotype);
                    }
                    else
                        haplotype = haplotypes.get(i);
                    haplotype.put(id, geno);
                    i++;
                }
            }
            scanner.close();
            //before we do anything, let's find out which allele is the least frequent
            //for the selected locus
            Map<Character, Integer> allele_counts = new HashMap<Character, Integer>();
            for(Map<String, Character> haplotype : haplotypes){
                Character c = haplotype.get(selected);
                // '9' marks a missing call and is left out of the allele counts.
                if(c == '9') continue;
                Integer i = allele_counts.get(c);
                if(i == null) i = 0;
                i++;
                allele_counts.put(c, i);
            }
            Character selected_allele = null;
            int least = Integer.MAX_VALUE;
            // On a tie, the rare allele is whichever tied key the HashMap yields first.
            for(Character c : allele_counts.keySet()){
                if(allele_counts.get(c) < least){
                    selected_allele = c;
                    least = allele_counts.get(c);
                }
            }
            //the selected allele is the rare allele
            
            //now we'll select carriers and non-carriers of the rare allele
            List<Integer> carriers = new ArrayList<Integer>();
            List<Integer> non_carriers = new ArrayList<Integer>();
            for(int i=0; i<haplotypes.size(); i++){
                Map<String, Character> haplotype = haplotypes.get(i);
                // Haplotypes with a missing call at the selected SNP land among the non-carriers.
                if(haplotype.get(selected) == selected_allele)
                    carriers.add(i);
                else
                    non_carriers.add(i);
            }
            
            //to compute the "true" frequency we divide the number of carriers by
            //the total number of haplotypes. if the user specified a valid
            //frequency argument (>= 0) then we will use that instead
            double frequency = new_frequency;
            // Any negative argument keeps the observed frequency, e.g. 3 carriers out of 10
            // haplotypes gives 0.3.
            if(frequency < 0)
                frequency = (double)carriers.size()/(carriers.size() + non_carriers.size());

            List<Integer> new_population = new ArrayList<Integer>();
            // Draws with replacement, so one haplotype can appear several times. An empty carrier
            // or non-carrier list makes nextInt(0) throw once that branch is taken.
            for(int i=0; i<size; i++){
                //the frequency is in [0.0,1.0) so we can use it directly
                //to find out if this individual is our new carrier
                if(rand.nextDouble() < frequency){
                    //yes, this is a new carrier
                    int true_index = carriers.get(rand.nextInt(carriers.size()));
                    new_population.add(true_index);
                }
                else{
                    //no, this is a new non-carrier
                    int true_index = non_carriers.get(rand.nextInt(non_carriers.size()));
                    new_population.add(true_index);
                }
                
            }
            
            //print new population to a file
            BufferedWriter writer = new BufferedWriter(new FileWriter(selected + (arg_index == 3 ? "" : "." + (arg_index - 3)) + ".resampled"));
            for(String snp : snps){
                writer.write("M\t");
                writer.write(snp);
                writer.write('\t');
                
                // Output columns follow the sampling order, not the input order.
                for(Integer i : new_population){
                    Character value = haplotypes.get(i).get(snp);
                    writer.write(value);
                    writer.write('\t');
                }
                writer.write('\n');
            }
            writer.close();
        }

        
    }

}
