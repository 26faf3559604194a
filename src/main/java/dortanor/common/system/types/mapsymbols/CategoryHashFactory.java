/*
 * Creates CategoryHash objects; create() returns a new CategoryHashImpl, whose list starts empty.
 */
package dortanor.common.system.types.mapsymbols;

/**
 *CategoryHashFactory  
 */
public class CategoryHashFactory {

    public CategoryHashFactory() {
    }

    public static CategoryHash create(){
    	return new CategoryHashImpl();
    }
}
