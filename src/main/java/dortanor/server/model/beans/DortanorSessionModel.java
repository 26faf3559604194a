/*
 * Base session bean whose lifecycle callbacks only log their call at info level. setSessionContext
 * stores the container context in the protected ctx field for subclasses.
 */
package dortanor.server.model.beans;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * DortanorSessionModel is the baseclass for sub classes
 * that are session beans.
 */
public class DortanorSessionModel implements SessionBean
{
	/**
	 * static Category log4J
	 */ 
	static Category cat = Category.getInstance(DortanorSessionModel.class.getName()); 

	/**
	 * Set by the container through setSessionContext; null until then.
	 */
	protected SessionContext ctx;

public DortanorSessionModel() {
	super();
}

public void setSessionContext(SessionContext ctx) throws EJBException
{
    this.ctx=ctx;
}

public void ejbActivate() throws EJBException {
	if(cat.isInfoEnabled())
		cat.info("ejbActivate called "+this.toString());
}

public void ejbPassivate() throws EJBException {
	if(cat.isInfoEnabled())
		cat.info("ejbPassivate called "+this.toString());
}

public void ejbRemove() throws EJBException {
   	if(cat.isInfoEnabled())
		cat.info("ejbRemove called "+this.toString());
}

/**
 * Creation does no setup beyond logging, so a subclass that needs resources must acquire them
 * itself.
 */
public void ejbCreate() throws CreateException  {
   if(cat.isInfoEnabled())
   			cat.info("ejbCreate called "+this.toString());

}

}
