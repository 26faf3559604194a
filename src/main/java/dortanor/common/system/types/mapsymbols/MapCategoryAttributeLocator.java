/*
 * Names one value inside a map category by pairing the category name with an index. The
 * isOperState, isCorrState and isIsNew tests compare that index against MapCategory's locator
 * constants, so an index other than 1, 2 or 3 answers false to all three.
 */
package dortanor.common.system.types.mapsymbols;

public class MapCategoryAttributeLocator {

	String categoryName;
	int indexIncategory;

	public MapCategoryAttributeLocator(String categoryName, int indexIncategory) {
		super();
		this.categoryName = categoryName;
		this.indexIncategory = indexIncategory;
	}

	public MapCategoryAttributeLocator() {

	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getIndexIncategory() {
		return indexIncategory;
	}

	public void setIndexIncategory(int indexIncategory) {
		this.indexIncategory = indexIncategory;
	}

	public boolean isOperState() {
		return indexIncategory == MapCategory.CATEGORY_OPERSATE;
	}

	public boolean isCorrState() {
		return indexIncategory == MapCategory.CATEGORY_CORRSATE;
	}

	public boolean isIsNew() {
		return indexIncategory == MapCategory.CATEGORY_ISNEW;
	}

}
