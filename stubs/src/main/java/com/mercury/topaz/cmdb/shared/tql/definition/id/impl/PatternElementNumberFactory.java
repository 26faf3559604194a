// Stand-in for the outside CMDB API: creates pattern element numbers and sets of them.
package com.mercury.topaz.cmdb.shared.tql.definition.id.impl;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;

import java.util.Iterator;
import java.util.TreeSet;

public class PatternElementNumberFactory {
	public static PatternElementNumber createElementNumber(int number) {
		return new PatternElementNumberImpl(number);
	}

	public static PatternElementNumbers createElementNumbers() {
		return new Numbers();
	}

	private static class Numbers implements PatternElementNumbers {
		private final TreeSet numbers = new TreeSet();

		public void addElementId(PatternElementNumber number) {
			numbers.add(number);
		}

		public Iterator getElementIdsIterator() {
			return numbers.iterator();
		}

		public boolean contains(PatternElementNumber number) {
			return numbers.contains(number);
		}

		public boolean equals(Object o) {
			return o instanceof Numbers && ((Numbers) o).numbers.equals(numbers);
		}

		public int hashCode() {
			return numbers.hashCode();
		}

		public String toString() {
			return numbers.toString();
		}
	}
}
