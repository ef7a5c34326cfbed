/*
 * Maps SNP ids to annotation categories read from a file with one id and an optional label per
 * line, keeping only ids in the requested set. Each category carries two flags, whether it is
 * non-synonymous and whether it is genic, which callers read through the enum's accessors.
 */
package parser;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class FunctionalityReader {
	public static enum FunctionalStatus {
		NEARGENE3(false, false),
		INTRON(false, true),
		MISSENSE(true, true),
		NEARGENE5(false, false),
		UTR3(false, true),
		FRAMESHIFT(true, true),
		UTR5(false, true),
		CODINGSYNONYMOUS(false, true),
		SPLICE3(false, true),
		SPLICE5(false, true),
		STOPGAIN(true, true),
		REFERENCE(false, false),
		NONE(false, false);
		
		private boolean m_non_synonymous;
		private boolean m_genic;
		FunctionalStatus(boolean nonsyn, boolean genic) {
			m_non_synonymous = nonsyn;
			m_genic = genic;
		}
		
		public boolean isNonSynonymous() {
			return m_non_synonymous;
		}
		
		public boolean isGenic() {
			return m_genic;
		}
	};
	
	private String m_file_name;
	
	public FunctionalityReader(String filename) {
		m_file_name = filename;
	}
	
	public Map<String,FunctionalStatus> getFunctionalStatus(Set<String> ids) {
		try {
			Scanner scanner = new Scanner(new BufferedInputStream(new FileInputStream(m_file_name)));
			Map<String,FunctionalStatus> statuses = new HashMap<String,FunctionalStatus>();
			while(scanner.hasNext()) {
				String line = scanner.nextLine();
				Scanner linescanner = new Scanner(line);
				String id = linescanner.next();
				// A line holding only an id maps to NONE.
				String functional_status = "";
				if (linescanner.hasNext()) {
					functional_status = linescanner.next();
				}
				if (ids.contains(id)) {
					if (functional_status.isEmpty()) {
						statuses.put(id, FunctionalStatus.NONE);
					} else {
						// Labels are normalized by dropping hyphens and uppercasing, so
						// "coding-synonymous" becomes CODINGSYNONYMOUS; a label matching no
						// constant makes valueOf throw IllegalArgumentException. A later line for
						// the same id replaces the earlier status.
						FunctionalStatus status = FunctionalStatus.valueOf(functional_status.replaceAll("-", "").toUpperCase());
						statuses.put(id, status);
					}
				}
			}
			scanner.close();
			return statuses;
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
