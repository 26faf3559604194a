// Stand-in for the outside CMDB API: creates the conditions of TQL pattern elements and evaluates them on property values.
package com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl;

import com.mercury.topaz.cmdb.shared.common.expression.LogicalOperator;
import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedName;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbPropertyValues;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ConditionOperator;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementPropertiesCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.LinkCardinality;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableElementPropertiesCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.PropertyCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class PatternConditionFactory {
	public static ElementClassCondition createElementClassCondition(String className, boolean derived) {
		return new ClassCondition(className, derived);
	}

	public static ElementClassCondition createElementClassCondition(CmdbQualifiedName className, boolean derived) {
		return new ClassCondition(className == null ? null : className.getName(), derived);
	}

	public static ElementCondition createElementCondition(String className, boolean derived) {
		return new Condition(createElementClassCondition(className, derived), null, null);
	}

	public static ElementCondition createElementCondition(ElementClassCondition classCondition) {
		return new Condition(classCondition, null, null);
	}

	public static ElementCondition createElementCondition(ElementClassCondition classCondition, ElementPropertiesCondition propertiesCondition) {
		return new Condition(classCondition, propertiesCondition, null);
	}

	public static ElementCondition createElementCondition(ElementClassCondition classCondition, ElementPropertiesCondition propertiesCondition,
			CmdbObjectIds ids) {
		return new Condition(classCondition, propertiesCondition, ids);
	}

	public static ModifiableElementPropertiesCondition createElementPropertiesCondition() {
		return new PropertiesCondition();
	}

	public static PropertyCondition createPropertyCondition(String propertyName, ConditionOperator operator, Object value, boolean negated) {
		return new Property(propertyName, operator, value, negated);
	}

	public static ModifiableNodeLinksCondition createNodeLinksCondition() {
		return new LinksCondition();
	}

	/** max -1 puts no upper bound. */
	public static LinkCardinality createLinkCardinality(int linkNumber, int min, int max) {
		return new Cardinality(PatternElementNumberFactory.createElementNumber(linkNumber), min, max);
	}

	/** Whether the properties read through valueOf meet the condition; a null condition is met by all. */
	public static boolean matches(ElementPropertiesCondition condition, Function valueOf) {
		if (condition == null) {
			return true;
		}
		return ((PropertiesCondition) condition).expression.evaluate(new Predicate() {
			public boolean test(Object item) {
				Property property = (Property) item;
				return property.matches(valueOf.apply(property.name));
			}
		});
	}

	/** Whether counts of links per link element (read through countOf) meet the links condition; null is met by all. */
	public static boolean matches(ModifiableNodeLinksCondition condition, Function countOf) {
		if (condition == null) {
			return true;
		}
		return ((LinksCondition) condition).expression.evaluate(new Predicate() {
			public boolean test(Object item) {
				Cardinality cardinality = (Cardinality) item;
				int count = ((Integer) countOf.apply(cardinality.linkNumber)).intValue();
				return count >= cardinality.min && (cardinality.max < 0 || count <= cardinality.max);
			}
		});
	}

	/**
	 * The tokens of a property or links condition expression in order: the conditions or cardinalities,
	 * LogicalOperator values, and the strings "(" and ")" for sub-expressions.
	 */
	public static List tokensOf(Object condition) {
		ConditionExpression expression = condition instanceof PropertiesCondition ? ((PropertiesCondition) condition).expression
				: ((LinksCondition) condition).expression;
		return expression.tokens();
	}

	private static class ClassCondition implements ElementClassCondition {
		private final String className;
		private final boolean derived;

		ClassCondition(String className, boolean derived) {
			this.className = className;
			this.derived = derived;
		}

		public String getClassName() {
			return className;
		}

		public boolean isDerived() {
			return derived;
		}

		public boolean equals(Object o) {
			return o instanceof ClassCondition && Objects.equals(((ClassCondition) o).className, className) && ((ClassCondition) o).derived == derived;
		}

		public int hashCode() {
			return Objects.hashCode(className);
		}

		public String toString() {
			return className + (derived ? " and subclasses" : "");
		}
	}

	private static class Condition implements ElementCondition {
		private final ElementClassCondition classCondition;
		private final ElementPropertiesCondition propertiesCondition;
		private final CmdbObjectIds ids;

		Condition(ElementClassCondition classCondition, ElementPropertiesCondition propertiesCondition, CmdbObjectIds ids) {
			this.classCondition = classCondition;
			this.propertiesCondition = propertiesCondition;
			this.ids = ids;
		}

		public ElementClassCondition getClassCondition() {
			return classCondition;
		}

		public ElementPropertiesCondition getPropertiesCondition() {
			return propertiesCondition;
		}

		public CmdbObjectIds getIdsCondition() {
			return ids;
		}

		public boolean equals(Object o) {
			if (!(o instanceof Condition)) {
				return false;
			}
			Condition other = (Condition) o;
			return Objects.equals(other.classCondition, classCondition) && Objects.equals(other.propertiesCondition, propertiesCondition)
					&& Objects.equals(other.ids, ids);
		}

		public int hashCode() {
			return Objects.hashCode(classCondition);
		}

		public String toString() {
			return "class " + classCondition + (propertiesCondition == null ? "" : ", properties " + propertiesCondition)
					+ (ids == null ? "" : ", ids " + ids);
		}
	}

	private static class PropertiesCondition implements ModifiableElementPropertiesCondition {
		final ConditionExpression expression = new ConditionExpression();

		public void addPropertyCondition(PropertyCondition condition) {
			expression.addItem(condition);
		}

		public void addLogicalOperator(LogicalOperator operator) {
			expression.addOperator(operator);
		}

		public void startSubExpression() {
			expression.open();
		}

		public void endSubExpression() {
			expression.close();
		}

		public Iterator getIterator() {
			return expression.items();
		}

		public boolean equals(Object o) {
			return o instanceof PropertiesCondition && ((PropertiesCondition) o).expression.equals(expression);
		}

		public int hashCode() {
			return expression.hashCode();
		}

		public String toString() {
			return expression.toString();
		}
	}

	private static class LinksCondition implements ModifiableNodeLinksCondition {
		final ConditionExpression expression = new ConditionExpression();

		public void addLinkCardinality(LinkCardinality cardinality) {
			expression.addItem(cardinality);
		}

		public void addLogicalOperator(LogicalOperator operator) {
			expression.addOperator(operator);
		}

		public void startSubExpression() {
			expression.open();
		}

		public void endSubExpression() {
			expression.close();
		}

		public Iterator getIterator() {
			return expression.items();
		}

		public boolean isLinkWithLowZeroCadinality(PatternElementNumber linkNumber) {
			for (Iterator it = expression.items(); it.hasNext();) {
				LinkCardinality cardinality = (LinkCardinality) it.next();
				if (cardinality.getLinkNumber().equals(linkNumber) && cardinality.getMin() > 0) {
					return false;
				}
			}
			return true;
		}

		public int getMinCardinality(PatternElementNumber linkNumber) {
			int min = 0;
			for (Iterator it = expression.items(); it.hasNext();) {
				LinkCardinality cardinality = (LinkCardinality) it.next();
				if (cardinality.getLinkNumber().equals(linkNumber)) {
					min = Math.max(min, cardinality.getMin());
				}
			}
			return min;
		}

		public boolean equals(Object o) {
			return o instanceof LinksCondition && ((LinksCondition) o).expression.equals(expression);
		}

		public int hashCode() {
			return expression.hashCode();
		}

		public String toString() {
			return expression.toString();
		}
	}

	private static class Cardinality implements LinkCardinality {
		final PatternElementNumber linkNumber;
		final int min;
		final int max;

		Cardinality(PatternElementNumber linkNumber, int min, int max) {
			this.linkNumber = linkNumber;
			this.min = min;
			this.max = max;
		}

		public PatternElementNumber getLinkNumber() {
			return linkNumber;
		}

		public int getMin() {
			return min;
		}

		public int getMax() {
			return max;
		}

		public boolean equals(Object o) {
			return o instanceof Cardinality && ((Cardinality) o).linkNumber.equals(linkNumber) && ((Cardinality) o).min == min
					&& ((Cardinality) o).max == max;
		}

		public int hashCode() {
			return linkNumber.hashCode();
		}

		public String toString() {
			return "link " + linkNumber + " " + min + ".." + (max < 0 ? "*" : String.valueOf(max));
		}
	}

	private static class Property implements PropertyCondition {
		final String name;
		private final ConditionOperator operator;
		private final Object value;
		private final boolean negated;

		Property(String name, ConditionOperator operator, Object value, boolean negated) {
			this.name = name;
			this.operator = operator;
			this.value = value;
			this.negated = negated;
		}

		public String getPropertyName() {
			return name;
		}

		public ConditionOperator getOperator() {
			return operator;
		}

		public Object getPropertyValue() {
			return value;
		}

		boolean matches(Object actual) {
			return test(actual) != negated;
		}

		private boolean test(Object actual) {
			if (operator == ConditionOperator.IS_NULL) {
				return actual == null;
			}
			if (operator == ConditionOperator.NOT_EQUEL) {
				return !same(actual, value);
			}
			if (operator == ConditionOperator.IN) {
				for (Iterator it = elements(value).iterator(); it.hasNext();) {
					if (same(actual, it.next())) {
						return true;
					}
				}
				return false;
			}
			if (operator == ConditionOperator.IN_LIST) {
				// the property holds a list; the condition holds when the value is one of its entries
				for (Iterator it = elements(actual).iterator(); it.hasNext();) {
					if (same(it.next(), value)) {
						return true;
					}
				}
				return false;
			}
			if (actual == null) {
				return false;
			}
			if (operator == ConditionOperator.EQUEL) {
				return same(actual, value);
			}
			if (operator == ConditionOperator.EQUAL_IGNORE_CASE) {
				return value != null && String.valueOf(actual).equalsIgnoreCase(String.valueOf(value));
			}
			if (operator == ConditionOperator.LIKE) {
				return value != null && like(String.valueOf(value)).matcher(String.valueOf(actual)).matches();
			}
			if (operator == ConditionOperator.CHANGED_DURING || operator == ConditionOperator.UNCHANGED_DURING) {
				// the value is a period in milliseconds back from now; the property is a time
				long time = actual instanceof Date ? ((Date) actual).getTime() : ((Number) actual).longValue();
				boolean changed = time >= System.currentTimeMillis() - ((Number) value).longValue();
				return operator == ConditionOperator.CHANGED_DURING ? changed : !changed;
			}
			int order = compare(actual, value);
			if (operator == ConditionOperator.GREATER) {
				return order > 0;
			}
			if (operator == ConditionOperator.GREATER_EQUEL) {
				return order >= 0;
			}
			if (operator == ConditionOperator.LESS) {
				return order < 0;
			}
			if (operator == ConditionOperator.LESS_EQUEL) {
				return order <= 0;
			}
			throw new IllegalArgumentException("Unknown condition operator: " + operator);
		}

		private static Collection elements(Object list) {
			if (list == null) {
				return Arrays.asList();
			}
			if (list instanceof Collection) {
				return (Collection) list;
			}
			if (list instanceof CmdbPropertyValues) {
				List values = new ArrayList();
				for (ReadOnlyIterator it = ((CmdbPropertyValues) list).valuesIterator(); it.hasNext();) {
					values.add(it.next());
				}
				return values;
			}
			if (list.getClass().isArray()) {
				Object[] elements = new Object[Array.getLength(list)];
				for (int i = 0; i < elements.length; i++) {
					elements[i] = Array.get(list, i);
				}
				return Arrays.asList(elements);
			}
			return Arrays.asList(new Object[] {list});
		}

		private static boolean same(Object a, Object b) {
			if (a == null || b == null) {
				return a == b;
			}
			if (a instanceof Number && b instanceof Number) {
				return compare(a, b) == 0;
			}
			return a.equals(b) || String.valueOf(a).equals(String.valueOf(b));
		}

		private static int compare(Object a, Object b) {
			if (a instanceof Number && b instanceof Number) {
				return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
			}
			if (a instanceof Date && b instanceof Date) {
				return ((Date) a).compareTo((Date) b);
			}
			return String.valueOf(a).compareTo(String.valueOf(b));
		}

		/** SQL like: % any run of characters, _ one character. */
		private static Pattern like(String pattern) {
			StringBuffer regex = new StringBuffer();
			for (int i = 0; i < pattern.length(); i++) {
				char c = pattern.charAt(i);
				if (c == '%') {
					regex.append(".*");
				}
				else if (c == '_') {
					regex.append('.');
				}
				else {
					regex.append(Pattern.quote(String.valueOf(c)));
				}
			}
			return Pattern.compile(regex.toString(), Pattern.DOTALL);
		}

		public boolean equals(Object o) {
			if (!(o instanceof Property)) {
				return false;
			}
			Property other = (Property) o;
			return Objects.equals(other.name, name) && other.operator == operator && Objects.equals(other.value, value) && other.negated == negated;
		}

		public int hashCode() {
			return Objects.hashCode(name);
		}

		public String toString() {
			return name + " " + operator + " " + value;
		}
	}
}
