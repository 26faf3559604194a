/*
 * ProviderRepository holds one provider name and an ordered Vector of ActionRepository entries,
 * and converts them to and from ObjectStateHolder form. An instance is built either from values,
 * where the provider must not be null, or from a state holder whose object class must be
 * "providerrepository". toOSH writes the provider and a nested vector with each entry's own state
 * holder under ACTIONREPOSITORY, which is the form init reads back. The static layout is built
 * once, when the class loads, from ActionRepository's layout.
 */
package dortanor.common.system.types.job;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

/** This class represents the state of a provider instructions. */
public final class ProviderRepository implements Cloneable {

	private static final Category cat = Category.getInstance(ProviderRepository.class.getName());

	/**
	 * These names serve as attribute keys in the state holder and as entries in the layout.
	 */
	public static final String PROVIDER = "providerrepository_provider";
	public static final String ACTIONREPOSITORY = "providerrepository_actionrepository";

	private String provider = null;
	/**
	 * The vector starts empty, and every path that fills it appends to it rather than replacing
	 * it.
	 */
	private Vector actionRepositoryVector = new Vector();

	// construction
	private static final ObjectLayout objectLayout = new ObjectLayout();
	static {
		prepareLayouts();
	}

	/** Prepare the layout for this class */
	private static void prepareLayouts() {
		objectLayout.add(PROVIDER);
		// ActionRepository's layout must be ready when this class loads. Each of its names is
		// added with a prefix, so a name "x" becomes "providerrepository_actionrepository.x".
		ObjectLayout actionRepositoryLayout = ActionRepository.getLayout();
		for (Iterator iter = actionRepositoryLayout.iterator(); iter.hasNext();) {
			String attrName = (String) iter.next();
			objectLayout.add(ACTIONREPOSITORY + "." + attrName);
		}
	}

	/**  Returns layout for this class */
	public static ObjectLayout getLayout() {
		return objectLayout;
	}

	/** Constructs provider repository. */
	public ProviderRepository(String provider, Vector actionRepositoryVector)
		throws DortanorException {
		// A null provider throws here, before any action repository is copied in.
		setProvider(provider);
		setActionRepositoryVector(actionRepositoryVector);
	}

	/** Constructs provider repository from its State Holder. */
	public ProviderRepository(ObjectStateHolder providerRepositorySH)
		throws DortanorException {
		init(providerRepositorySH);
	}

	/** Initialize provider repository with data from ObjectStateHolder. */
	private void init(ObjectStateHolder providerRepositorySH)
		throws DortanorException {
		// The class check runs before any attribute is read, so a holder of the wrong class throws
		// without changing this object.
		checkValidity(providerRepositorySH);

		AttributeStateHolder attrSH = null;
		attrSH = providerRepositorySH.getAttribute(PROVIDER);
		// A missing PROVIDER attribute leaves provider null without throwing. A present attribute
		// whose value is null reaches setProvider and throws.
		if (attrSH != null)
			setProvider((String) attrSH.getValue());

		attrSH = providerRepositorySH.getAttribute(ACTIONREPOSITORY);
		if (attrSH != null) {
			// The value must be an ObjectStateHolderVector. An exception from an ActionRepository
			// constructor stops the loop and propagates out of the constructor.
			ObjectStateHolderVector oshv = (ObjectStateHolderVector)attrSH.getValue();
			for (int index=0; index<oshv.size(); index++) {
				ObjectStateHolder osh = (ObjectStateHolder)oshv.get(index);
				ActionRepository actionRepository = new ActionRepository(osh);
				actionRepositoryVector.add(actionRepository);
			}
		}
	}

	/** Make sure that className is correct. */
	private static void checkValidity(ObjectStateHolder providerRepositorySH)
		throws DortanorException {
		if (!providerRepositorySH.getObjectClass().equals("providerrepository"))
			throw new DortanorException("Wrong className: " + providerRepositorySH.getObjectClass());
	}

	/** Sets provider. */
	public final void setProvider(String provider)
		throws DortanorException {
		if (provider == null)
			throw new DortanorException("Missing must attribute: " + PROVIDER);
		this.provider = provider;
	}

	/** Returns provider. */
	public final String getProvider() {
		return provider;
	}

	/** Sets action repository vector. */
	public final void setActionRepositoryVector(Vector actionRepositoryVector) {
		// The elements are appended one by one to the existing vector, and the argument itself is
		// not kept. A null argument throws NullPointerException.
		for(int index=0; index<actionRepositoryVector.size(); index++) {
			ActionRepository actionRepository = (ActionRepository)actionRepositoryVector.get(index);
			addActionRepository(actionRepository);
		}
	}

	/** Returns action repository vector. */
	public final Vector getActionRepositoryVector() {
		// The live internal vector is returned, so changes made by the caller change this object.
		return actionRepositoryVector;
	}

	/** Adds action repository. */
	public final void addActionRepository(ActionRepository actionRepository) {
		actionRepositoryVector.add(actionRepository);
	}

	/** Returns provider repository object state holder. */
	public ObjectStateHolder toOSH() {
		ObjectStateHolder providerRepositorySH = new ObjectStateHolder("providerrepository", 4);
		try {
			providerRepositorySH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				PROVIDER, getProvider()));

			ObjectStateHolderVector oshv = new ObjectStateHolderVector();
			Vector actionRepositoryVector = getActionRepositoryVector();
			for (int index=0; index<actionRepositoryVector.size(); index++) {
				ActionRepository actionRepository = (ActionRepository)actionRepositoryVector.get(index);
				// Each entry's holder keeps the vector's order.
				oshv.add(actionRepository.toOSH());
			}
			providerRepositorySH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				ACTIONREPOSITORY, oshv, 14, "actionrepository"));
		} catch (DortanorException ex) {
			cat.error("ActionRepository toOSH() failed", ex);
		}
		return providerRepositorySH;
	}

	/** Returns the provider repository as a string. */
	public final String toString() {
		String actionKey = "ProviderRepository" +
		"=provider: " + getProvider() +
		", actionRepositoryVector: " + getActionRepositoryVector();

		return actionKey;
	}

	/** Returns clone instance. */
	public final Object clone() {
		ProviderRepository cloneClass = null;
		try {
			cloneClass = (ProviderRepository) super.clone();
			// the clone gets its own vector, filled with cloned action repositories
			cloneClass.actionRepositoryVector = new Vector();
			for(int index=0; index<getActionRepositoryVector().size(); index++) {
				ActionRepository actionRepository = (ActionRepository)getActionRepositoryVector().get(index);
				ActionRepository clonedActionRepository = (ActionRepository) actionRepository.clone();
				cloneClass.addActionRepository(clonedActionRepository);
			}
		} catch(Exception ex) {}
		return cloneClass;
	}
}
