/*
 * A marker interface with no members; implementers take on the type only.
 */
package dortanor.framework.shared.util.pair;

public interface CmdbPair {

}
