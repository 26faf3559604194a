/*
 * Installs, updates and uninstalls package resources in a CMDB by routing each resource on its
 * subsystem name to a handler. Each handler decodes the resource bytes as UTF-8 XML and parses
 * them into a type definition, class, valid links, TQL pattern, enrichment definition or data
 * graph. It then wraps the parsed object in the matching CMDB operation. Every operation runs
 * through invokeOperation, which builds a CMDB context from the package context's customer ID and
 * sends the operation through an API object that is created on first use and kept in a field.
 * Class-model handlers then issue a separate commit; TQL, enrichment and data-model handlers do
 * not. The three dispatch methods wrap any exception in a PackageException, while the public
 * handlers called directly let unchecked exceptions propagate.
 */
package dortanor.server.packaging.cmdb.impl;

import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.packaging.PackageContext;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.framework.shared.packaging.Resource;
import dortanor.server.packaging.cmdb.PackageManager;

import com.mercury.topaz.cmdb.client.manage.api.CmdbApi;
import com.mercury.topaz.cmdb.client.manage.api.impl.CmdbApiFactory;
import com.mercury.topaz.cmdb.shared.base.CmdbException;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClassDefinition;
import com.mercury.topaz.cmdb.shared.classmodel.diff.tool.validator.ClassModelDiffInitiator;
import com.mercury.topaz.cmdb.shared.classmodel.operation.command.impl.ClassModelCommandCommitUpdates;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.cmdbclass.ClassModelUpdateCreateCmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.cmdbclass.ClassModelUpdateRemoveCmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.cmdbclass.ClassModelUpdateUpdateCmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.typedef.ClassModelUpdateAddTypeDefinition;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.typedef.ClassModelUpdateRemoveTypeDefinition;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.typedef.ClassModelUpdateUpdateTypeDefinition;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.validlink.ClassModelUpdateAddValidLinks;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.validlink.ClassModelUpdateRemoveValidLinks;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;
import com.mercury.topaz.cmdb.shared.classmodel.util.xml.XmlParser;
import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLinks;
import com.mercury.topaz.cmdb.shared.enrichment.admin.definition.EnrichmentDefinition;
import com.mercury.topaz.cmdb.shared.enrichment.admin.definition.id.CmdbEnrichmentID;
import com.mercury.topaz.cmdb.shared.enrichment.admin.memento.EnrichmentDefinitionMemento;
import com.mercury.topaz.cmdb.shared.enrichment.admin.memento.impl.EnrichmentDefinitionMementoFactory;
import com.mercury.topaz.cmdb.shared.enrichment.admin.operation.update.impl.EnrichmentUpdateAddEnrichmentDefinition;
import com.mercury.topaz.cmdb.shared.enrichment.admin.operation.update.impl.EnrichmentUpdateRemoveEnrichmentDefinition;
import com.mercury.topaz.cmdb.shared.enrichment.admin.operation.update.impl.EnrichmentUpdateUpdateEnrichmentDefinition;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.CmdbResponse;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbResponseException;
import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.graph.add.ModelUpdateAddOrIgnoreGraph;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.graph.add.ModelUpdateAddOrIgnoreGraphGenerateIds;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.memento.PatternMemento;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternCreate;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternRemove;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternUpdate;

import java.io.UnsupportedEncodingException;

/**
 * Serves as both the package manager and the package deployer, so one instance takes resource
 * callbacks and also exposes the per-subsystem handlers publicly.
 */
class PackageManagerImpl implements PackageManager, PackageDeployer {
	/**
	 * Cached API, null until getApi first needs it; only getApi and the accessors at the end touch
	 * it, and commit does not use it.
	 */
	private CmdbApi _cmdbapi;


	/**
	 * Subsystem keys compared with equalsIgnoreCase, so "TQL" and "tql" select the same handler;
	 * the key set differs per action, as the dispatch methods show.
	 */
	private static final String CLASS_MODEL_TYPEDEF_SUBSYSTEM = "typedef";
	private static final String CLASS_MODEL_CLASS_SUBSYSTEM = "class";
	/**
	 * Routes to the same class handlers as "class", but with the USER diff initiator instead of
	 * FACTORY.
	 */
	private static final String USER_CLASS_MODEL_CLASS_SUBSYSTEM = "userclass";
	private static final String CLASS_MODEL_VALID_LINKS_SUBSYSTEM = "validlinks";
	private static final String TQL_SUBSYSTEM = "tql";
	private static final String ENRICHMENT_SUBSYSTEM = "enrichment";
	/**
	 * The two data-model keys are accepted only by installResource; update and uninstall reject
	 * them as unsupported.
	 */
	private static final String DATA_MODEL_SUBSYSTEM = "datamodel";
	private static final String DATA_MODEL_GENERATE_IDS_SUBSYSTEM = "datamodelgenerateids";


	public PackageManagerImpl() {
	}

	/**
	 * Shared send step for every handler: a fresh context is built per call from the package
	 * context, and the response is returned unchanged without being inspected for errors here.
	 */
	protected CmdbResponse invokeOperation(CmdbOperation operation, PackageContext packageContext) {
		// The package context must already have passed packageContextValidityCheck, or
		// getCustormerId may return null and the chained getID call would throw a
		// NullPointerException.
		CmdbContext cmdbContext = getCmdbContext(packageContext);
		CmdbResponse response = getApi().executeCMDBOperation(operation, cmdbContext);
		return response;
	}

	private CmdbContext getCmdbContext(PackageContext packageContext) {
		CmdbCustomerID cmdbCustomerID = CmdbCustomerID.Factory.createCMDBCustomerID(packageContext.getCustormerId()
																								   .getID());
		// The numeric and string arguments are fixed for every call, so all operations for one
		// customer share an identical context shape.
		CmdbContext cmdbContext = CmdbContextFactory.createCmdbContext(cmdbCustomerID, -1, "CMDB");
		return cmdbContext;
	}

	/**
	 * Lazily creates the API on the first call and reuses the stored instance afterwards; a
	 * creation failure becomes a CmdbResponseException carrying the cause and its message.
	 */
	private CmdbApi getApi() throws
	CmdbResponseException {
	// Only a null field triggers creation, so once set the same API object serves all later
	// operations of this instance.
	if (getCmdbApi() == null) {
		try {
			setCmdbApi(CmdbApiFactory.createCMDBAPI());
		}
		catch (CmdbException ex) {
			throw new CmdbResponseException(
											 "Can't createCalculationState local API to CMDB server due to an exception: " +
											 ex.getMessage(),
											 ex, "");
		}
	}
	return getCmdbApi();
}

	/**
	 * Rejects a null resource or a null subsystem name up front, so the dispatch chain can call
	 * equalsIgnoreCase on the name without a null check.
	 */
	private void resourceValidityCheck(Resource resource) {
	if (resource == null) {
		throw new IllegalArgumentException("resource can't be null");
	}
	String subsystem = resource.getSubSystemName();
	if (subsystem == null) {
		throw new IllegalArgumentException("subsystem can't be null");
	}
}


	/**
	 * Ensures both the context and its customer ID exist before getCmdbContext dereferences them;
	 * each public handler calls it before doing any parsing.
	 */
	private void packageContextValidityCheck(PackageContext packageContext) throws
	IllegalArgumentException {
	if (packageContext == null) {
		throw new IllegalArgumentException("packageContext can't be null");
	}
	MamCustomerID mamCustomerID = packageContext.getCustormerId();
	if (mamCustomerID == null) {
		throw new IllegalArgumentException("mamCustomerID can't be null");
	}
}

	/**
	 * Checks the resource, then tries each subsystem key in turn and calls the first matching
	 * create handler; an unknown key raises IllegalArgumentException, which is then wrapped like
	 * every other failure.
	 */
	public void installResource(Resource resource, PackageContext packageContext) throws
	PackageException {
	try {
		// The package context is not checked here; each handler runs packageContextValidityCheck
		// itself before sending anything.
		resourceValidityCheck(resource);
		String subsystem = resource.getSubSystemName();
		// A null data array is not caught at this point; the chosen handler rejects it with "data
		// can't be null", and that error also ends up inside a PackageException.
		byte[] data = resource.getData();

		if (subsystem.equalsIgnoreCase(CLASS_MODEL_TYPEDEF_SUBSYSTEM)) {
			classModelCreateTypeDef(data, packageContext);
		}
		else if (subsystem.equalsIgnoreCase(CLASS_MODEL_CLASS_SUBSYSTEM)) {
			// "class" sends the FACTORY initiator and "userclass" sends USER; otherwise both take
			// the same create path.
			classModelCreateClass(data, packageContext, ClassModelDiffInitiator.FACTORY);
		}
		else if (subsystem.equalsIgnoreCase(USER_CLASS_MODEL_CLASS_SUBSYSTEM)) {
			classModelCreateClass(data, packageContext, ClassModelDiffInitiator.USER);
		}
		else if (subsystem.equalsIgnoreCase(CLASS_MODEL_VALID_LINKS_SUBSYSTEM)) {
			classModelCreateValidLinks(data, packageContext);
		}
		else if (subsystem.equalsIgnoreCase(TQL_SUBSYSTEM)) {
			tqlCreatePattern(data, packageContext);
		}
		else if (subsystem.equalsIgnoreCase(ENRICHMENT_SUBSYSTEM)) {
			enrichmenetCreateEnrichmentDefinition(data, packageContext);
		}
		else if (subsystem.equalsIgnoreCase(DATA_MODEL_SUBSYSTEM)) {
			modelAddGraph(data, packageContext);
		}
		else if (subsystem.equalsIgnoreCase(DATA_MODEL_GENERATE_IDS_SUBSYSTEM)) {
			modelAddGraphGenerateIds(data, packageContext);
		}
		else {
			throw new IllegalArgumentException("unsuported install for subsystem: " + subsystem);
		}

	}

	catch (Exception e) {
		throw new PackageException(e);
	}
}


	/**
	 * Offers fewer subsystems than install: typedef, class, userclass, tql and enrichment only, so
	 * a "validlinks", "datamodel" or "datamodelgenerateids" resource fails with an
	 * unsupported-update error.
	 */
	public void updateResource(Resource resource, PackageContext packageContext) throws
	PackageException {
	try {
		resourceValidityCheck(resource);
		String subsystem = resource.getSubSystemName();
		// A null packageContext makes this line throw a NullPointerException, which the catch
		// below wraps like the explicit IllegalArgumentException for a missing customer ID.
		MamCustomerID mamCustomerID = packageContext.getCustormerId();
		if (mamCustomerID == null) {
			throw new IllegalArgumentException("mamCustomerID can't be null");
		}
		byte[] data = resource.getData();

		if (subsystem.equalsIgnoreCase(CLASS_MODEL_TYPEDEF_SUBSYSTEM)) {
			classModelUpdateTypeDef(data, packageContext);
		}
		else if (subsystem.equalsIgnoreCase(CLASS_MODEL_CLASS_SUBSYSTEM)) {
			classModelUpdateClass(data, packageContext, ClassModelDiffInitiator.FACTORY);
		}
		else if (subsystem.equalsIgnoreCase(USER_CLASS_MODEL_CLASS_SUBSYSTEM)) {
			classModelUpdateClass(data, packageContext, ClassModelDiffInitiator.USER);
		}

		else if (subsystem.equalsIgnoreCase(TQL_SUBSYSTEM)) {
			tqlUpdatePattern(data, packageContext);
		}
		else if (subsystem.equalsIgnoreCase(ENRICHMENT_SUBSYSTEM)) {
			enrichmenetUpdateEnrichmentDefinition(data, packageContext);
		}
		else {
			throw new IllegalArgumentException("unsuported update for subsystem: " + subsystem);
		}

	}

	catch (Exception e) {
		throw new PackageException(e);
	}
}

	/**
	 * Mirrors install but without the two data-model keys. Each remove handler parses the full
	 * definition and then, for typedefs, classes, TQL patterns and enrichments, sends only its
	 * name or ID.
	 */
	public void uninstallResource(Resource resource, PackageContext packageContext) throws
	PackageException {
	try {
		resourceValidityCheck(resource);
		String subsystem = resource.getSubSystemName();
		byte[] data = resource.getData();

		if (subsystem.equalsIgnoreCase(CLASS_MODEL_TYPEDEF_SUBSYSTEM)) {
			classModelRemoveTypedef(data, packageContext);
		}
		else if (subsystem.equalsIgnoreCase(CLASS_MODEL_CLASS_SUBSYSTEM)) {
			classModelRemoveClass(data, packageContext, ClassModelDiffInitiator.FACTORY);
		}
		else if (subsystem.equalsIgnoreCase(USER_CLASS_MODEL_CLASS_SUBSYSTEM)) {
			classModelRemoveClass(data, packageContext, ClassModelDiffInitiator.USER);
		}
		else if (subsystem.equalsIgnoreCase(CLASS_MODEL_VALID_LINKS_SUBSYSTEM)) {
			classModelRemoveValidLinks(data, packageContext);
		}
		else if (subsystem.equalsIgnoreCase(TQL_SUBSYSTEM)) {
			tqlRemovePattern(data, packageContext);
		}
		else if (subsystem.equalsIgnoreCase(ENRICHMENT_SUBSYSTEM)) {
			enrichmenetRemoveEnrichmentDefinition(data, packageContext);
		}
		else {
			throw new IllegalArgumentException("unsuported uninstall for subsystem: " + subsystem);
		}
	}

	catch (Exception e) {
		throw new PackageException(e);
	}
}

/**
 * Runs a commit-updates command for the same customer context. It gets its API directly from the
 * factory rather than through getApi, so it neither uses nor fills the cached field, and no
 * CmdbResponseException wrapping applies to a failure here.
 */
protected void commit(PackageContext packageContext) {
	CmdbApi cmdbApi = CmdbApiFactory.createCMDBAPI();
	ClassModelCommandCommitUpdates commitUpdates = new ClassModelCommandCommitUpdates();
	CmdbContext cmdbContext = getCmdbContext(packageContext);
	cmdbApi.executeCMDBOperation(commitUpdates, cmdbContext);
}

	/**
	 * Parses the XML into a type definition, sends an add operation, then commits. The response
	 * returned is that of the add operation; the commit result is discarded.
	 */
	public CmdbResponse classModelCreateTypeDef(byte[] byteArray, PackageContext packageContext) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = getStringFromBytes(byteArray);
	CmdbTypeDef typeDef = XmlParser.parseTypeDef(graphXmlString);
	ClassModelUpdateAddTypeDefinition classModelUpdateAddTypeDefinition =
		new ClassModelUpdateAddTypeDefinition(typeDef);
	CmdbResponse response = invokeOperation(classModelUpdateAddTypeDefinition, packageContext);

	// Commit runs only after the add call has returned; if invokeOperation throws, nothing is
	// committed for this resource.
	commit(packageContext);
	return response;
}

	public CmdbResponse classModelUpdateTypeDef(byte[] byteArray, PackageContext packageContext) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = getStringFromBytes(byteArray);
	CmdbTypeDef typeDef = XmlParser.parseTypeDef(graphXmlString);
	ClassModelUpdateUpdateTypeDefinition classModelUpdateUpdateTypeDefinition =
		new ClassModelUpdateUpdateTypeDefinition(typeDef);
	CmdbResponse response = invokeOperation(classModelUpdateUpdateTypeDefinition, packageContext);

	commit(packageContext);
	return response;
}

	/**
	 * The whole resource must still parse as a valid type definition even though only its name is
	 * used to identify what to remove.
	 */
	public CmdbResponse classModelRemoveTypedef(byte[] byteArray, PackageContext packageContext) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = getStringFromBytes(byteArray);
	CmdbTypeDef typeDef = XmlParser.parseTypeDef(graphXmlString);
	String qualifiedName = typeDef.getName();
	ClassModelUpdateRemoveTypeDefinition classModelUpdateRemoveTypeDefinition =
		new ClassModelUpdateRemoveTypeDefinition(qualifiedName);
	CmdbResponse response = invokeOperation(classModelUpdateRemoveTypeDefinition, packageContext);

	commit(packageContext);
	return response;
}

	/**
	 * The initiator chosen by the dispatcher (FACTORY or USER) is passed through unchanged into
	 * the create-class operation, which is then committed.
	 */
	public CmdbResponse classModelCreateClass(byte[] byteArray, PackageContext packageContext,
				ClassModelDiffInitiator classModelDiffInitiator) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = getStringFromBytes(byteArray);
	CmdbClassDefinition cmdbClassDefinition = XmlParser.parseClass(graphXmlString);
	ClassModelUpdateCreateCmdbClass classModelUpdateCreateCmdbClass =
		new ClassModelUpdateCreateCmdbClass(classModelDiffInitiator, cmdbClassDefinition);
	CmdbResponse response = invokeOperation(classModelUpdateCreateCmdbClass, packageContext);

	commit(packageContext);
	return response;
}

	/**
	 * Decodes the bytes as UTF-8; every Java platform is required to support UTF-8, so the catch
	 * branch is not reached in practice, and malformed byte sequences are replaced rather than
	 * rejected by this String constructor.
	 */
	private String getStringFromBytes(byte[] byteArray) throws
	IllegalArgumentException {
	String str = null;
	try {
		str = new String(byteArray, "UTF-8");

	}
	catch (UnsupportedEncodingException e) {
		throw new IllegalArgumentException("File encoding has to be UTF-8");
	}
	return str;
}

	/**
	 * Same parse-send-commit sequence as class creation, but it sends an update operation built
	 * from the full parsed class definition.
	 */
	public CmdbResponse classModelUpdateClass(byte[] byteArray, PackageContext packageContext,
				ClassModelDiffInitiator classModelDiffInitiator) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = getStringFromBytes(byteArray);
	CmdbClassDefinition cmdbClassDefinition = XmlParser.parseClass(graphXmlString);
	ClassModelUpdateUpdateCmdbClass classModelUpdateUpdateCmdbClass =
		new ClassModelUpdateUpdateCmdbClass(classModelDiffInitiator, cmdbClassDefinition);
	CmdbResponse response = invokeOperation(classModelUpdateUpdateCmdbClass, packageContext);

	commit(packageContext);
	return response;
}


	/**
	 * Only the parsed class name and the initiator go into the remove operation; the rest of the
	 * parsed definition is not used.
	 */
	public CmdbResponse classModelRemoveClass(byte[] byteArray, PackageContext packageContext,
				ClassModelDiffInitiator classModelDiffInitiator) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = getStringFromBytes(byteArray);
	CmdbClassDefinition cmdbClassDefinition = XmlParser.parseClass(graphXmlString);
	String qualifiedName = cmdbClassDefinition.getName();
	ClassModelUpdateRemoveCmdbClass classModelUpdateRemoveCmdbClass =
		new ClassModelUpdateRemoveCmdbClass(classModelDiffInitiator, qualifiedName);
	CmdbResponse response = invokeOperation(classModelUpdateRemoveCmdbClass, packageContext);

	commit(packageContext);
	return response;
}

	/**
	 * Parses a valid-links set and adds it, followed by a commit; it is reached only from
	 * installResource, while removal goes through classModelRemoveValidLinks.
	 */
	public CmdbResponse classModelCreateValidLinks(byte[] byteArray, PackageContext packageContext) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = null;

	graphXmlString = getStringFromBytes(byteArray);

	CmdbValidLinks cmdbValidLinks = XmlParser.parseValidLinks(graphXmlString);
	ClassModelUpdateAddValidLinks classModelUpdateAddValidLinks =
		new ClassModelUpdateAddValidLinks(cmdbValidLinks);
	CmdbResponse response = invokeOperation(classModelUpdateAddValidLinks, packageContext);

	commit(packageContext);
	return response;
}

	/**
	 * Sends the whole parsed valid-links set to the remove operation rather than a name, unlike
	 * the typedef and class removals.
	 */
	public CmdbResponse classModelRemoveValidLinks(byte[] byteArray, PackageContext packageContext) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = getStringFromBytes(byteArray);
	CmdbValidLinks cmdbValidLinks = XmlParser.parseValidLinks(graphXmlString);
	ClassModelUpdateRemoveValidLinks classModelUpdateRemoveValidLinks =
		new ClassModelUpdateRemoveValidLinks(cmdbValidLinks);
	CmdbResponse response = invokeOperation(classModelUpdateRemoveValidLinks, packageContext);

	commit(packageContext);
	return response;
}

	/**
	 * Builds a generic graph from the XML, turns it into a Pattern through a memento, and sends a
	 * create operation; no commit follows, unlike the class-model handlers.
	 */
	public CmdbResponse tqlCreatePattern(byte[] byteArray, PackageContext packageContext) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = getStringFromBytes(byteArray);

	CmdbGraph cmdbGraph = CmdbGraph.Utils.fromXML(graphXmlString);
	PatternMemento patternMemento = new PatternMemento();
	// The memento result is cast to Pattern; if it yields another type, a ClassCastException is
	// thrown, which reaches the caller wrapped only when called through a dispatch method.
	Pattern pattern = (Pattern) patternMemento.fromCmdbGraph(cmdbGraph.getGraphIterator());
	TqlUpdatePatternCreate tqlUpdatePatternCreate = new TqlUpdatePatternCreate(pattern);
	CmdbResponse response = invokeOperation(tqlUpdatePatternCreate, packageContext);

	return response;
}

	/**
	 * Same graph-to-pattern conversion as creation, then an update operation is sent, with no
	 * commit.
	 */
	public CmdbResponse tqlUpdatePattern(byte[] byteArray, PackageContext packageContext) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = getStringFromBytes(byteArray);
	CmdbGraph cmdbGraph = CmdbGraph.Utils.fromXML(graphXmlString);
	PatternMemento patternMemento = new PatternMemento();
	Pattern pattern = (Pattern) patternMemento.fromCmdbGraph(cmdbGraph.getGraphIterator());
	TqlUpdatePatternUpdate tqlUpdatePatternUpdate = new TqlUpdatePatternUpdate(pattern);
	CmdbResponse response = invokeOperation(tqlUpdatePatternUpdate, packageContext);

	return response;
}

	public CmdbResponse tqlRemovePattern(byte[] byteArray, PackageContext packageContext) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = getStringFromBytes(byteArray);
	CmdbGraph cmdbGraph = CmdbGraph.Utils.fromXML(graphXmlString);
	PatternMemento patternMemento = new PatternMemento();
	Pattern pattern = (Pattern) patternMemento.fromCmdbGraph(cmdbGraph.getGraphIterator());
	// Removal is keyed only by the pattern ID read from the parsed pattern, so the XML must
	// produce a pattern whose ID matches the stored one.
	CmdbPatternID cmdbPatternID = pattern.getID();
	TqlUpdatePatternRemove tqlUpdatePatternRemove = new TqlUpdatePatternRemove(cmdbPatternID);
	CmdbResponse response = invokeOperation(tqlUpdatePatternRemove, packageContext);

	return response;
}

	/**
	 * Converts the XML graph into an enrichment definition via a memento from the factory and
	 * sends an add operation; like the TQL handlers, it issues no commit.
	 */
	public CmdbResponse enrichmenetCreateEnrichmentDefinition(byte[] byteArray,
				PackageContext packageContext) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = getStringFromBytes(byteArray);

	CmdbGraph cmdbGraph = CmdbGraph.Utils.fromXML(graphXmlString);
	EnrichmentDefinitionMemento enrichmentDefinitionMemento = EnrichmentDefinitionMementoFactory.create();
	EnrichmentDefinition enrichmentDefinition =
		(EnrichmentDefinition) enrichmentDefinitionMemento.fromCmdbGraph(cmdbGraph.getGraphIterator());
	EnrichmentUpdateAddEnrichmentDefinition enrichmentUpdateAddEnrichmentDefinition =
		new EnrichmentUpdateAddEnrichmentDefinition(enrichmentDefinition);
	CmdbResponse response =
		invokeOperation(enrichmentUpdateAddEnrichmentDefinition, packageContext);

	return response;
}

	/**
	 * Identical conversion to creation, followed by an update operation carrying the full
	 * definition.
	 */
	public CmdbResponse enrichmenetUpdateEnrichmentDefinition(byte[] byteArray,
				PackageContext packageContext) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = getStringFromBytes(byteArray);

	CmdbGraph cmdbGraph = CmdbGraph.Utils.fromXML(graphXmlString);
	EnrichmentDefinitionMemento enrichmentDefinitionMemento = EnrichmentDefinitionMementoFactory.create();
	EnrichmentDefinition enrichmentDefinition =
		(EnrichmentDefinition) enrichmentDefinitionMemento.fromCmdbGraph(cmdbGraph.getGraphIterator());
	EnrichmentUpdateUpdateEnrichmentDefinition enrichmentUpdateUpdateEnrichmentDefinition =
		new EnrichmentUpdateUpdateEnrichmentDefinition(enrichmentDefinition);
	CmdbResponse response =
		invokeOperation(enrichmentUpdateUpdateEnrichmentDefinition, packageContext);

	return response;
}

	public CmdbResponse enrichmenetRemoveEnrichmentDefinition(byte[] byteArray,
				PackageContext packageContext) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = getStringFromBytes(byteArray);

	CmdbGraph cmdbGraph = CmdbGraph.Utils.fromXML(graphXmlString);
	EnrichmentDefinitionMemento enrichmentDefinitionMemento = EnrichmentDefinitionMementoFactory.create();
	EnrichmentDefinition enrichmentDefinition =
		(EnrichmentDefinition) enrichmentDefinitionMemento.fromCmdbGraph(cmdbGraph.getGraphIterator());
	// Only the enrichment ID from the parsed definition identifies what to remove.
	CmdbEnrichmentID cmdbEnrichmentId = enrichmentDefinition.getEnrichmentId();
	EnrichmentUpdateRemoveEnrichmentDefinition enrichmentUpdateRemoveEnrichmentDefinition =
		new EnrichmentUpdateRemoveEnrichmentDefinition(cmdbEnrichmentId);
	CmdbResponse response =
		invokeOperation(enrichmentUpdateRemoveEnrichmentDefinition, packageContext);

	return response;
}

	/**
	 * Wraps the parsed graph in an add-or-ignore operation and sends it directly, without a
	 * memento conversion or a commit; only installResource reaches this handler.
	 */
	public CmdbResponse modelAddGraph(byte[] byteArray, PackageContext packageContext) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = getStringFromBytes(byteArray);

	CmdbGraph cmdbGraph = CmdbGraph.Utils.fromXML(graphXmlString);
	ModelUpdateAddOrIgnoreGraph modelUpdateAddGraph = new ModelUpdateAddOrIgnoreGraph(cmdbGraph);
	CmdbResponse response = invokeOperation(modelUpdateAddGraph, packageContext);
	return response;
}

	/**
	 * Differs from modelAddGraph only in using the generate-ids variant of the add-or-ignore
	 * operation; it is reached only from installResource for "datamodelgenerateids".
	 */
	public CmdbResponse modelAddGraphGenerateIds(byte[] byteArray, PackageContext packageContext) {
	if (byteArray == null) {
		throw new IllegalArgumentException("data can't be null");
	}
	packageContextValidityCheck(packageContext);
	String graphXmlString = getStringFromBytes(byteArray);

	CmdbGraph cmdbGraph = CmdbGraph.Utils.fromXML(graphXmlString);
	ModelUpdateAddOrIgnoreGraphGenerateIds modelUpdateAddGraph = new ModelUpdateAddOrIgnoreGraphGenerateIds(cmdbGraph);
	CmdbResponse response = invokeOperation(modelUpdateAddGraph, packageContext);
	return response;
}

/**
 * Plain getter; getApi uses it to test for the lazily created API and to return it.
 */
private CmdbApi getCmdbApi() {
	return _cmdbapi;
}

/**
 * Only getApi calls this setter, once creation succeeds; the field is not reset anywhere in the
 * class.
 */
private void setCmdbApi(CmdbApi cmdbapi) {
	_cmdbapi = cmdbapi;
}

}
