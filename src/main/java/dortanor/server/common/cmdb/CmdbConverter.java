/*
 * Translates between the server's ObjectStateHolder model and the CMDB client API's objects,
 * links, properties and TQL patterns, and runs pattern queries through CmdbFacade. Outbound,
 * attributes2CmdbProperties turns a holder's attributes into CmdbProperties; it reads the CMDB
 * class model to keep only attributes the class defines and to pick each property's type. The
 * object and link builders then combine those properties with an existing or newly created ID.
 * Inbound, cmdbObject2ObjectStateHolder and cmdbLinkOnly2ObjectStateHolder rebuild holders from
 * CmdbData, and the hash converters group query results by pattern element number. The
 * root_subsystem, root_containername and root_container names are handled specially in both
 * directions.
 */
package dortanor.server.common.cmdb;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.system.types.vectors.BooleanVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.parser.OperatorParserPql;

import com.mercury.topaz.cmdb.client.manage.api.CmdbApi;
import com.mercury.topaz.cmdb.shared.base.CmdbException;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttributes;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.definition.CmdbAttributeQualifierDefs;
import com.mercury.topaz.cmdb.shared.classmodel.type.CmdbType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbBytesType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleTypes;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.model.data.CmdbData;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyValuesFactory;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbBooleanPropertyValues;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbIntegerPropertyValues;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbPropertyValues;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbStringPropertyValues;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ConditionOperator;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.CmdbPatternIDFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberImpl;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetPattern;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetResultMap;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetResultMapChunk;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdateAddOrUpdatePatternLayout;
import com.mercury.topaz.cmdb.shared.tql.result.TqlModifiableResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.chunk.ChunkRequest;
import com.mercury.topaz.cmdb.shared.tql.result.impl.TqlResultFactory;
import com.mercury.topaz.cmdb.shared.tql.result.instance.PatternInstance;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbLinkResultEntry;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbObjectResultEntry;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.ResultEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Category;

public class CmdbConverter
{
  /**
   * Shared log4j category; conversion failures below are logged here before being rethrown or
   * swallowed.
   */
  static Category cat = Category.getInstance(dortanor.server.common.cmdb.CmdbConverter.class.getName());

  private static final String ERR_OSH2CMDB_OBJECT = "Failed to convert OSH to CMDB object: ";
  private static final String ERR_OSH2CMDB_LINK = "Failed to convert OSH to CMDB link: ";
  private static final String ERR_CMDB_OBJECT2OSH = "Failed to convert CMDB object to OSH: ";
  private static final String ERR_CMDB_LINK2OSH = "Failed to convert CMDB link to OSH: ";

  /**
   * Builds a CmdbObject for the holder. When the holder has no object ID, the data factory mints
   * one and it is written back into the holder; when an ID is present, the object is restored
   * under it. Unknown classes are rejected up front with the class name in the message. Any later
   * failure is logged with the holder's XML and rethrown wrapped as
   * DortanorIllegalParameterException.
   */
  public static CmdbObject createCmdbObjectFromObjectSH(ObjectStateHolder objectStateHolder)
    throws DortanorIllegalParameterException
  {
    CmdbClassModelQuery cmQuery = (CmdbClassModelQuery)CmdbFacade.getClassModel();
    CmdbClass classInfo = cmQuery.getClass(objectStateHolder.getObjectClass());
    if (classInfo == null) {
      String errMessage = "Failed to convert OSH to CMDB object: Unknown class";

      cat.error(new StringBuffer().append(errMessage).append(": ").append(objectStateHolder.toXmlString()).toString());
      throw new DortanorIllegalParameterException(new StringBuffer().append(errMessage).append("[").append(objectStateHolder.getObjectClass()).append("]").toString());
    }
    try {
      CmdbProperties properties = attributes2CmdbProperties(objectStateHolder);
      CmdbObject cmdbObject;
      CmdbObjectID objId = objectStateHolder.getCmdbObjectId();
      if (objId == null) {
        cmdbObject = CmdbFacade.getDataFactory().createObject(objectStateHolder.getObjectClass(), properties);

        // Writing the new ID back makes a second conversion of the same holder take the
        // restoreObject branch. Links built later from this holder as an end also read this ID.
        objectStateHolder.setCmdbObjectId(cmdbObject.getID());
      } else {
        cmdbObject = CmdbFacade.getDataFactory().restoreObject(objId, objectStateHolder.getObjectClass(), properties);
      }

      return cmdbObject;
    } catch (Exception ex) {
      // The holder's XML goes into the log to show which holder failed, and the original exception
      // is kept as the wrapped cause.
      cat.error(new StringBuffer().append("Failed to convert OSH to CMDB object: : ").append(objectStateHolder.toXmlString()).toString(), ex);

      throw new DortanorIllegalParameterException(ex);
    }
  }

  /**
   * Builds a CmdbLink between the two holders stored in the link_end1 and link_end2 attributes,
   * using the object IDs those end holders carry. It never throws. An unknown class or any
   * exception is logged, null is returned, and callers see null instead of an exception.
   */
  public static CmdbLink createCmdbLinkFromObjectSH(ObjectStateHolder objectStateHolder)
  {
    CmdbLink cmdbLink = null;
    try {
      // Both ends are read before the class lookup. A missing end attribute, or a value that is
      // not an ObjectStateHolder, ends in the catch below with a null result.
      ObjectStateHolder end1ObjSH = (ObjectStateHolder)objectStateHolder.getAttribute("link_end1").getValue();

      ObjectStateHolder end2ObjSH = (ObjectStateHolder)objectStateHolder.getAttribute("link_end2").getValue();

      CmdbClassModelQuery cmQuery = (CmdbClassModelQuery)CmdbFacade.getClassModel();
      CmdbClass classInfo = cmQuery.getClass(objectStateHolder.getObjectClass());
      if (classInfo != null) {
        CmdbProperties properties = attributes2CmdbProperties(objectStateHolder);
        // The class's ID-qualified attributes decide how the link is formed. With none, the link
        // ID is built directly from class name and the two end IDs. With some, the data factory's
        // createLink is used instead.
        CmdbAttributes keyAttributes = classInfo.getAttributesByQualifier(CmdbAttributeQualifierDefs.ID_ATTRIBUTE);
        if (keyAttributes == null || keyAttributes.getSize() == 0)
        {
          cmdbLink = CmdbLinkFactory.createLink(CmdbLinkID.Factory.createLinkID(objectStateHolder.getObjectClass(), end1ObjSH.getCmdbObjectId(), end2ObjSH.getCmdbObjectId()), end1ObjSH.getCmdbObjectId(), end2ObjSH.getCmdbObjectId(), objectStateHolder.getObjectClass(), properties);
        }
        else
        {
          cmdbLink = CmdbFacade.getDataFactory().createLink(objectStateHolder.getObjectClass(), end1ObjSH.getCmdbObjectId(), end2ObjSH.getCmdbObjectId(), properties);
        }

        // The link ID is stored on the holder, as createCmdbObjectFromObjectSH does for object
        // IDs.
        objectStateHolder.setCmdbLinkId(cmdbLink.getID());
      } else {
        cat.error(new StringBuffer().append("Failed to convert link SH to CMDB link: Class not found - ").append(objectStateHolder.toXmlString()).toString());
      }
    }
    catch (Exception exc) {
      cat.error(new StringBuffer().append("Failed to convert link SH to CMDB link: ").append(objectStateHolder.toXmlString()).toString(), exc);
    }

    return cmdbLink;
  }

  /**
   * Converts a CmdbObject or CmdbLink back into an ObjectStateHolder of the same class; any
   * CmdbData that is not a CmdbObject is cast to CmdbLink. Objects get their ID and container
   * name, and links get their ID and two end holders. The other properties are then copied as
   * attributes by cmdbProperties2Attributes.
   */
  public static ObjectStateHolder cmdbObject2ObjectStateHolder(CmdbData cmdbData)
    throws DortanorIllegalParameterException
  {
    // Falls back to 6 when the data has no root_subsystem property or it is empty; a non-empty
    // value must be an Integer or the cast fails.
    int subsystem = 6;
    CmdbProperty tempSubSystem = cmdbData.getProperty("root_subsystem");
    if ((tempSubSystem != null) && (!(tempSubSystem.isValueEmpty()))) {
      subsystem = ((Integer)tempSubSystem.getValue()).intValue();
    }

    // Subsystem is a constructor argument here. The root_subsystem attribute that
    // cmdbProperties2Attributes later copies is removed again at the end, so the subsystem remains
    // only in this constructor value.
    ObjectStateHolder objectStateHolder = new ObjectStateHolder(cmdbData.getType(), subsystem);
    CmdbProperty containerNameProperty;
    if (cmdbData instanceof CmdbObject) {
      objectStateHolder.setCmdbObjectId(((CmdbObject)cmdbData).getID());

      containerNameProperty = cmdbData.getProperty("root_containername");
      if ((containerNameProperty != null) && (!(containerNameProperty.isValueEmpty())))
      {
        objectStateHolder.setContainerName((String)containerNameProperty.getValue());
      }
    }
    else {
      CmdbLink cmdbLink = (CmdbLink)cmdbData;

      objectStateHolder.setCmdbLinkId(cmdbLink.getID());

      // Each end becomes a stub holder of class "object" carrying the end's object ID and the
      // link's subsystem.
      objectStateHolder.setAttribute(new AttributeStateHolder("link_end1", new ObjectStateHolder("object", subsystem, cmdbLink.getEnd1())));

      objectStateHolder.setAttribute(new AttributeStateHolder("link_end2", new ObjectStateHolder("object", subsystem, cmdbLink.getEnd2())));
    }

    // root_containername is skipped there. For a link it is not copied at all, and for an object
    // it appears only as the container name set above.
    cmdbProperties2Attributes(cmdbData, objectStateHolder);
    objectStateHolder.removeAttribute("root_subsystem");
    return objectStateHolder;
  }

  /**
   * Same object build as createCmdbObjectFromObjectSH, but without the class check and without
   * writing a new ID back into the holder, so an ID-less holder calls createObject again on every
   * conversion. Only CmdbException is caught and wrapped as DortanorDataException; runtime
   * exceptions pass through unchanged.
   */
  public static CmdbObject objectStateHolder2CmdbObject(ObjectStateHolder osh)
    throws DortanorDataException
  {
    try {
      CmdbProperties properties = attributes2CmdbProperties(osh);
      CmdbObject object;
      if (osh.getCmdbObjectId() == null) {
        object = CmdbFacade.getDataFactory().createObject(osh.getObjectClass(), properties);
      }
      else {
        object = CmdbFacade.getDataFactory().restoreObject(osh.getCmdbObjectId(), osh.getObjectClass(), properties);
      }

      return object;
    }
    catch (CmdbException exc) {
      cat.error(new StringBuffer().append("Cannot convert OSH to CMDB object ").append(osh.toXmlString()).toString(), exc);

      throw new DortanorDataException(exc);
    }
  }

  /**
   * Builds a CmdbLink from the holder's class, properties and end IDs. It keeps an existing link
   * ID or asks the data factory for one computed from class, ends and properties. The ID is not
   * written back to the holder.
   */
  public static CmdbLink objectStateHolder2CmdbLink(ObjectStateHolder objectStateHolder)
    throws DortanorIllegalParameterException, DortanorDataException
  {
    CmdbProperties properties = null;
    try {
      properties = attributes2CmdbProperties(objectStateHolder);
      // End IDs come from getCmdbLinkEndId, so the end attributes may hold raw object IDs or end
      // holders; an absent end attribute gives a null ID.
      CmdbLinkID cmdbId = objectStateHolder.getCmdbLinkId();
      CmdbObjectID cmdbIdEnd1 = getCmdbLinkEndId(objectStateHolder, "link_end1");
      CmdbObjectID cmdbIdEnd2 = getCmdbLinkEndId(objectStateHolder, "link_end2");

      if (cmdbId == null)
      {
        cmdbId = CmdbFacade.getDataFactory().createLinkID(objectStateHolder.getObjectClass(), cmdbIdEnd1, cmdbIdEnd2, properties);
      }

      return CmdbLinkFactory.createLink(cmdbId, cmdbIdEnd1, cmdbIdEnd2, objectStateHolder.getObjectClass(), properties);
    }
    catch (Exception exc)
    {
      // Fallback when the direct build fails: the holder is resolved through CmdbPreparePatterns,
      // and exactly one match is required. Zero or several matches rethrow the first failure
      // wrapped as DortanorDataException.
      ObjectStateHolderVector objects = CmdbPreparePatterns.getObjects(objectStateHolder, null, false);
      if ((objects == null) || (objects.size() != 1)) {
        cat.error("Cannot convert objectStateHolder2CmdbLink", exc);
        throw new DortanorDataException(exc);
      }
      // properties here is whatever the first attempt produced, and is null when
      // attributes2CmdbProperties itself threw. The matched holder's end attributes are cast to
      // ObjectStateHolder to read their IDs.
      ObjectStateHolder objSH = objects.get(0);
      CmdbObjectID cmdbIdEnd1 = ((ObjectStateHolder)objSH.getAttribute("link_end1").getValue()).getCmdbObjectId();
      CmdbObjectID cmdbIdEnd2 = ((ObjectStateHolder)objSH.getAttribute("link_end2").getValue()).getCmdbObjectId();
      // ID, class and ends come from the matched holder, while the properties still come from the
      // input holder.
      return CmdbLinkFactory.createLink((CmdbLinkID)objSH.getCmdbId(), cmdbIdEnd1, cmdbIdEnd2, objSH.getObjectClass(), properties);
    }
  }

  /**
   * Returns the CMDB object ID for one link end, or null when the attribute is absent. With type
   * code 12 the attribute value is itself the CmdbObjectID. Any other type is cast to
   * ObjectStateHolder and its stored ID, which may also be null, is returned.
   */
  private static CmdbObjectID getCmdbLinkEndId(ObjectStateHolder objectStateHolder, String attrName)
  {
    CmdbObjectID cmdbEndId = null;
    AttributeStateHolder endAttr = objectStateHolder.getAttribute(attrName);
    if (endAttr != null) {
      if (endAttr.getTypeInt() == 12)
        cmdbEndId = (CmdbObjectID)endAttr.getValue();
      else {
        cmdbEndId = ((ObjectStateHolder)endAttr.getValue()).getCmdbObjectId();
      }
    }
    return cmdbEndId;
  }

  /**
   * Turns a CMDB list value into the matching vector: integer lists into IntegerVector and string
   * lists into StringVector, element by element in iterator order. Any other list type returns
   * null, which the callers store as the attribute value.
   */
  public static BaseVector convertCollection(CmdbType type, CmdbPropertyValues value)
  {
    BaseVector vector = null;
    if (type.equals(CmdbSimpleTypes.CmdbIntegerList)) {
      vector = new IntegerVector();
      ReadOnlyIterator it = value.valuesIterator();
      while (it.hasNext()) {
        ((IntegerVector)vector).add(((Integer)it.next()));
      }
    }
    else if (type.equals(CmdbSimpleTypes.CmdbStringList))
    {
      vector = new StringVector();
      ReadOnlyIterator it = value.valuesIterator();
      while (it.hasNext()) {
        ((StringVector)vector).add(((String)it.next()));
      }
    }

    return vector;
  }

  /**
   * Maps a PQL operator code to the CMDB condition operator; only the twelve codes in the switch
   * are supported. Any other code, for example 8, returns null and is only logged at debug level.
   */
  public static ConditionOperator objSHOperator2cmdbOperator(int operator)
  {
    ConditionOperator result = null;
    switch (operator)
    {
    case 1:
      result = ConditionOperator.EQUEL;
      break;
    case 2:
      result = ConditionOperator.NOT_EQUEL;
      break;
    case 3:
      result = ConditionOperator.GREATER;
      break;
    case 4:
      result = ConditionOperator.GREATER_EQUEL;
      break;
    case 5:
      result = ConditionOperator.LESS;
      break;
    case 6:
      result = ConditionOperator.LESS_EQUEL;
      break;
    case 7:
      result = ConditionOperator.LIKE;
      break;
    case 9:
      result = ConditionOperator.IN;
      break;
    case 12:
      result = ConditionOperator.IS_NULL;
      break;
    case 15:
      result = ConditionOperator.CHANGED_DURING;
      break;
    case 16:
      result = ConditionOperator.EQUAL_IGNORE_CASE;
      break;
    case 92:
      result = ConditionOperator.UNCHANGED_DURING;
      break;
    default:
      if (cat.isDebugEnabled()) {
        cat.debug(new StringBuffer().append("The PQL Operator [").append(OperatorParserPql.toString(operator)).append("] is not supported").toString());
      }
    }

    return result;
  }

  /**
   * Fetches a stored TQL pattern by name by running a TqlQueryGetPattern under CmdbFacade.CONTEXT
   * and then reading the pattern from the operation object. isPqlExist treats a null result as a
   * missing pattern.
   */
  public static Pattern getCmdbPattern(String patternName)
  {
    CmdbPatternID patternID = CmdbPatternIDFactory.createObjectID(patternName);

    TqlQueryGetPattern patternOper = new TqlQueryGetPattern(patternID);

    CmdbApi api = CmdbFacade.getApi();
    api.executeCMDBOperation(patternOper, CmdbFacade.CONTEXT);

    return patternOper.getPattern();
  }

  /**
   * Sends a layout built from resultFormat to the named pattern in a
   * TqlUpdateAddOrUpdatePatternLayout operation. resultFormat must map Integer node numbers to
   * StringVector attribute names; other key or value types fail with ClassCastException in
   * convertResultFormatToCmdbLayout.
   */
  public static void setCmdbLayout(Hashtable resultFormat, String pqlName)
  {
    PatternLayout layout = convertResultFormatToCmdbLayout(resultFormat);
    CmdbPatternID patternID = CmdbPatternIDFactory.createObjectID(pqlName);
    TqlUpdateAddOrUpdatePatternLayout patternLAyout = new TqlUpdateAddOrUpdatePatternLayout(patternID, layout, true);

    CmdbApi api = CmdbFacade.getApi();
    api.executeCMDBOperation(patternLAyout, CmdbFacade.CONTEXT);
  }

  /**
   * Returns the CMDB class of one pattern element. The pattern is fetched anew on each call, so
   * asking for many nodes costs one pattern query per node.
   */
  public static String getNodeClass(String pqlName, int nodeNumber) {
    Pattern pattern = getCmdbPattern(pqlName);
    PatternElementNumber patternElementNumber = PatternElementNumberFactory.createElementNumber(nodeNumber);

    return pattern.getPatternGraph().getElementClass(patternElementNumber);
  }

  /**
   * Runs the named pattern with the caller's context and converts the whole result into a
   * Hashtable from Integer element number to ObjectStateHolderVector.
   */
  public static Hashtable getTqlResultsAsMamHash(String patternName, CmdbContext cmdbContext)
    throws DortanorIllegalParameterException
  {
    TqlResultMap resultMap = getTqlResults(patternName, cmdbContext);

    return convertTqlResultToHash(resultMap);
  }

  /**
   * Converts a holder's attributes into CmdbProperties for its class. root_subsystem is always
   * added, and root_containername is added whenever the holder has a container name. Other
   * attributes are added only when the class defines them and their type is primitive; null values
   * become typed empty properties. If the class is unknown, only those root properties are
   * returned and a warning is logged.
   */
  public static CmdbProperties attributes2CmdbProperties(ObjectStateHolder objectStateHolder)
  {
    CmdbProperties properties = CmdbPropertyFactory.createProperties();
    properties.add(CmdbPropertyFactory.createProperty("root_subsystem", new Integer(objectStateHolder.getSubSystem())));

    if (objectStateHolder.getContainerName() != null)
    {
      properties.add(CmdbPropertyFactory.createProperty("root_containername", objectStateHolder.getContainerName()));
    }
    // A failing class-model lookup is swallowed and then handled like an unknown class.
    CmdbClass cmdbClass = null;
    try
    {
      cmdbClass = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(objectStateHolder.getObjectClass());
    }
    catch (Exception localException)
    {
    }

    if (cmdbClass != null) {
      Iterator iterator = objectStateHolder.getAttributeAll().iterator();
      AttributeStateHolder attr;
      while (iterator.hasNext()) {
        attr = (AttributeStateHolder)iterator.next();
        CmdbAttribute cmdbAttr = cmdbClass.getAttributeByName(attr.getName());
        // Attributes the class does not define are dropped without any log entry.
        if (cmdbAttr == null)
        {
          continue;
        }

        // root_container may hold a CMDB ID or a nested holder, and is turned into the string form
        // of an ID before the primitive check below. A raw ID is replaced on a deep clone, leaving
        // the caller's attribute untouched. A nested holder's attribute is changed in place, and a
        // nested holder with no ID is first created as a CMDB object, which also stores the new ID
        // on it. If cloning or creation fails, the error is logged and the value stays as it was.
        if ((attr.getName().equals("root_container")) && 
          (attr.getValue() != null)) {
          try {
            if (((attr.getValue() instanceof CmdbObjectID)) || ((attr.getValue() instanceof CmdbLinkID)))
            {
              attr = (AttributeStateHolder)attr.deepClone();
              attr.setValue(attr.getValue().toString());
            }
            else if ((attr.getValue() instanceof ObjectStateHolder))
            {
              ObjectStateHolder osh = (ObjectStateHolder)attr.getValue();

              if (osh.getCmdbId() != null)
                attr.setValue(osh.getCmdbId().toString());
              else
                attr.setValue(createCmdbObjectFromObjectSH(osh).getID().toString());
            }
          }
          catch (CloneNotSupportedException e) {
            cat.error(new StringBuffer().append("Failed to clone AttrSH: ").append(attr.toXmlString()).toString());
          }
          catch (DortanorIllegalParameterException e) {
            cat.error(new StringBuffer().append("Failed to create ID for container condition: ").append(attr.toXmlString()).toString());
          }

        }

        // Attribute types that DortanorTypes.isPrimitive rejects produce no property.
        if (DortanorTypes.isPrimitive(attr.getTypeInt()))
        {
          Object value = attr.getValue();
          if (value != null) {
            // Lists go through convert2CmdbCollection, which handles only type codes 1, 4 and 6;
            // any other list type yields a property with a null collection.
            if (attr.isList()) {
              createListProperty(attr, properties, (BaseVector)value);
            } else {
              // Type code 4 values are strings, as createProperty casts them. When the class
              // attribute's resolved type is bytes, the string is encoded as UTF-8 and the byte
              // array is also written back into the holder's attribute. If encoding fails, a
              // warning is logged and the string is passed on.
              if ((attr.getTypeInt() == 4) && (cmdbAttr.getResolvedType() instanceof CmdbBytesType)) {
                try {
                  value = ((String)value).getBytes("UTF-8");
                  attr.setValue(value);
                } catch (UnsupportedEncodingException e) {
                  cat.warn(new StringBuffer().append("Error converting to UTF-8: ").append(e.getMessage()).toString());
                  if (cat.isDebugEnabled())
                    cat.debug("Error converting to UTF-8", e);
                }
              }
              // createProperty picks the factory overload from the type code; codes it does not
              // list add nothing.
              createProperty(attr, properties, value);
            }
          } else {
            // A null value is sent as an empty property of the matching simple type instead of
            // being left out. Codes without an empty form, such as 7 and 9, add nothing.
            createEmptyProperty(attr, properties);
          }
        }
      }
    } else {
      // Reached only when the class lookup returned null or threw; the properties then hold just
      // the root entries added above.
      cat.warn(new StringBuffer().append("Faileid to convert attributes since unknown class: ").append(objectStateHolder.toXmlString()).toString());
    }

    return properties;
  }

  /**
   * Copies each property of the data onto the holder as an attribute, except root_containername.
   * Empty properties become null-valued attributes typed from the class attribute through
   * CmdbModelAdapter. root_container strings are restored to CmdbObjectID, and collection values
   * become vectors. Attributes qualified ENCRYPTED_ATTRIBUTE get the "Password" type.
   */
  private static void cmdbProperties2Attributes(CmdbData cmdbData, ObjectStateHolder objectStateHolder)
    throws DortanorIllegalParameterException
  {
    ReadOnlyIterator iterator = cmdbData.getPropertiesIterator();
    while (iterator.hasNext()) {
      CmdbProperty p = (CmdbProperty)iterator.next();
      if (p.getKey().equals("root_containername"))
        continue;
      // The class is looked up again for every property. attrib is null when the class has no
      // attribute of that name.
      CmdbAttribute attrib = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(cmdbData.getType()).getAllAttributes().getAttributeByName(p.getKey());

      if (p.isValueEmpty()) {
        objectStateHolder.setAttribute(new AttributeStateHolder(p.getKey(), null, CmdbModelAdapter.getType(attrib)));
      }
      else
      {
        Object value = p.getValue();

        // Reverses the string form that attributes2CmdbProperties gives root_container, turning it
        // back into a CmdbObjectID.
        if (p.getKey().equals("root_container"))
          value = CmdbObjectID.Factory.restoreObjectID(p.getValue().toString());
        else if (p.getValue() instanceof CmdbPropertyValues)
        {
          value = convertCollection(p.getType(), (CmdbPropertyValues)value);
        }if ((attrib == null) || (attrib.getQualifiers() == null) || (!(attrib.getQualifiers().containsQualifier("ENCRYPTED_ATTRIBUTE"))))
        {
          // Only a non-null class attribute carrying the ENCRYPTED_ATTRIBUTE qualifier gets the
          // "Password" type; every other property uses the two-argument constructor.
          objectStateHolder.setAttribute(new AttributeStateHolder(p.getKey(), value));
        }
        else objectStateHolder.setAttribute(new AttributeStateHolder(p.getKey(), value, "Password"));
      }
    }
  }

  /**
   * Builds a CMDB value collection from a vector, copying elements in index order. Type code 1
   * expects an IntegerVector, 4 a StringVector and 6 a BooleanVector, and a mismatched vector
   * fails with ClassCastException. Any other code returns null, and an empty vector yields an
   * empty collection without any cast.
   */
  public static CmdbPropertyValues convert2CmdbCollection(int type, BaseVector vector)
  {
    Object o = null;
    switch (type) {
    case 1:
      o = CmdbPropertyValuesFactory.createCmdbIntegerPropertyValues();
      for (int i = 0; i < vector.size(); ++i) {
        ((CmdbIntegerPropertyValues)o).add(((IntegerVector)vector).get(i));
      }
      break;
    case 4:
      o = CmdbPropertyValuesFactory.createCmdbStringPropertyValues();
      for (int i = 0; i < vector.size(); ++i) {
        ((CmdbStringPropertyValues)o).add(((StringVector)vector).get(i));
      }
      break;
    case 6:
      o = CmdbPropertyValuesFactory.createCmdbBooleanPropertyValues();
      for (int i = 0; i < vector.size(); ++i) {
        ((CmdbBooleanPropertyValues)o).add(((BooleanVector)vector).get(i));
      }
      break;
    default:
      break;
    }

    return ((CmdbPropertyValues)o);
  }

  /**
   * Adds one property holding the whole list under the attribute name. Its value is null when
   * convert2CmdbCollection does not handle the attribute's type code.
   */
  private static void createListProperty(AttributeStateHolder attr, CmdbProperties properties, BaseVector vector)
  {
    int type = attr.getTypeInt();
    CmdbPropertyValues values = convert2CmdbCollection(type, vector);
    properties.add(CmdbPropertyFactory.createProperty(attr.getName(), values));
  }

  /**
   * Casts value to the Java type matching the attribute's type code and adds a property through
   * the matching factory overload. Codes 1 and 7 both take Integer, 8 and 9 both take byte[], and
   * 11 uses the XML factory on a String. Codes outside the switch add no property.
   */
  private static void createProperty(AttributeStateHolder attr, CmdbProperties properties, Object value)
  {
    switch (attr.getTypeInt()) {
    case 4:
      properties.add(CmdbPropertyFactory.createProperty(attr.getName(), (String)value));
      break;
    case 1:
    case 7:
      properties.add(CmdbPropertyFactory.createProperty(attr.getName(), (Integer)value));
      break;
    case 6:
      properties.add(CmdbPropertyFactory.createProperty(attr.getName(), (Boolean)value));
      break;
    case 3:
      properties.add(CmdbPropertyFactory.createProperty(attr.getName(), (Double)value));
      break;
    case 5:
      properties.add(CmdbPropertyFactory.createProperty(attr.getName(), (Date)value));
      break;
    case 2:
      properties.add(CmdbPropertyFactory.createProperty(attr.getName(), (Long)value));
      break;
    case 8:
    case 9:
      properties.add(CmdbPropertyFactory.createProperty(attr.getName(), (byte[])value));

      break;
    case 11:
      properties.add(CmdbPropertyFactory.createXmlProperty(attr.getName(), (String)value));
    }
  }

  /**
   * Empty counterpart of createProperty that names the simple CMDB type explicitly; it covers only
   * codes 4, 1, 6, 3, 5, 2, 8 and 11.
   */
  private static void createEmptyProperty(AttributeStateHolder attr, CmdbProperties properties)
  {
    switch (attr.getTypeInt()) {
    case 4:
      properties.add(CmdbPropertyFactory.createEmptyProperty(attr.getName(), CmdbSimpleTypes.CmdbString));

      break;
    case 1:
      properties.add(CmdbPropertyFactory.createEmptyProperty(attr.getName(), CmdbSimpleTypes.CmdbInteger));

      break;
    case 6:
      properties.add(CmdbPropertyFactory.createEmptyProperty(attr.getName(), CmdbSimpleTypes.CmdbBoolean));

      break;
    case 3:
      properties.add(CmdbPropertyFactory.createEmptyProperty(attr.getName(), CmdbSimpleTypes.CmdbDouble));

      break;
    case 5:
      properties.add(CmdbPropertyFactory.createEmptyProperty(attr.getName(), CmdbSimpleTypes.CmdbDate));

      break;
    case 2:
      properties.add(CmdbPropertyFactory.createEmptyProperty(attr.getName(), CmdbSimpleTypes.CmdbLong));

      break;
    case 8:
      properties.add(CmdbPropertyFactory.createEmptyProperty(attr.getName(), CmdbSimpleTypes.CmdbBytes));

      break;
    case 11:
      properties.add(CmdbPropertyFactory.createEmptyProperty(attr.getName(), CmdbSimpleTypes.CmdbXml));
    }
  }

  /**
   * Builds one element layout per key of resultFormat. The Integer key becomes the pattern element
   * number, and each name in its StringVector becomes a layout key in vector order. Elements are
   * set by number, so Hashtable enumeration order does not change the layout.
   */
  private static PatternLayout convertResultFormatToCmdbLayout(Hashtable resultFormat)
  {
    Enumeration nodeNumbersEnum = resultFormat.keys();
    PatternLayout layout = PatternLayoutFactory.createLayout();

    while (nodeNumbersEnum.hasMoreElements()) {
      ElementSimpleLayout elementSimpleLayout = PatternLayoutFactory.createElementSimpleLayout();
      Integer nodeNumber = (Integer)nodeNumbersEnum.nextElement();
      StringVector attributes = (StringVector)resultFormat.get(nodeNumber);

      for (int i = 0; i < attributes.size(); ++i) {
        String attrName = attributes.get(i);
        elementSimpleLayout.addKey(attrName);
      }
      PatternElementNumber cmdbNodeNumber = new PatternElementNumberImpl(nodeNumber.intValue());

      layout.setElementLayout(cmdbNodeNumber, elementSimpleLayout);
    }
    return layout;
  }

  /**
   * Runs the stored pattern and returns its result map. When the server marks the result as
   * divided into chunks, the chunks are fetched and merged into one map instead.
   */
  public static TqlResultMap getTqlResults(String patternName, CmdbContext cmdbContext)
  {
    CmdbPatternID patternId = CmdbPatternIDFactory.createObjectID(patternName);
    TqlQueryGetResultMap getResultMap = new TqlQueryGetResultMap(patternId);

    CmdbApi api = CmdbFacade.getApi();
    api.executeCMDBOperation(getResultMap, cmdbContext);

    if (getResultMap.isDividedToChunks()) {
      return getResultInChunks(getResultMap);
    }

    return getResultMap.getResultMap();
  }

  /**
   * Fetches the chunks and merges them into one modifiable map. The loop tests hasNext() on the
   * current request before each fetch. The first pass uses the request returned with the original
   * query, and later passes move on with next(), so three passes call next() twice. Chunk queries
   * run under CmdbFacade.CONTEXT. The merged map ends with the last chunk's CMDB version, since
   * each chunk overwrites it.
   */
  private static TqlResultMap getResultInChunks(TqlQueryGetResultMap getMap)
  {
    TqlModifiableResultMap totalResult = TqlResultFactory.createModifiableResultMap();
    ChunkRequest chunkRequest = getMap.getChunkRequest();

    int chunksCount = 0;
    while (chunkRequest.hasNext()) {
      if (chunksCount != 0) {
        chunkRequest = chunkRequest.next();
      }
      TqlQueryGetResultMapChunk chunk = new TqlQueryGetResultMapChunk(chunkRequest);

      CmdbApi api = CmdbFacade.getApi();
      api.executeCMDBOperation(chunk, CmdbFacade.CONTEXT);

      TqlResultMap chunkResult = chunk.getResultMap();
      totalResult.setVersion(chunkResult.getCmdbVersion());
      addToResult(totalResult, chunkResult);
      ++chunksCount;
    }
    return totalResult;
  }

  /**
   * Copies every object entry and then every link entry of one chunk into the merged map, keyed by
   * the entry's element number. How repeated element numbers across chunks combine is up to
   * addObjects and addLinks.
   */
  private static void addToResult(TqlModifiableResultMap modifiableResult, TqlResultMap result)
  {
    ReadOnlyIterator iter = result.getObjectResultEntryIterator();
    while (iter.hasNext()) {
      ResultEntry resultEntry = (ResultEntry)iter.next();
      PatternElementNumber elementNumber = resultEntry.getElementNumber();
      CmdbObjects objects = result.getObjects(elementNumber);
      modifiableResult.addObjects(elementNumber, objects);
    }
    iter = result.getLinkResultEntryIterator();
    ResultEntry resultEntry;
    while (iter.hasNext()) {
      resultEntry = (ResultEntry)iter.next();
      PatternElementNumber elementNumber = resultEntry.getElementNumber();
      CmdbLinks links = result.getLinks(elementNumber);
      modifiableResult.addLinks(elementNumber, links);
    }
  }

  /**
   * Converts every object and link of a result map into ObjectStateHolders, mapping each Integer
   * element number to an ObjectStateHolderVector. Links are stored after objects, so a link
   * element sharing a number with an object element would replace it. A
   * DortanorIllegalParameterException from any single entry aborts the whole call.
   */
  private static Hashtable convertTqlResultToHash(TqlResultMap resultMap)
    throws DortanorIllegalParameterException
  {
    Hashtable result = new Hashtable();
    ReadOnlyIterator iter = resultMap.getObjectResultEntryIterator();
    while (iter.hasNext()) {
      ObjectStateHolderVector nodeResults = new ObjectStateHolderVector();
      CmdbObjectResultEntry resultEntry = (CmdbObjectResultEntry)iter.next();
      PatternElementNumber elementNumber = resultEntry.getElementNumber();
      CmdbObjects objects = resultEntry.getObjects();
      ReadOnlyIterator objectsIter = objects.getObjectsIterator();
      while (objectsIter.hasNext()) {
        CmdbObject object = (CmdbObject)objectsIter.next();
        ObjectStateHolder osh = cmdbObject2ObjectStateHolder(object);
        nodeResults.add(osh);
      }
      Integer nodeNumber = new Integer(elementNumber.getNumber());
      // Each element number gets its own vector, filled in the entry's iterator order.
      result.put(nodeNumber, nodeResults);
    }
    iter = resultMap.getLinkResultEntryIterator();
    while (iter.hasNext()) {
      ObjectStateHolderVector linkResults = new ObjectStateHolderVector();
      CmdbLinkResultEntry resultEntry = (CmdbLinkResultEntry)iter.next();
      PatternElementNumber elementNumber = resultEntry.getElementNumber();
      CmdbLinks links = resultEntry.getLinks();
      ReadOnlyIterator linksIter = links.getLinksIterator();
      while (linksIter.hasNext()) {
        CmdbLink link = (CmdbLink)linksIter.next();
        ObjectStateHolder osh = cmdbObject2ObjectStateHolder(link);
        linkResults.add(osh);
      }
      Integer linkNumber = new Integer(elementNumber.getNumber());
      result.put(linkNumber, linkResults);
    }
    return result;
  }

  /**
   * Same grouping as convertTqlResultToHash, applied to one pattern instance instead of a whole
   * result map.
   */
  public static Hashtable convertTqlInstanceToHash(PatternInstance instance)
    throws DortanorIllegalParameterException
  {
    Hashtable result = new Hashtable();
    ReadOnlyIterator iter = instance.getObjectResultEntryIterator();
    while (iter.hasNext()) {
      ObjectStateHolderVector nodeResults = new ObjectStateHolderVector();
      CmdbObjectResultEntry resultEntry = (CmdbObjectResultEntry)iter.next();
      PatternElementNumber elementNumber = resultEntry.getElementNumber();
      CmdbObjects objects = resultEntry.getObjects();
      ReadOnlyIterator objectsIter = objects.getObjectsIterator();
      while (objectsIter.hasNext()) {
        CmdbObject object = (CmdbObject)objectsIter.next();
        ObjectStateHolder osh = cmdbObject2ObjectStateHolder(object);
        nodeResults.add(osh);
      }
      Integer nodeNumber = new Integer(elementNumber.getNumber());
      result.put(nodeNumber, nodeResults);
    }
    iter = instance.getLinkResultEntryIterator();
    while (iter.hasNext()) {
      ObjectStateHolderVector linkResults = new ObjectStateHolderVector();
      CmdbLinkResultEntry resultEntry = (CmdbLinkResultEntry)iter.next();
      PatternElementNumber elementNumber = resultEntry.getElementNumber();
      CmdbLinks links = resultEntry.getLinks();
      ReadOnlyIterator linksIter = links.getLinksIterator();
      while (linksIter.hasNext()) {
        CmdbLink link = (CmdbLink)linksIter.next();
        ObjectStateHolder osh = cmdbObject2ObjectStateHolder(link);
        linkResults.add(osh);
      }
      Integer linkNumber = new Integer(elementNumber.getNumber());
      result.put(linkNumber, linkResults);
    }
    return result;
  }
  /**
   * Converts a link into a holder without the class-model work of cmdbObject2ObjectStateHolder.
   * The end attributes hold the raw end object IDs instead of stub holders. Every property,
   * including root_subsystem and root_containername, is copied as is, and encrypted attributes get
   * no special type. Any failure is logged and null is returned.
   */
  public static ObjectStateHolder cmdbLinkOnly2ObjectStateHolder(CmdbLink link) {
    try {
      int subSystem;
      CmdbProperty tempSubSystem = link.getProperty("root_subsystem");
      if ((tempSubSystem != null) && (!(tempSubSystem.isValueEmpty())))
        subSystem = ((Integer)tempSubSystem.getValue()).intValue();
      else {
        subSystem = 6;
      }
      // Subsystem defaults to 6 here as it does in cmdbObject2ObjectStateHolder.
      ObjectStateHolder objectStateHolder = new ObjectStateHolder(link.getType(), subSystem, link.getID());

      objectStateHolder.setAttribute(new AttributeStateHolder("link_end1", link.getEnd1()));
      objectStateHolder.setAttribute(new AttributeStateHolder("link_end2", link.getEnd2()));

      objectStateHolder.setCmdbLinkId(link.getID());
      ReadOnlyIterator iterator = link.getPropertiesIterator();
      while (iterator.hasNext()) {
        CmdbProperty p = (CmdbProperty)iterator.next();
        Object value = null;
        if (!(p.isValueEmpty())) {
          value = p.getValue();
        }
        // The type test uses the value read above, so an empty collection property stays null.
        if (value instanceof CmdbPropertyValues)
          value = convertCollection(p.getType(), (CmdbPropertyValues)value);
        objectStateHolder.setAttribute(new AttributeStateHolder(p.getKey(), value));
      }
      return objectStateHolder;
    }
    catch (Exception e) {
      cat.error("cmdbLinkOnly2ObjectStateHolder failed ", e);
    }return null;
  }

  /**
   * True when getCmdbPattern returns a pattern for the name; each check costs a full pattern
   * fetch.
   */
  public static boolean isPqlExist(String name)
  {
    Pattern pattern = getCmdbPattern(name);
    if (pattern != null) {
      return true;
    }
    return false;
  }
}
