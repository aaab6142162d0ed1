package dubstep.solution.util;

import java.util.HashSet;
import java.util.Set;

public class SetUtils {
	/**
	 * Set union
	 * @param S1
	 * @param S2
	 * @return S1 ∪ S2
	 */
	static public <T> Set<T> union(Set<T> S1, Set<T> S2) {
		// Copies S1, so neither input set is changed and the caller gets a new HashSet.
		Set<T> result = new HashSet<T>(S1);
		result.addAll(S2);
		return result;
	}

	/**
	 * Set intersection
	 * @param S1
	 * @param S2
	 * @return S1 ∩ S2
	 */
	static public <T> Set<T> intersect(Set<T> S1, Set<T> S2) {
		Set<T> result = new HashSet<T>();
		// Result elements come from S1, and S2 is only asked for membership.
		for (T elem : S1) {
			if (S2.contains(elem)) {
				result.add(elem);
			}
		}
		return result;
	}
	
	/**
	 * Set difference
	 * @param S1
	 * @param S2
	 * @return S1 \ S2
	 */
	static public <T> Set<T> diff(Set<T> S1, Set<T> S2) {
		Set<T> result = new HashSet<T>(S1);
		result.removeAll(S2);
		return result;
	}
}
