/*
 * Joins a tree file and a location file on the first whitespace-separated token of each line. It
 * writes id, location and the rest of the matching tree line as tab-separated output, in
 * location-file order. Tree lines are held in a map keyed by id and removed as they are matched.
 * Any left at the end had no location and are reported on standard error.
 */
package drivers;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
    Adds locations to trees.
*/
public class AddLocations {
    public static void main(String args[]) throws IOException {
        String treefile = args[0];
        String locfile = args[1];
        String outfile = args[2];

        BufferedWriter writer = new BufferedWriter(new FileWriter(outfile));
        Scanner treescanner = new Scanner(new BufferedInputStream(new FileInputStream(treefile)));
        Scanner locscanner = new Scanner(new BufferedInputStream(new FileInputStream(locfile)));

        Map<String, String> treelines = new HashMap<String,String>();

        while(treescanner.hasNext()) {
            String id = treescanner.next();
            // rest keeps the whitespace that followed the id, so that separator appears after the
            // tab on output; a repeated id keeps only its last line.
            String rest = treescanner.nextLine();
            treelines.put(id, rest);
        }
        treescanner.close();

        while(locscanner.hasNext()) {
            String id = locscanner.next();
            int location = locscanner.nextInt();
            // Removing rather than reading makes a second location for the same id write nothing.
            String rest = treelines.remove(id);
            if(rest != null)
                writer.write(id + "\t" + location + "\t" + rest + "\n");
            // Skips any fields after the location.
            locscanner.nextLine();
        }
        writer.close();
        if(!treelines.isEmpty()) {
            System.err.println(treelines.size() + " lines unaccounted for");
            System.err.println(treelines);
        }
    }
}
