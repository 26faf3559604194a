/*
 * Carries the MamContext, class model and DataFactory that an adapter needs to work with the CMDB.
 * CorrelationManager.start builds one and passes it to ConfigurationAdapter, and its fields are
 * set only in the constructor.
 */
package dortanor.framework.server.correlation;

import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.impl.MamContextFactory;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;

public class CmdbRequestContext
{
  private MamContext mamContext;
  private CmdbClassModel cmdbClassModel;
  private DataFactory dataFactory;

  public CmdbRequestContext(MamContext mamContext, CmdbClassModel cmdbClassModel, DataFactory dataFactory)
  {
    this.mamContext = mamContext;
    this.cmdbClassModel = cmdbClassModel;
    this.dataFactory = dataFactory;
  }

  public MamContext getMamContext()
  {
    return this.mamContext;
  }

  public CmdbClassModel getCmdbClassModel()
  {
    return this.cmdbClassModel;
  }

  public CmdbContext getCmdbContext()
  {
    // The converted context is not stored; each call converts the MamContext again through
    // MamContextFactory.convert.
    return MamContextFactory.convert(this.mamContext);
  }

  public DataFactory getDataFactory()
  {
    return this.dataFactory;
  }
}
