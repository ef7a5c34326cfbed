/*
 * Returns the first token of each line after a one-line header, in file order, discarding the rest
 * of each line.
 */
package parser;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class SnpReader {
	public static List<String> read(String filename) throws FileNotFoundException {
		Scanner scanner = new Scanner(new BufferedInputStream(new FileInputStream(filename)));
		scanner.nextLine(); // header
		List<String> results = new ArrayList<String>();
		while (scanner.hasNext()) {
			String id = scanner.next();
			results.add(id);
			scanner.nextLine();
		}
		scanner.close();
		return results;
	}
}
