/*
 * Pairs a class name and attribute name, which the ClassAttr base stores, with an integer node
 * number that toString reports alongside both names. ServerDataAttribute treats any non-zero node
 * number in these objects as marking its value as not fixed.
 */
package dortanor.common.system.types.logicalobjects;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.action.ClassAttr;

import java.io.Serializable;

/**
 * ClassAttr4ServerLogic is a sub class of ClassAttr.
 * 
 */
public final class ClassAttr4ServerLogic extends ClassAttr implements Serializable{

    private static final org.apache.log4j.Category
            cat = org.apache.log4j.Category.getInstance(ClassAttr4ServerLogic
            .class.getName());

    private int nodeNum;

    /**
     *The zero will set when we dont have a node number for the attribute. *
     */
    private ClassAttr4ServerLogic() {
        nodeNum = 0;
    }

    public ClassAttr4ServerLogic(String className, String attrName, int nodeNum) throws DortanorException{
        // Any DortanorException from the ClassAttr constructor propagates, so no instance exists
        // and the node number is never set.
        super(className, attrName);
        setNodeNum(nodeNum);
    }

    public final void setNodeNum(int nodeNum){
        this.nodeNum = nodeNum;
    }

    public final int getNodeNum(){
        return nodeNum;
    }

    public final String toString() {
        String action = "ClassAttr4ServerLogic=className: " + getClassName() +
                        ", attrName: " + getAttrName() + ", getNodeNum: " + getNodeNum();
        return action;
    }

}
