/*
 * Read-only view of a symbol's state: its category hashes, status mapping, trigger and affected
 * flags, and the GUI selection, status, correlation state and new flag.
 */
package dortanor.common.system.types.mapsymbols;

import java.io.Serializable;

public interface SymbolBaseCommon extends Serializable {
    public CategoryHash getCategoriesHash();

    public CategoryHash getCompoundCategoriesHash();

    public byte getStatusMapping();

    public boolean isTrigger();

    public boolean isAffected();

    public String getGuiSelectedCategory();

    public int getGuiStatus();

    public int getGuiCorrState();

    public boolean getGuiIsNew();
}
