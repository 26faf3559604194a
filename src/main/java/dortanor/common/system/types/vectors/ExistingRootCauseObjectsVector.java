/*
 * Keeps ExistingRootCauseObject elements in a typed vector and looks them up by numeric id, either
 * alone or together with a rule name. Lookup by id and rule name returns the first element that
 * matches both. Lookup by id alone returns every matching position, and the two contains checks
 * are built on these searches.
 */
package dortanor.common.system.types.vectors;

import dortanor.common.system.types.correlation.ExistingRootCauseObject;

import java.io.Serializable;

/**
 *
 * <p>ExistingRootCauseObjectsVector is a collection of Existing Root Cause objects.
 * The elements of the collection are instances of type <b>ExistingRootCauseObject</b>.
 */
public class ExistingRootCauseObjectsVector extends BaseVector implements Serializable
{
    public ExistingRootCauseObjectsVector(){}
    
    
    public final ExistingRootCauseObject get( int i )
    {
        return (ExistingRootCauseObject)getBase(i);
    }
    
    public final void add( ExistingRootCauseObject existingRootCauseObject )
    {
        super.add(existingRootCauseObject);
    }

    public final void set( int i, ExistingRootCauseObject existingRootCauseObject )
    {
        if( i <= size() ) {
            super.setBase(i,existingRootCauseObject);
        }
    }
    /**
     * remove element at index i
     */
    public final ExistingRootCauseObject remove( int i )
    {
        return (ExistingRootCauseObject)removeBase(i);
    }

    public final boolean remove( ExistingRootCauseObject existingRootCauseObject )
    {
        return removeBase(existingRootCauseObject);
    }
    
    /**
     * Ids come back in element order, with duplicates kept.
     */
    public final IntegerVector getIds()
    {
        IntegerVector ids = new IntegerVector();
        for(int i=0;i<size();i++) {
            ExistingRootCauseObject existingRootCauseObject = get(i);
            ids.add(existingRootCauseObject.getId());
        }
        return ids;
    }
    
    /**
     * Walks from the start and stops at the first element whose id and rule name both match.
     * Resetting the variable on each miss makes the result null when the loop ends without a
     * match. For example, with ids [5, 7, 5] and rule names [a, b, c], the query (5, "c") returns
     * the third element.
     */
    public final ExistingRootCauseObject getExistingRootCauseObjectById(int id,String ruleName)
    {
        ExistingRootCauseObject existingRootCauseObject = null;
        
        for(int i=0;i<this.size();i++){
            existingRootCauseObject = get(i);
            if(existingRootCauseObject.getId() == id ){
                if(existingRootCauseObject.getRuleName().equals(ruleName) ){
                    break;
                }else{
                    existingRootCauseObject = null;
                    continue;
                }
                
            }
            existingRootCauseObject = null;
        }
        
        return existingRootCauseObject;
    }
    
    /**
     * Collects the position of every element with this id, so ids [5, 7, 5] and id 5 give [0, 2];
     * the result is empty when nothing matches.
     */
    public final IntegerVector getIndexById(int id)
    {
        ExistingRootCauseObject existingRootCauseObject = null;
        IntegerVector indexes = new IntegerVector();
        
        for(int i=0;i<this.size();i++){
            existingRootCauseObject = get(i);
            if(existingRootCauseObject.getId() == id ){
                indexes.add(new Integer(i));
            }
           
        }
        
        return indexes;
    }
    /**
     * Membership means the same id and an equal rule name, not object identity, so a distinct
     * instance with the same pair counts as contained.
     */
    public boolean contains(ExistingRootCauseObject existingRootCauseObject){
        boolean result = false;
        ExistingRootCauseObject temp = getExistingRootCauseObjectById(existingRootCauseObject.getId(),existingRootCauseObject.getRuleName());
        if(temp != null){
            result = true;
       }
        return result;
    }
    
    /**
     * True when any element has this id, whatever its rule name.
     */
    public boolean containsId(int id){
        boolean result = false;
        
        IntegerVector idIndexes = getIndexById(id);
        
        if(!idIndexes.isEmpty()){
            result = true;
        }
        return result;
    }
}
