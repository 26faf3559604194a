package dortanor.server.common.cmdb;

/**
 *  An adapter of the CMDB model (classmodel) between MaM and the CMDB
 */
public class CmdbModelAdapter extends dortanor.common.system.knowledgebase.CmdbModelAdapter
{

    /**
     * Adds nothing to the knowledgebase adapter; exists so server code can refer to it from this
     * package.
     */
    public CmdbModelAdapter() {
    }   
}
