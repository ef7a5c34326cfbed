/*
 * Parses a file of whitespace-separated name pairs into a set whose Pair elements compare equal
 * regardless of order, so <a,b> and <b,a> collapse to one entry.
 */
package drivers.params;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

public class FstPairsParser {
	/**
	 * Represents a pair, from which order cannot be determined.
	 */
	public static class Pair<T,V> {
		private T s1;
		private V s2;
		
		public Pair(T s1, V s2) {
			this.s1 = s1;
			this.s2 = s2;
		}
		
		public T getS1() {
			return s1;
		}
		
		public V getS2() {
			return s2;
		}
		
		/**
		 * Summing the two hash codes makes the hash symmetric, which matches equals accepting
		 * either ordering.
		 */
		@Override
		public  int hashCode() {
			return s1.hashCode()+s2.hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			@SuppressWarnings("unchecked")
			Pair<T,V> other = (Pair<T,V>) obj;
			// Pairs are equal when the fields match in order or swapped.
			if (!(other.s1.equals(s1) && other.s2.equals(s2)) &&
					!(other.s1.equals(s2) && other.s2.equals(s1))) {
				return false;
			}
			return true;
		}
		
		@Override
		public String toString() {
			return new StringBuilder("<").append(s1).append(",").append(s2).append(">").toString();
		}
		
	}
	
	public static Set<Pair<String,String>> readFstPairs(String pairs_file) {
		Set<Pair<String,String>> pairs = new HashSet<Pair<String,String>>();
		Scanner pairs_scanner = null;
		try {
			pairs_scanner = new Scanner(new BufferedInputStream(new FileInputStream(pairs_file)));
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		// Each line supplies its first two tokens as a pair, and anything after them on the same
		// line is discarded by nextLine; a lone final token makes the second next() throw.
		while(pairs_scanner.hasNext()) {
			String s1 = pairs_scanner.next();
			String s2 = pairs_scanner.next();
			if (pairs_scanner.hasNextLine()) {
				pairs_scanner.nextLine();
			}
			pairs.add(new Pair<String,String>(s1,s2));
		}
		pairs_scanner.close();
		return pairs;
	}
}
