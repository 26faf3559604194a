package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.ProviderRepository;

import java.io.Serializable;

import org.apache.log4j.Category;

/**
 * The ProviderRepositoryVector class holds the provider repository for job property
 */
public final class ProviderRepositoryVector extends BaseVector implements Serializable {

    /** static vatiable of the Category class */
    private final static Category cat = Category.getInstance(ProviderRepositoryVector.class.getName());


    /**
     * default constructor
     */
    public ProviderRepositoryVector() {
        super();
    }


    /**
     * Creates a ProviderRepositoryVector by taking each ObjectStateHolder from <I>providerRepositorySHV</I> vector
     * and creating a ProviderRepository
     * @param   providerRepositorySHV   the osh vector describing the provider repositories
     */
    public ProviderRepositoryVector(ObjectStateHolderVector providerRepositorySHV) throws DortanorException {
        init(providerRepositorySHV);
    }

    /**
     * performs initialization by taking each ObjectStateHolder from <I>providerRepositorySHV</I> vector
     * and creating a ProviderRepository
     * @param   providerRepositorySHV   Vector of provider repository ObjectStateHolders
     */
    private void init(ObjectStateHolderVector providerRepositorySHV) throws DortanorException {

        // A null or empty input leaves this vector empty.
        if (providerRepositorySHV != null && !providerRepositorySHV.isEmpty()) {
            for (int index = 0; index < providerRepositorySHV.size(); index++) {

                ObjectStateHolder eventBasicRuleSH = providerRepositorySHV.get(index);
                ProviderRepository providerRepository = new ProviderRepository(eventBasicRuleSH);
                // Each item is inserted at its source index, which here is the same as appending
                // because the vector starts empty.
                add(index, providerRepository);
            }
        }
    }


    /**
     * returns the ProviderRepository in index <I>index</I> in the <I>vector</I>
     * @return	ProviderRepository	 	The ProviderRepository at the index
     */
    public final ProviderRepository get(int index) {
        return((ProviderRepository)getBase(index));
    }


    /**
     * appends a ProviderRepository to the ProviderRepositoryVector.
     * @param   providerRepository     the ProviderRepository to add
     */
    public final void add(ProviderRepository providerRepository) {
        super.add(providerRepository);
    }



    /**
     * sets the ProviderRepository at the location specified by the index.
     * @param	providerRepository 	the ProviderRepository
     */
    public final void set(int index, ProviderRepository providerRepository) {

        // Out-of-range indexes above size are ignored here, while index equal to size is passed
        // through to setBase.
        if (index <= size()) {
            setBase(index, providerRepository);
        }
    }


    /**
     * removes and returns the ProviderRepository in queue queue location specified by the index.
     * @return	ProviderRepository 	the ProviderRepository
     */
    public final ProviderRepository remove(int index) {
        return ((ProviderRepository)removeBase(index));
    }


    /**
     * removes the given ProviderRepository from the vector.
     * @return	boolean 	true if the ProviderRepository was removed
     */
    public final boolean remove(ProviderRepository providerRepository) {
        return(removeBase(providerRepository));
    }


    /**
     * method returns the provider repository vector representation in ObjectStateHolderVector format
     * @return  the ObjectStateHolderVector holding the provider repository vector in ObjectStateHolderVector format
     */
    public final ObjectStateHolderVector toOSHV() {

    	// Unlike the other vectors, this always returns a vector, which is empty when this one is
    	// empty.
    	ObjectStateHolderVector providerRepositorySHV = new ObjectStateHolderVector();

        for (int index = 0; index < size(); index ++) {
            ProviderRepository providerRepository = get (index);
            ObjectStateHolder providerRepositorySH = providerRepository.toOSH();
            // Each holder is inserted at the same index as its repository, so the order is
            // preserved.
            providerRepositorySHV.add(index, providerRepositorySH);
        }

        return(providerRepositorySHV);
    }



    /**
     * method prints the ProviderRepository vector.
     * @return  the ProviderRepository vector as a String object
     */
    public final String toString() {

        // The text always starts with a line break, even for an empty vector.
        String providerRepositoryStr = "\n";

        if (size() > 0) {

            for (int index = 0; index < size(); index++) {

                ProviderRepository providerRepository = get (index);
                providerRepositoryStr = providerRepositoryStr + providerRepository.toString();
            }
        }

        return (providerRepositoryStr);
    }

}
