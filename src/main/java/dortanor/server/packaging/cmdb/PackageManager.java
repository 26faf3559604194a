/*
 * Contract for applying package resources to the CMDB model. Every operation receives a resource
 * as raw bytes together with the PackageContext of the package being processed, and reports its
 * outcome as a CmdbResponse. Type definitions, classes, valid links, TQL patterns and enrichment
 * definitions each have create and remove forms, and some also have an update form. A separate
 * operation adds a graph to the model.
 */
package dortanor.server.packaging.cmdb;

import dortanor.framework.shared.packaging.PackageContext;

import com.mercury.topaz.cmdb.shared.classmodel.diff.tool.validator.ClassModelDiffInitiator;
import com.mercury.topaz.cmdb.shared.manage.CmdbResponse;

public abstract interface PackageManager
{
  public abstract CmdbResponse classModelCreateTypeDef(byte[] resourceBytes, PackageContext packageContext);

  public abstract CmdbResponse classModelRemoveTypedef(byte[] resourceBytes, PackageContext packageContext);

  /**
   * Only the three class operations also take a ClassModelDiffInitiator, passed along with the
   * resource bytes.
   */
  public abstract CmdbResponse classModelCreateClass(byte[] resourceBytes, PackageContext packageContext, ClassModelDiffInitiator diffInitiator);

  public abstract CmdbResponse classModelUpdateClass(byte[] resourceBytes, PackageContext packageContext, ClassModelDiffInitiator diffInitiator);

  public abstract CmdbResponse classModelRemoveClass(byte[] resourceBytes, PackageContext packageContext, ClassModelDiffInitiator diffInitiator);

  public abstract CmdbResponse classModelCreateValidLinks(byte[] resourceBytes, PackageContext packageContext);

  public abstract CmdbResponse classModelRemoveValidLinks(byte[] resourceBytes, PackageContext packageContext);

  public abstract CmdbResponse tqlCreatePattern(byte[] resourceBytes, PackageContext packageContext);

  public abstract CmdbResponse tqlUpdatePattern(byte[] resourceBytes, PackageContext packageContext);

  public abstract CmdbResponse tqlRemovePattern(byte[] resourceBytes, PackageContext packageContext);

  public abstract CmdbResponse enrichmenetCreateEnrichmentDefinition(byte[] resourceBytes, PackageContext packageContext);

  public abstract CmdbResponse enrichmenetUpdateEnrichmentDefinition(byte[] resourceBytes, PackageContext packageContext);

  public abstract CmdbResponse enrichmenetRemoveEnrichmentDefinition(byte[] resourceBytes, PackageContext packageContext);

  public abstract CmdbResponse modelAddGraph(byte[] resourceBytes, PackageContext packageContext);
}
