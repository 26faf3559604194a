// Stand-in for the outside CMDB API: creates pattern layouts and element layouts.
package com.mercury.topaz.cmdb.shared.tql.definition.layout.impl;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementTypeLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PatternLayoutFactory {
	public static PatternLayout createLayout() {
		return new Layout();
	}

	public static ElementSimpleLayout createElementSimpleLayout() {
		return new ElementSimpleLayoutImpl();
	}

	public static ElementTypeLayout createTypeLayout() {
		return new TypeLayout();
	}

	/** The simple layouts of a type layout by class name. */
	public static Map classLayoutsOf(ElementTypeLayout layout) {
		return new LinkedHashMap(((TypeLayout) layout).classLayouts);
	}

	private static class Layout implements PatternLayout {
		private final Map layouts = new LinkedHashMap();

		public void setElementLayout(PatternElementNumber number, ElementLayout layout) {
			layouts.put(number, layout);
		}

		public ElementLayout getElementLayout(PatternElementNumber number) {
			return (ElementLayout) layouts.get(number);
		}

		public boolean append(PatternLayout layout) {
			boolean changed = false;
			for (Iterator it = layout.getElementNumbers().iterator(); it.hasNext();) {
				PatternElementNumber number = (PatternElementNumber) it.next();
				ElementLayout added = layout.getElementLayout(number);
				ElementLayout own = getElementLayout(number);
				if (own == null) {
					ElementLayout copy = added instanceof ElementTypeLayout ? (ElementLayout) new TypeLayout() : new ElementSimpleLayoutImpl();
					copy.addLayout(added);
					layouts.put(number, copy);
					changed = true;
				}
				else if (own.addLayout(added)) {
					changed = true;
				}
			}
			return changed;
		}

		public Set getElementNumbers() {
			return new LinkedHashSet(layouts.keySet());
		}

		public boolean equals(Object o) {
			return o instanceof Layout && ((Layout) o).layouts.equals(layouts);
		}

		public int hashCode() {
			return layouts.hashCode();
		}

		public String toString() {
			return layouts.toString();
		}
	}

	private static class TypeLayout implements ElementTypeLayout {
		private final Map classLayouts = new LinkedHashMap();
		private final ElementSimpleLayoutImpl common = new ElementSimpleLayoutImpl();

		public void addSimpleLayout(String className, ElementSimpleLayout layout) {
			classLayouts.put(className, layout);
		}

		public ElementSimpleLayout getTypeLayout(String className, CmdbClassModel classModel) {
			for (String name = className; name != null; name = parentOf(name, classModel)) {
				ElementSimpleLayout layout = (ElementSimpleLayout) classLayouts.get(name);
				if (layout != null) {
					return layout;
				}
			}
			return null;
		}

		private static String parentOf(String className, CmdbClassModel classModel) {
			CmdbClass cmdbClass = classModel == null ? null : classModel.getClass(className);
			return cmdbClass == null ? null : cmdbClass.getSuperClass();
		}

		public void addKey(String key) {
			common.addKey(key);
		}

		public boolean addLayout(ElementLayout layout) {
			if (layout instanceof TypeLayout) {
				TypeLayout other = (TypeLayout) layout;
				boolean changed = common.addLayout(other.common);
				for (Iterator it = other.classLayouts.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					ElementSimpleLayout own = (ElementSimpleLayout) classLayouts.get(entry.getKey());
					if (own == null) {
						own = new ElementSimpleLayoutImpl();
						classLayouts.put(entry.getKey(), own);
						changed = true;
					}
					changed |= own.addLayout((ElementLayout) entry.getValue());
				}
				return changed;
			}
			return common.addLayout(layout);
		}

		public void setAllLayer(boolean allLayer) {
			common.setAllLayer(allLayer);
		}

		/** The keys common to every class plus those of the class's own (or nearest ancestor's) layout. */
		public Set getKeys(String className, CmdbClassModel classModel) {
			Set keys = common.getKeys(className, classModel);
			if (keys == null) {
				return null;
			}
			ElementSimpleLayout layout = getTypeLayout(className, classModel);
			if (layout != null) {
				Set own = layout.getKeys(className, classModel);
				if (own == null) {
					return null;
				}
				keys.addAll(own);
			}
			return keys;
		}

		public boolean equals(Object o) {
			return o instanceof TypeLayout && ((TypeLayout) o).classLayouts.equals(classLayouts) && ((TypeLayout) o).common.equals(common);
		}

		public int hashCode() {
			return classLayouts.hashCode();
		}

		public String toString() {
			return "common " + common + " by class " + classLayouts;
		}
	}
}
