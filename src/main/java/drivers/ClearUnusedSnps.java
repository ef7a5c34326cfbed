package drivers;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

/**
   Of all the snps we've used in any of our files, only a fraction of them
   were used in this current file.  Let's find which of them need to be
   added to /data2/snps_used.

   Pass in the names of files that already fall in /data2/snps_used, and
   then pass in one file that belongs to another set of snps.  This
   function will tell you what snps need to be added.
 */
public class ClearUnusedSnps {
    public static void main(String args[]) throws FileNotFoundException {
        Set<String> snp_ids = new HashSet<String>();
        
        Scanner snpid_scanner = new Scanner(new BufferedInputStream(new FileInputStream(args[0])));
        while(snpid_scanner.hasNext()) {
            String next = snpid_scanner.next();
            snp_ids.add(next);
            if(next.startsWith("rs"))
                snp_ids.add(next);
        }

        Scanner clear_scanner = new Scanner(new BufferedInputStream(new FileInputStream(args[1])));
        while(clear_scanner.hasNext()) {
            String line = clear_scanner.nextLine();
            Scanner line_scanner = new Scanner(line);
            line_scanner.useDelimiter("[\\s=,]");
            while(line_scanner.hasNext()) {
                String next = line_scanner.next();
                if(!snp_ids.contains(next))
                    System.out.print(next + "  ");
            }
            System.out.println();
        }
    }
}
