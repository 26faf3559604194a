// Stand-in for the outside CMDB API: a pattern element number.
package com.mercury.topaz.cmdb.shared.tql.definition.id.impl;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

public class PatternElementNumberImpl implements PatternElementNumber {
	private final int number;

	public PatternElementNumberImpl(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	public int compareTo(Object o) {
		return Integer.compare(number, ((PatternElementNumber) o).getNumber());
	}

	public boolean equals(Object o) {
		return o instanceof PatternElementNumber && ((PatternElementNumber) o).getNumber() == number;
	}

	public int hashCode() {
		return number;
	}

	public String toString() {
		return String.valueOf(number);
	}
}
