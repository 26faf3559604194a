/*
 * Editable method metadata over MethodInfo: the public setters and addParam delegate to the
 * superclass, and the copy constructor copies name, description, type, command, confirmation flag
 * and parameter list from another MethodInfo.
 */
package dortanor.common.system.knowledgebase.wrappers;

import dortanor.common.system.knowledgebase.MethodInfo;
import dortanor.common.system.types.vectors.StringVector;

public class MethodInfoWrapper extends MethodInfo {
    public MethodInfoWrapper() {
        super();
    }

    public MethodInfoWrapper(MethodInfo another) {
        setName(another.getName());
        setDescription(another.getDescription());
        setType(another.getType());
        setCommand(another.getCommand());
        setConfirmation(another.withConfirmation());
        // The parameter list is cloned rather than passed on like the other fields; a null
        // getParams() result would throw here.
        setParams((StringVector)another.getParams().clone());
    }

    public void setName(String name) {
        super.setName(name);
    }

    public void setType(String type) {
        super.setType(type);
    }

    public void setDescription(String description) {
        super.setDescription(description);
    }

    public void setCommand(String command) {
        super.setCommand(command);
    }

    public void setConfirmation(boolean confirmation) {
        super.setConfirmation(confirmation);
    }

    public void addParam(String param) {
        super.addParam(param);
    }
}
