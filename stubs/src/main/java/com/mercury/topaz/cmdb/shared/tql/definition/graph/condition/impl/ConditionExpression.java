// Stand-in for the outside CMDB API: a logical expression over condition items (AND, OR, NOT, brackets; AND where no operator is given).
package com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl;

import com.mercury.topaz.cmdb.shared.common.expression.LogicalOperator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

class ConditionExpression implements Serializable {
	private enum Bracket { OPEN, CLOSE }

	private static final Bracket OPEN = Bracket.OPEN;
	private static final Bracket CLOSE = Bracket.CLOSE;

	private final List tokens = new ArrayList();
	private final List items = new ArrayList();

	void addItem(Object item) {
		tokens.add(item);
		items.add(item);
	}

	void addOperator(LogicalOperator operator) {
		tokens.add(operator);
	}

	void open() {
		tokens.add(OPEN);
	}

	void close() {
		tokens.add(CLOSE);
	}

	Iterator items() {
		return new ArrayList(items).iterator();
	}

	/** The tokens, with brackets as the strings "(" and ")". */
	List tokens() {
		List copy = new ArrayList();
		for (Iterator it = tokens.iterator(); it.hasNext();) {
			Object token = it.next();
			copy.add(token == OPEN ? "(" : token == CLOSE ? ")" : token);
		}
		return copy;
	}

	boolean isEmpty() {
		return items.isEmpty();
	}

	/** An empty expression holds. */
	boolean evaluate(Predicate item) {
		if (items.isEmpty()) {
			return true;
		}
		int[] position = {0};
		return or(item, position);
	}

	private boolean or(Predicate item, int[] position) {
		boolean result = and(item, position);
		while (position[0] < tokens.size() && tokens.get(position[0]) == LogicalOperator.OR) {
			position[0]++;
			boolean next = and(item, position);
			result = result || next;
		}
		return result;
	}

	private boolean and(Predicate item, int[] position) {
		boolean result = factor(item, position);
		while (position[0] < tokens.size()) {
			Object token = tokens.get(position[0]);
			if (token == LogicalOperator.AND) {
				position[0]++;
			}
			else if (token == LogicalOperator.OR || token == CLOSE) {
				break;
			}
			boolean next = factor(item, position);
			result = result && next;
		}
		return result;
	}

	private boolean factor(Predicate item, int[] position) {
		if (position[0] >= tokens.size()) {
			return true;
		}
		Object token = tokens.get(position[0]++);
		if (token == LogicalOperator.NOT) {
			return !factor(item, position);
		}
		if (token == OPEN) {
			boolean result = position[0] < tokens.size() && tokens.get(position[0]) == CLOSE ? true : or(item, position);
			if (position[0] < tokens.size() && tokens.get(position[0]) == CLOSE) {
				position[0]++;
			}
			return result;
		}
		if (token == LogicalOperator.AND || token == LogicalOperator.OR || token == CLOSE) {
			return factor(item, position);
		}
		return item.test(token);
	}

	public boolean equals(Object o) {
		return o instanceof ConditionExpression && ((ConditionExpression) o).tokens.equals(tokens);
	}

	public int hashCode() {
		return tokens.hashCode();
	}

	public String toString() {
		return tokens.toString();
	}
}
