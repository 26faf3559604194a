/*
 * Value wrapper around an int worker type code. Equality and hash use only the int, so equal codes
 * match as map keys.
 */
package dortanor.framework.server.base.dispatcher;

public class WorkerType {

	private int type;

	public WorkerType(int type) {
		this.type = type;
	}
	
	public boolean equals(Object other){
		if (other instanceof WorkerType){
			return type == ((WorkerType)other).type;
		}else{
			return false;
		}
	}
	
	public int hashCode(){
		return type;
	}

	public String toString(){
		return ""+type;
	}
}
