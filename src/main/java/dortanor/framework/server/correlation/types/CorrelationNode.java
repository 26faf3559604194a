/*
 * Contract for a correlation node: a wrapped CMDB id with its node number and rule name.
 */
package dortanor.framework.server.correlation.types;

public interface CorrelationNode {

   public Integer nodeNumber();

   public String getRuleName();

   public CmdbIdWrapper getId();

}
