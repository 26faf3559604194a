/*
 * Holds one map view's definition: scalar settings such as names, owner, filters and flags, plus
 * general rules, TQL node rules and per-node information kept under Integer keys, a GUI state rule
 * and a default layer layout. It converts to and from two forms. toCmdbGraph builds a "mapview"
 * root object with one "container_f" link to each child subgraph, and the CmdbGraphIterator
 * constructor reads that shape back by dispatching on each child's type. For XML, toXmlString and
 * parseFromXmlString drive the JiBX marshal and unmarshal methods, which write and read elements
 * in one fixed order. The private list-iterator and add-to-list helpers flatten the two Hashtables
 * into entry objects for XML and rebuild them.
 */
package dortanor.common.system.types.mapsymbols.viewDefinitionData;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.mapsymbols.GuiStateRule;
import dortanor.common.system.types.mapsymbols.SymbolAlertDefinition;
import dortanor.common.system.types.mapsymbols.layout.LayerLayout;
import dortanor.common.system.types.vectors.EventBasicRuleVector;
import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleTypes;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.graph.ModifiableCMDBGraph;
import com.mercury.topaz.cmdb.shared.model.graph.impl.CmdbGraphFactory;
import com.mercury.topaz.cmdb.shared.model.graph.iterator.CmdbGraphIterator;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyValuesFactory;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbPropertyValues;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbStringPropertyValues;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;
import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 *
 * ViewDefinitionData contains data describing a view. 
 *  
 *
 */
public class  ViewDefinitionData implements Serializable ,Cloneable, IUnmarshallable, IMarshallable
{
  /**
   * Set only by setViewId and by the graph constructor, from the root object's ID. Neither
   * toCmdbGraph nor the XML marshalling writes it, so a view parsed from XML has a null id until
   * one is set.
   */
  CmdbObjectID			viewId;
  private String		viewName;
  private String 		tqlName;
  private String		description;
  private String 		owner;
  /**
   * Two accessor pairs read and write this same field: getEventFilter/setEventFilter and
   * getViewEventFilter/setViewEventFilter.
   */
  private String      viewEventFilter;
  private String    	supportLevel;
  private String		serviceName;  
  private String		iconName;
  /**
   * Stored as the "mapview_organizationname" graph property and as the "organizatinName" XML
   * element.
   */
  private String		organizatinName;
  private String 		integrationVendor;
  /**
   * Defaults to true. XML marshalling writes this flag only when it is false, and unmarshalling
   * treats a missing element as true.
   */
  private boolean		isActive=true;
  private boolean		isPersistent;
  private boolean		isMergeLayer;
  private boolean		showViewsEvent;
  private boolean		rawObjAdded;
  private boolean		rawObjRemoved;
  /**
   * Ordered list of ViewGenericRule objects; every reader casts each element to that type.
   */
  private Vector		generalRules;
  /**
   * Maps Integer to ViewTqlNodeRule. The graph constructor keys each rule by its getPqlLinkGroup()
   * value, while addTqlNodeRule and clone use the key they are given.
   */
  private Hashtable		tqlNodeRules;
  private GuiStateRule guiStateRule;
  /**
   * Maps Integer to ViewNodeInfo, keyed by the info's node number when it is read from a graph.
   */
  private Hashtable     tqlNodeInformation;
  /**
   * Optional in toCmdbGraph, which skips it when null. It is not part of the XML form.
   */
  private LayerLayout 	defaultLayerProperties;
  private SymbolAlertDefinition		symbolAlertDefinition;
  private EventBasicRuleVector		eventAlert;

  /**
   * Shared by all instances; used only for debug-level messages when XML conversion fails.
   */
  static Category cat = Category.getInstance("dortanor.server.mapserver");	

  /**
   * Builds a string-typed property with no value, so an optional field that is null still appears
   * on the root object. The graph constructor calls isValueEmpty on those properties without
   * checking them for null first.
   */
  private CmdbProperty createEmptyPropertyString(String propName){
  	
  	return CmdbPropertyFactory.createEmptyProperty(propName,CmdbSimpleTypes.CmdbString);
  	
  }
  
  /**
   * Writes every scalar field as a property of a new "mapview" object, then adds child subgraphs
   * in a fixed order: GUI state rule, node information, general rules, node rules and the layout.
   * Each subgraph is joined to the root by a "container_f" link that points at the subgraph's
   * root.
   */
  public CmdbGraph toCmdbGraph(CmdbClassModel schema){
  	
  	ModifiableCMDBGraph cmdbGraph = CmdbGraphFactory.createModifiableCMDBGraph();
	CmdbProperties properties = CmdbPropertyFactory.createProperties();

	// Unlike the optional strings below, name, TQL name and owner are passed on without a null
	// check.
	CmdbProperty tmpProperty = CmdbPropertyFactory.createProperty("mapview_name",getViewName());
	properties.add(tmpProperty);
 
	tmpProperty = CmdbPropertyFactory.createProperty("mapview_pqlID", getTqlName());
	properties.add(tmpProperty);
 
	
	// A null description becomes an empty property, so the property always exists for the graph
	// constructor to read.
	tmpProperty = getDescription()!= null ? 
			CmdbPropertyFactory.createProperty("mapview_description", getDescription()) :
			createEmptyPropertyString("mapview_description");
	properties.add(tmpProperty);
	
	tmpProperty = CmdbPropertyFactory.createProperty("mapview_owner",getOwner());
	properties.add(tmpProperty);
	 
	tmpProperty = getEventFilter() != null ? 
			CmdbPropertyFactory.createProperty("mapview_eventfilter",
									  getEventFilter()) : createEmptyPropertyString("mapview_eventfilter");
	properties.add(tmpProperty);
	
	tmpProperty = getSupportLevel()!= null ? 
			CmdbPropertyFactory.createProperty("mapview_supportlevel", getSupportLevel()) : 
				  createEmptyPropertyString("mapview_supportlevel");	
	properties.add(tmpProperty);
	
	tmpProperty = getServiceName()!= null ? 
			CmdbPropertyFactory.createProperty("mapview_servicename", getServiceName()) : 
					createEmptyPropertyString("mapview_servicename");   
	properties.add(tmpProperty);
 
	tmpProperty = getOrganizatinName()!= null ? 
			CmdbPropertyFactory.createProperty("mapview_organizationname", getOrganizatinName()) : 
					createEmptyPropertyString("mapview_organizationname");
	properties.add(tmpProperty);
	
	tmpProperty = getIntegrationVendor()!= null ? 
			CmdbPropertyFactory.createProperty("mapview_integrationVendor", getIntegrationVendor()) : 
				createEmptyPropertyString("mapview_integrationVendor"); 	
	properties.add(tmpProperty);
	
	// The six flags are boxed as Boolean and always written. The graph constructor casts their
	// values back to Boolean.
	tmpProperty = CmdbPropertyFactory.createProperty("mapview_active",Boolean.valueOf(isActive()));
	properties.add(tmpProperty);
	    	
	tmpProperty = CmdbPropertyFactory.createProperty("mapview_persistent",Boolean.valueOf(isPersistent()));
	properties.add(tmpProperty);
	
	tmpProperty = CmdbPropertyFactory.createProperty("mapview_mergelayers",Boolean.valueOf(isMergeLayer()));
	properties.add(tmpProperty);
	
	tmpProperty = CmdbPropertyFactory.createProperty("mapview_getevents",Boolean.valueOf(isShowViewsEvent()));
	properties.add(tmpProperty);
	
	tmpProperty = CmdbPropertyFactory.createProperty("mapview_sendRawAdd",Boolean.valueOf(isRawObjAdded()));
	properties.add(tmpProperty);
	
	tmpProperty = CmdbPropertyFactory.createProperty("mapview_sendRawDelete",Boolean.valueOf(isRawObjRemoved()));
	properties.add(tmpProperty);
	
  	// One factory, built from the supplied schema, creates the root object and every container
  	// link below.
  	DataFactory dataFactory = DataFactoryCreator.create(schema);
  	
  	
  	CmdbObject definitionData = dataFactory.createObject("mapview", properties);
  	
  	cmdbGraph.addObject(definitionData);
	
  	// getGuiStateRule() must not be null here. init and clone both set one, but setGuiStateRule
  	// can replace it.
  	CmdbGraph guiruleGraph =getGuiStateRule().toCmdbGraph(schema);
  	cmdbGraph.addGraph(guiruleGraph);
  	cmdbGraph.addLink(dataFactory.createLink("container_f",definitionData.getID(),guiruleGraph.getRoot().getID()));
  	
  	// Map keys are not written. When the graph is read back, each info is keyed by its own
  	// getPqlNodeNumber(), and Hashtable value order is not defined.
  	Iterator iterator = getTqlNodeInformation().values().iterator(); 
  	      
  	while(iterator.hasNext()){
  		
  		ViewNodeInfo info = (ViewNodeInfo) iterator.next();
		CmdbGraph      infoGraph = info.toCmdbGraph(schema);
	    cmdbGraph.addGraph(infoGraph);
	    cmdbGraph.addLink(dataFactory.createLink("container_f",definitionData.getID(),infoGraph.getRoot().getID()));
	    
  	}
  	
  	Vector grules = getGeneralRules();
  	
  	Iterator gRulesIterator = grules.iterator();
  	
  	while(gRulesIterator.hasNext()){
  		
  		ViewGenericRule rule = (ViewGenericRule) gRulesIterator.next();
  		CmdbGraph       ruleGraph = rule.toCmdbGraph(schema);
  		cmdbGraph.addGraph(ruleGraph);
	    cmdbGraph.addLink(dataFactory.createLink("container_f",definitionData.getID(),ruleGraph.getRoot().getID()));
  		   		
  	}
  	
  	// Only the rules are written. After a graph round trip each rule is keyed by its
  	// getPqlLinkGroup() value, whatever key addTqlNodeRule gave it.
  	Enumeration enumeration = getTqlNodeRules().elements();
  	       
 	while(enumeration.hasMoreElements()){
  		
  		ViewTqlNodeRule rule = (ViewTqlNodeRule) enumeration.nextElement();
  		CmdbGraph     ruleGraph = rule.toCmdbGraph(schema);
  		cmdbGraph.addGraph(ruleGraph);
	    cmdbGraph.addLink(dataFactory.createLink("container_f",definitionData.getID(),ruleGraph.getRoot().getID()));
  	}
 	
 	// The layout is optional, unlike the GUI rule above. A null layout adds no subgraph and no
 	// link.
 	if(defaultLayerProperties != null){
 		
	 	CmdbGraph  layoutGraph =getDefaultLayerProperties().toCmdbGraph(schema);
	  	cmdbGraph.addGraph(layoutGraph);
	  	cmdbGraph.addLink(dataFactory.createLink("container_f",definitionData.getID(),layoutGraph.getRoot().getID()));
  	}
 	return cmdbGraph;
  }
  
  /**
   * Leaves the names null and every collection empty. The JiBX factory method uses this
   * constructor before it unmarshals content.
   */
  public ViewDefinitionData()
  {
	init();  	
  }
  
  /**
   * Sets viewName, tqlName and owner + defaults
   */
  public ViewDefinitionData(String viewName,String tqlName,String owner){
   	  // These assignments can come before init() because init() does not touch the string fields.
   	  this.viewName = viewName;
	  this.tqlName = tqlName;
	  this.owner = owner;
	  
	  init();
  }
  
  /**
   * Sets the defaults that every constructor relies on: active is true, the rule collections and
   * node map are empty, and there is a default GUI rule, layout, alert definition and event
   * vector. The graph constructor calls it first so that children are added to fresh collections.
   */
  private void init(){
	isActive = true;
	generalRules = new Vector();
	tqlNodeRules = new Hashtable();
	guiStateRule = new GuiStateRule(false);
	tqlNodeInformation =  new Hashtable();
	defaultLayerProperties =  new LayerLayout();
	symbolAlertDefinition = new SymbolAlertDefinition();
	eventAlert = new EventBasicRuleVector();
  }
  	
  /**
   * Rebuilds a view from the iterator's current object. Properties are read from that root object,
   * then each child is turned into a rule, node info, GUI rule or layout according to its type.
   */
  public ViewDefinitionData(CmdbGraphIterator cmdbGraphIterator)
  	throws DortanorException {
  	
  	init();		
  	
  	CmdbObject root = cmdbGraphIterator.getCurrentObject();
  	
  	CmdbProperty nameProperty =  root.getProperty("mapview_name");
  	
  	// The name is the only required value. A missing property or a null value throws
  	// DortanorException, and the message includes the root object.
  	if(nameProperty == null || nameProperty.getValue() == null){
  		throw new DortanorException("cant find view name for "+root);
  	}
  	
  	// The view id comes from the root object itself, not from a property.
  	this.setViewId(root.getID());
  	
  	this.setViewName((String)nameProperty.getValue());
  	CmdbProperty tqlnameProperty = root.getProperty("mapview_pqlID");
  	CmdbProperty descriptionProperty = root.getProperty("mapview_description");
  	CmdbProperty ownerProperty = root.getProperty("mapview_owner");
  	CmdbProperty eventFilterProperty = root.getProperty("mapview_eventfilter");
  	CmdbProperty supportProperty       = root.getProperty("mapview_supportlevel");
    CmdbProperty serviceNameProperty   = root.getProperty("mapview_servicename"); 
    CmdbProperty organizationProperty   = root.getProperty("mapview_organizationname"); 
	CmdbProperty integrationProperty    = root.getProperty("mapview_integrationVendor");
	CmdbProperty activeProperty		    = root.getProperty("mapview_active");		   
	CmdbProperty persistProperty		 = root.getProperty("mapview_persistent");
	CmdbProperty mergeProperty    		  = root.getProperty("mapview_mergelayers");
	CmdbProperty showEventsProperty		 = root.getProperty("mapview_getevents");  
	CmdbProperty rawAddProperty			 = root.getProperty("mapview_sendRawAdd");  
	CmdbProperty rawRemoveProperty		 = root.getProperty("mapview_sendRawDelete");  
  
  	
	// Every property except mapview_active is dereferenced without a null check, so it must exist
	// on the root, as toCmdbGraph guarantees by writing empty properties. An empty value keeps the
	// default: null for strings, false for flags.
	if(!tqlnameProperty.isValueEmpty()){		
		this.setTqlName((String)tqlnameProperty.getValue());
	}
  	
  	if(!descriptionProperty.isValueEmpty()){
  		this.setDescription((String)descriptionProperty.getValue());	
  	}  	
  	
  	if(!ownerProperty.isValueEmpty()){
  		this.setOwner((String)ownerProperty.getValue());
  	} 	
  	
  	if(!eventFilterProperty.isValueEmpty()){
    	this.setEventFilter((String)eventFilterProperty.getValue());
    }  	
  	
  	if(!supportProperty.isValueEmpty()){
  		this.setSupportLevel((String)supportProperty.getValue());
  	}  	
  	
  	if(!serviceNameProperty.isValueEmpty()){
  		this.setServiceName((String)serviceNameProperty.getValue());
  	}
  	
  	if(!organizationProperty.isValueEmpty()){
  		this.setOrganizatinName((String)organizationProperty.getValue());
  	}
  	
  	if(!integrationProperty.isValueEmpty()){
  		this.setIntegrationVendor((String)integrationProperty.getValue());
  	}
  	
  	// Only the active flag tolerates a missing property. Missing or empty leaves it true, as set
  	// by init().
  	if(activeProperty != null && !activeProperty.isValueEmpty()){
  		this.setActive(((Boolean)activeProperty.getValue()).booleanValue());
  	}
  	
  	if(!persistProperty.isValueEmpty()){
  		this.setPersistent(((Boolean)persistProperty.getValue()).booleanValue());
  	}
  	
  	if(!mergeProperty.isValueEmpty()){
  		this.setMergeLayerInThisView(((Boolean)mergeProperty.getValue()).booleanValue());
  	}
  	
  	if(!showEventsProperty.isValueEmpty()){
  		this.setShowViewsEvent(((Boolean)showEventsProperty.getValue()).booleanValue());
  	}
  	
  	if(!rawAddProperty.isValueEmpty()){
  		this.setRawObjAdded(((Boolean)rawAddProperty.getValue()).booleanValue());
  	}
  	  	
  	if(!rawRemoveProperty.isValueEmpty()){
  		this.setRawObjRemoved(((Boolean)rawRemoveProperty.getValue()).booleanValue());
  	}
  	  	
  	// Each child is dispatched on its type string, and unrecognised types are ignored. A later
  	// "guirulestate" or "layerproperties" child replaces any earlier one.
  	while(cmdbGraphIterator.hasNextChild()){
  		
  		CmdbGraphIterator childIter = cmdbGraphIterator.nextChildIterator();
  		
  		CmdbObject child = childIter.getCurrentObject();
  		
  		String type = child.getType();
  		
		if(type.equals("maprulehirarchi")){
  			
  			ViewGenericRule rule = new ViewGenericRule(childIter);
  			
  			this.getGeneralRules().add(rule);
  			
  		}else if(type.equals("maprulepqlhirarchi")){
  			
  			ViewTqlNodeRule rule = new ViewTqlNodeRule(childIter);
  			
  			// Keyed by the rule's link group, so two rules with the same group leave only the
  			// later one in the map.
  			this.getTqlNodeRules().put(new Integer(rule.getPqlLinkGroup()),rule);
  			
  		}else if (type.equals("pqlnodeinfo")){
  			  			
  			ViewNodeInfo info = new ViewNodeInfo(childIter);
  			
  			// Keyed by node number; a duplicate number overwrites the earlier info.
  			this.getTqlNodeInformation().put(new Integer(info.getPqlNodeNumber()),info);
  			
  		}else if(type.equals("guirulestate")){
  			
  			GuiStateRule rule = new GuiStateRule(childIter);
  			
  			// Replaces the default GUI rule created by init().
  			this.setGuiStateRule(rule); 			
  			  			
  		}else if (type.equals("layerproperties")){
  			
  			LayerLayout layout = new LayerLayout(childIter);
  			this.setDefaultLayerProperties(layout);
  			
  		}
  		
  	}
  
  } 
  
  public String getViewName()
	{
		return viewName;	
	}

  	public void setViewName(String viewName)
	{
	  this.viewName = viewName;	
	}

  	public String getTqlName()
	{
		return tqlName;
	}

	public void setTqlName(String tqlName)
	{
		this.tqlName = tqlName;	
	}

	public String getDescription()
	{
		return description;	
	}

	  public void setDescription(String description)
	{
		this.description = description;	
	}
  
	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;	
	}
	
	/**
	 * Reads the same field as getViewEventFilter.
	 */
	public String getEventFilter()
	{
		  return viewEventFilter;
	}

	public void setEventFilter(String viewEventFilter)
	{
		  this.viewEventFilter = viewEventFilter;	
	}

	public String getSupportLevel()
	{
		  return supportLevel;
	}

	public void setSupportLevel(String supportLevel)
	{
		  this.supportLevel = supportLevel;	
	}

	public String getServiceName()
	{
		  return serviceName;
	}

	public void setServiceName(String serviceName)
	{
		  this.serviceName = serviceName;	
	}
		
	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getIconName() {
		return iconName;
	}

	public String getOrganizatinName()
	{
		  return organizatinName;
	}

	public void setOrganizatinName(String organizatinName)
	{
		  this.organizatinName = organizatinName;	
	}

	public String getIntegrationVendor()
	{
		  return integrationVendor;
	}

	public void setIntegrationVendor(String integrationVendor)
	{
		  this.integrationVendor = integrationVendor;	
	}

	public boolean isActive()
	{
		  return isActive;
	}

	public void setActive(boolean isActive)
	{
		  this.isActive = isActive;	
	}
	  
	public boolean isPersistent()
	{
		  return isPersistent;
	}

	public void setPersistent(boolean persistent)
	{
		  isPersistent = persistent;
	}
	
	public boolean isMergeLayer()
	{
		  return isMergeLayer;
	}

	/**
	 * Sets the field that isMergeLayer() returns.
	 */
	public void setMergeLayerInThisView(boolean mergeLayerInThisView)
	{
		  isMergeLayer = mergeLayerInThisView;	
	}
	
	public boolean isShowViewsEvent()
	{
		  return showViewsEvent;
	}

	public void setShowViewsEvent(boolean showViewsEvent)
	{
		  this.showViewsEvent = showViewsEvent;	
	}
	
	public boolean isRawObjAdded()
	{
		  return rawObjAdded;
	}

	public void setRawObjAdded(boolean rawObjAdded)
	{
		  this.rawObjAdded = rawObjAdded;	
	}
	
	public boolean isRawObjRemoved()
	{
		  return rawObjRemoved;
	}

	public void setRawObjRemoved(boolean rawObjRemoved)
	{
		  this.rawObjRemoved = rawObjRemoved;	
	}
  
	/**
	 * Returns the live Vector, not a copy, so a caller's changes alter this view.
	 * resetFoldingRules later swaps in a new Vector.
	 */
	public Vector getGeneralRules()
	{
		return generalRules;
	}

	public void setGeneralRules(Vector generalRules)
	{
		this.generalRules = generalRules;	
	}

	/**
	 * Returns the live map of rules.
	 */
	public Hashtable getTqlNodeRules()
	{
		return tqlNodeRules;
	}

	public void setTqlNodeRules(Hashtable tqlNodeRules)
	{
		this.tqlNodeRules = tqlNodeRules;	
	}
	
	public GuiStateRule getGuiStateRule()
	{
		  return guiStateRule;
	}

	public void setGuiStateRule(GuiStateRule guiStateRule)
	{
		  this.guiStateRule = guiStateRule;	
	}

	/**
	 * Returns the live map; the keys are Integer node numbers.
	 */
	public Hashtable getTqlNodeInformation()
	{
	    return tqlNodeInformation;	
	}

	public void setTqlNodeInformation(Hashtable tqlNodeInformation)
	{
	    this.tqlNodeInformation = tqlNodeInformation;	
	}

	public LayerLayout getDefaultLayerProperties()
	{
		return defaultLayerProperties;
	}

	public void setDefaultLayerProperties(LayerLayout defaultLayerProperties)
	{
		this.defaultLayerProperties = defaultLayerProperties;	
	}

	public SymbolAlertDefinition getSymbolAlertDefinition()
	{
		  return symbolAlertDefinition;
	}

	public void setSymbolAlertDefinition(SymbolAlertDefinition symbolAlertDefinition)
	{
		  this.symbolAlertDefinition = symbolAlertDefinition;	
	}

	public EventBasicRuleVector getEventAlert()
	{
		  return eventAlert;
	}

	public void setEventAlert(EventBasicRuleVector eventAlert)
	{
		  this.eventAlert = eventAlert;	
	}

	/**
	 * Copies the elements in index order, casting each to String. An empty vector gives an empty
	 * value list.
	 */
	public static CmdbStringPropertyValues  StringVectorToCmdbStringPropertyValues(StringVector stringVector){

		CmdbStringPropertyValues stringList = CmdbPropertyValuesFactory.createCmdbStringPropertyValues();
		for(int i=0;i<stringVector.size();i++){
			stringList.add((String) stringVector.get(i));			
		}		
		return stringList;
	}

	
	/**
	 * Walks the values iterator and casts each value to String, keeping the iterator's order.
	 */
	public static StringVector CmdbStringPropertyValuesToStringVector(CmdbPropertyValues StringList){
		
		StringVector result = new StringVector ();
		
		ReadOnlyIterator iter = StringList.valuesIterator();
		while(iter.hasNext()){
			Object o = iter.next();
			result.add((String) o);
		}
		
		return result;
	} 

	
	/**
	 * Boxes the number for the lookup, because the map keys are Integer. Returns null when there
	 * is no entry.
	 */
	public ViewNodeInfo getViewNodeinfo(int nodeNumber){
		
		Object o = getTqlNodeInformation().get(new Integer(nodeNumber));		
		
		return o == null ? null : (ViewNodeInfo)o;		
	}
	
	
	/**
	 * Appends at the end; getGenericRule uses the same zero-based positions.
	 */
	public void addGenericRule(ViewGenericRule rule){
		
		generalRules.add(rule);		
	}
	
	public ViewGenericRule getGenericRule(int index){
		
		// Vector.get throws ArrayIndexOutOfBoundsException when index is negative or not below
		// size().
		return (ViewGenericRule)generalRules.get(index);		
	}
	
	
	/**
	  * Adds a view's node rule, keyed by its TQL node number.
	  * @param rule The node rule to add.
	  */
	  public void addTqlNodeRule(int tqlNodeNumber,ViewTqlNodeRule rule){
	  	
	    // Boxing makes this key equal to keys from the Integer overload. For example, adding node
	    // 3 here and then Integer 3 through the other overload leaves only the second rule.
	    tqlNodeRules.put(new Integer(tqlNodeNumber),rule);
	    		
	  } 
	  
	  /**
	   * Adds a view's node rule, keyed by its TQL node number.
	   * @param rule The node rule to add.
	   */
  public void addTqlNodeRule(Integer tqlNodeNumber, ViewTqlNodeRule rule){
    
    tqlNodeRules.put(tqlNodeNumber, rule);
    
  } 

	  /**
	   * Takes the key as given, so clone can keep the original keys.
	   */
	  public void addViewNodeInfo(Integer tqlNodeNumber , ViewNodeInfo info){
	  	tqlNodeInformation.put(tqlNodeNumber, info);
	  }

	  /**
	   * Derives the key from info.getPqlNodeNumber() and replaces any info already stored under
	   * that number.
	   */
	  public void addViewNodeInfo(ViewNodeInfo info){
	    tqlNodeInformation.put(new Integer(info.getPqlNodeNumber()),info);
	  }

    /**
     * Marshals this object as a UTF-8 document with four-space indentation into a byte buffer,
     * then decodes the buffer. On a JiBXException the failure is logged only at debug level, and
     * the method returns whatever bytes were written, which may be an empty string.
     */
    public String toXmlString(){
        final String encoding = "UTF-8";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            IBindingFactory factory = BindingDirectory.getFactory(ViewDefinitionData.class);
            IMarshallingContext marshallingContext = factory.createMarshallingContext();
            marshallingContext.setIndent(4);
            marshallingContext.marshalDocument(this, encoding, null, baos);
        } catch (JiBXException e) {
            if (cat.isDebugEnabled()) {
                cat.debug("Unable to transform ViewDefinitionData to XML. View's id: <" + this.getViewId() + ">", e);
            }
        }
        return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    }

    public static ViewDefinitionData parseFromXmlString(String xmlString){
        final String encoding = "UTF-8";
        ViewDefinitionData viewDefinitionData = null;
        try {
            IBindingFactory factory = BindingDirectory.getFactory(ViewDefinitionData.class);
            IUnmarshallingContext unmarshallingContext = factory.createUnmarshallingContext();
            // The string is encoded to UTF-8 bytes here, matching the encoding name handed to the
            // unmarshaller.
            InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8));
            Object unmarshaledObj = unmarshallingContext.unmarshalDocument(inputStream, encoding);
            viewDefinitionData =(ViewDefinitionData) unmarshaledObj;


        } catch (JiBXException e) {
            if (cat.isDebugEnabled()) {
                cat.debug("Unable to parse xmlString: <" + xmlString + ">", e);
            }
        }
        // null when parsing threw a JiBXException. A document whose root binds to another class
        // fails the cast above with an uncaught ClassCastException.
        return viewDefinitionData;
    }

    public CmdbObjectID getViewId() {
        return viewId;
    }

    public void setViewId(CmdbObjectID viewId) {
        this.viewId = viewId;
    }

  public String getViewEventFilter()
  {
    return viewEventFilter;
  }

  public void setViewEventFilter(String viewEventFilter)
  {
    this.viewEventFilter = viewEventFilter;
  }

  /**
   * super.clone copies every field, then the rule collections, node information and GUI rule are
   * replaced with copies built from element clones. The layout, symbol alert definition and event
   * alert stay shared with the original.
   */
  public Object clone() throws CloneNotSupportedException {
    // do a shallow copy
    ViewDefinitionData vdd = (ViewDefinitionData)super.clone();
    
    // do a deep copy
    
    // generalRules    
    vdd.generalRules = new Vector();
    // The new Vector must already be in place here, because addGenericRule appends to
    // vdd.generalRules, which super.clone left pointing at the original's Vector.
    Iterator iterator = generalRules.iterator();
    while(iterator.hasNext()){
      ViewGenericRule viewGenericRule = (ViewGenericRule) iterator.next(); 
      vdd.addGenericRule((ViewGenericRule)viewGenericRule.clone());
    }
    
    // tqlNodeRules
    vdd.tqlNodeRules = new Hashtable();
    Enumeration enumerationRules = tqlNodeRules.keys();
    while (enumerationRules.hasMoreElements()) { 
      Integer pqlnodenumber = (Integer)enumerationRules.nextElement();
      ViewTqlNodeRule rule = (ViewTqlNodeRule)tqlNodeRules.get(pqlnodenumber);
      // Uses the Integer overload so the copy keeps the original key rather than one derived from
      // the rule.
      vdd.addTqlNodeRule(pqlnodenumber, (ViewTqlNodeRule)rule.clone());
    }

    // tqlNodeInformation
    vdd.tqlNodeInformation = new Hashtable();
    Enumeration enumerationNodes = tqlNodeInformation.keys();
    while (enumerationNodes.hasMoreElements()) {
      Integer pqlnodenumber = (Integer)enumerationNodes.nextElement();
      ViewNodeInfo info = (ViewNodeInfo)tqlNodeInformation.get(pqlnodenumber);
      // Uses the explicit-key overload, so keys survive even where they differ from
      // info.getPqlNodeNumber().
      vdd.addViewNodeInfo(pqlnodenumber, (ViewNodeInfo)info.clone());
    }
    
    // guiStateRule
    vdd.setGuiStateRule((GuiStateRule)guiStateRule.clone());

    return vdd;
  
  }

  /**
   * Clears the folding rules (general rules and TQL node rules) held in memory.
   */
  public void resetFoldingRules() {
  
    // Replaces the collections instead of clearing them. A Vector or Hashtable that a caller
    // obtained earlier keeps its contents but is no longer part of this view.
    generalRules = new Vector();
    tqlNodeRules = new Hashtable();
    
  } // resetFoldingRules
  
  public String toString(){
    
    // Shows node information and both rule collections through the Hashtable and Vector toString,
    // which lists their contents.
    return("viewId: "+getViewId()+", view name: "+getViewName()+", tql name: "+getTqlName()+
      ", tqlNodeInformation: "+tqlNodeInformation+", general rules: "+getGeneralRules()+", node rules: "+
      getTqlNodeRules());
  }
  
  /**
   * Flattens the rule map into key/rule entry objects so the marshaller can write them as a
   * sequence. The order follows the Hashtable's key set and is not defined.
   */
  private Iterator tqlNodeRulesListIterator() {

    ArrayList tqlNodeRulesList = new ArrayList(tqlNodeRules.size());
    ViewTqlNodeRule viewTqlNodeRule;
    Object key;
    for (Iterator keysIterator = tqlNodeRules.keySet().iterator(); keysIterator.hasNext();) {
      key = keysIterator.next();
      viewTqlNodeRule = (ViewTqlNodeRule) tqlNodeRules.get(key);
      tqlNodeRulesList.add(new ViewTqlNodeRuleEntry((Integer) key, viewTqlNodeRule));
    }

    return tqlNodeRulesList.iterator();
    
  } // tqlNodeRulesListIterator
  
  /**
   * Called once for each entry read from XML. It puts the rule back under the entry's key, and a
   * repeated key overwrites the earlier rule.
   */
  private void addToTqlNodeRulesList(Object o) {
    
    ViewTqlNodeRuleEntry viewTqlNodeRuleEntry = (ViewTqlNodeRuleEntry) o;
    
    ViewTqlNodeRule viewTqlNodeRule = (ViewTqlNodeRule) viewTqlNodeRuleEntry.getValue();
    tqlNodeRules.put(viewTqlNodeRuleEntry.getKey(), viewTqlNodeRule);
    
  } // addToTqlNodeRulesList
  
  /**
   * Same flattening as for the node rules, producing ViewNodeInfoEntry objects for the node
   * information map.
   */
  private Iterator tqlNodeInformationListIterator() {

    ArrayList tqlNodeInformationList = new ArrayList(tqlNodeInformation.size());
    Object key;
    ViewNodeInfo value;
    for (Iterator keysIterator = tqlNodeInformation.keySet().iterator(); keysIterator.hasNext();) {
      key = keysIterator.next();
      value = (ViewNodeInfo) tqlNodeInformation.get(key);
      tqlNodeInformationList.add(new ViewNodeInfoEntry((Integer) key, value));
    }

    return tqlNodeInformationList.iterator();
    
  } // tqlNodeInformationListIterator
  
  /**
   * Rebuilds one node-information entry during unmarshalling; a duplicate key overwrites.
   */
  private void addToTqlNodeInformationList(Object o) {
    
    ViewNodeInfoEntry viewNodeInfoEntry = (ViewNodeInfoEntry) o;
    
    ViewNodeInfo viewNodeInfo = (ViewNodeInfo) viewNodeInfoEntry.getValue();
    tqlNodeInformation.put(viewNodeInfoEntry.getKey(),viewNodeInfo);
    
  } // addToTqlNodeInformationList
  
  /**
   * Looks up a class by name and rethrows a lookup failure as NoClassDefFoundError with the same
   * message.
   */
  static Class class$(String name) {
      try {
          return Class.forName(name);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }

  /**
   * Returns 0, the same index that marshal and unmarshal below pass to getMarshaller and
   * getUnmarshaller for this class.
   */
  public int JiBX_getIndex() {
      return 0;
  }

  
  /**
   * JiBX binding factory method.
   */
  public static ViewDefinitionData JiBX_XMLbindings_newinstance_1_0(UnmarshallingContext ctx)
  	throws JiBXException {
  	// The default constructor runs init(), so both maps exist before the unmarshal loops below add
  	// entries to them.
  	return new ViewDefinitionData();
  }
  
  /**
   * JiBX binding unmarshalling of this object's content.
   */
  public final void JiBX_XMLbindings_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
  	
      // The element order parsed here must match the order the marshal method writes. Two-argument
      // parseElementText calls require the element, and three-argument calls supply a default when
      // it is absent.
      ctx.pushObject(this);
      setViewName(ctx.parseElementText(null, "viewName"));
      setTqlName(ctx.parseElementText(null, "tqlName"));
      setDescription(ctx.parseElementText(null, "description", null));
      setOwner(ctx.parseElementText(null, "owner"));
      setViewEventFilter(ctx.parseElementText(null, "viewEventFilter", null));
      setSupportLevel(ctx.parseElementText(null, "supportLevel", null));
      setServiceName(ctx.parseElementText(null, "serviceName", null));
      setIconName(ctx.parseElementText(null, "iconName", null));
      setOrganizatinName(ctx.parseElementText(null, "organizatinName", null));
      setIntegrationVendor(ctx.parseElementText(null, "integrationVendor", null));
      // Default true matches the marshaller, which omits the element for an active view, so an
      // active view reads back as true.
      setActive(ctx.parseElementBoolean(null,"isActive", true));
      // isPersistent has no default; the marshaller always writes it.
      setPersistent(ctx.parseElementBoolean(null,"isPersistent"));
      setMergeLayerInThisView(ctx.parseElementBoolean(null,"isMergeLayer", false));
      setShowViewsEvent(ctx.parseElementBoolean(null,"showViewsEvent", false));
      setRawObjAdded(ctx.parseElementBoolean(null,"rawObjAdded", false));
      setRawObjRemoved(ctx.parseElementBoolean(null,"rawObjRemoved", false));
      // The generalRules wrapper is required. Its content replaces the Vector that init() created.
      ctx.parsePastStartTag(null, "generalRules");
      Vector vector = JiBX_MungeAdapter.JiBX_XMLbindings_newinstance_1_0(ctx);
      JiBX_MungeAdapter.JiBX_XMLbindings_unmarshal_1_0(vector, ctx);
      this.generalRules = vector;
      ctx.parsePastEndTag(null,"generalRules");
    ctx.parsePastStartTag(null,"tqlNodeRules");
    // Reads node-rule entries with unmarshaller 3 for as long as one is present. Index 3 matches
    // the marshaller index used when writing them.
    while (((IUnmarshallingContext)ctx).getUnmarshaller(3).isPresent(ctx)) {
      this.addToTqlNodeRulesList(((IUnmarshallingContext)ctx).getUnmarshaller(3).unmarshal(null, ctx));
    }
    ctx.parsePastEndTag(null, "tqlNodeRules");
    // The "guis" wrapper holds the GUI rule's content, which replaces the default rule from
    // init().
    ctx.parsePastStartTag(null,"guis");
      GuiStateRule rule = GuiStateRule.JiBX_XMLbindings_newinstance_1_0(ctx);
      rule.JiBX_XMLbindings_unmarshal_1_0(ctx);
      this.guiStateRule = rule;
      ctx.parsePastEndTag(null,"guis");
    ctx.parsePastStartTag(null,"tqlNodeInformation");
    // Node-information entries use index 4, again matching the marshaller.
    while (((IUnmarshallingContext)ctx).getUnmarshaller(4).isPresent(ctx)) {
      this.addToTqlNodeInformationList(((IUnmarshallingContext)ctx).getUnmarshaller(4).unmarshal(null, ctx));
    }
    ctx.parsePastEndTag(null, "tqlNodeInformation");
    // Balances the pushObject at the start of this method.
    ctx.popObject();
  }

  /* (non-Javadoc)
   * @see org.jibx.runtime.IUnmarshallable#unmarshal(org.jibx.runtime.IUnmarshallingContext)
   */
  public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
  	// Delegates to the unmarshaller the context holds at index 0, the index JiBX_getIndex reports.
  	ctx.getUnmarshaller(0).unmarshal(this, ctx);
  }

  /**
   * JiBX binding marshalling of this object's content.
   */
  public final void JiBX_XMLbindings_marshal_1_0(MarshallingContext ctx) throws JiBXException {
  	
      // Writes the elements in the exact order the unmarshal method parses them; both must change
      // together.
      ctx.pushObject(this);
      // viewName, tqlName and owner are written without a null check because unmarshal requires
      // them.
      ctx.element(0, "viewName", getViewName());
      ctx.element(0, "tqlName", getTqlName());
      // Each optional string is omitted when null, and unmarshal supplies null when it is missing.
      if (getDescription() != null) {
          ctx.element(0, "description", getDescription());
      }
      ctx.element(0, "owner", getOwner());
      if (getViewEventFilter() != null) {
          ctx.element(0, "viewEventFilter", getViewEventFilter());
      }
      if (getSupportLevel() != null) {
          ctx.element(0, "supportLevel", getSupportLevel());
      }
      if (getServiceName() != null) {
          ctx.element(0, "serviceName", getServiceName());
      }
      if (getIconName() != null) {
          ctx.element(0, "iconName", getIconName());
      }
      if (getOrganizatinName() != null) {
          ctx.element(0, "organizatinName", getOrganizatinName());
      }
      if (getIntegrationVendor() != null) {
          ctx.element(0, "integrationVendor", getIntegrationVendor());
      }
      // Written only when false, because a missing element is read back as true.
      if (!isActive()) {
          ctx.element(0, "isActive", Utility.serializeBoolean(isActive()));
      }
      // Always written, because unmarshal has no default for it.
      ctx.element(0, "isPersistent", Utility.serializeBoolean(isPersistent()));
      // These four flags are written only when true, because a missing element reads back as
      // false.
      if (isMergeLayer()) {
          ctx.element(0, "isMergeLayer", Utility.serializeBoolean(isMergeLayer()));
      }
      if (isShowViewsEvent()) {
          ctx.element(0, "showViewsEvent", Utility.serializeBoolean(isShowViewsEvent()));
      }
      if (isRawObjAdded()) {
          ctx.element(0, "rawObjAdded", Utility.serializeBoolean(isRawObjAdded()));
      }
      if (isRawObjRemoved()) {
          ctx.element(0, "rawObjRemoved", Utility.serializeBoolean(isRawObjRemoved()));
      }
      // The rule Vector's content is written through JiBX_MungeAdapter inside a generalRules
      // wrapper.
      ctx.startTag(0, "generalRules");
      JiBX_MungeAdapter.JiBX_XMLbindings_marshal_1_0(this.generalRules, ctx);
      ctx.endTag(0, "generalRules");
    ctx.startTag(0, "tqlNodeRules");
    // Each map entry is written as an entry object through marshaller 3. Any item that is not a
    // ViewTqlNodeRuleEntry throws a JiBXException naming its class, or "NULL".
    Iterator iterator = this.tqlNodeRulesListIterator();
    while (iterator.hasNext()) {
      Object o = iterator.next();
      
      if (!(o instanceof ViewTqlNodeRuleEntry)) {
        throw new JiBXException("Collection item of type " + (o == null ? "NULL" : o.getClass().getName())
            + " has no binding defined");
      }
      ViewTqlNodeRuleEntry entry = (ViewTqlNodeRuleEntry) o;
      ((IMarshallingContext)ctx).getMarshaller(3, "dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewTqlNodeRuleEntry").marshal(entry, ctx);
    }
    ctx.endTag(0, "tqlNodeRules");
    ctx.startTag(0, "guis");
      // guiStateRule is dereferenced directly, so it must not be null when marshalling.
      this.guiStateRule.JiBX_XMLbindings_marshal_1_0(ctx);
      ctx.endTag(0, "guis");
    ctx.startTag(0, "tqlNodeInformation");
    // The same iterator variable is reused for the node-information entries, which use marshaller
    // index 4.
    iterator = this.tqlNodeInformationListIterator();
    while (iterator.hasNext()) {
      Object o = iterator.next();
      
      if (!(o instanceof ViewNodeInfoEntry)) {
        throw new JiBXException("Collection item of type " + (o == null ? "NULL" : o.getClass().getName())
            + " has no binding defined");
      }
      ViewNodeInfoEntry entry = (ViewNodeInfoEntry) o;
      ((IMarshallingContext)ctx).getMarshaller(4, "dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewNodeInfoEntry").marshal(entry, ctx);
    }
    ctx.endTag(0, "tqlNodeInformation");
    // Balances the pushObject at the start of this method.
    ctx.popObject();
  }

  /* (non-Javadoc)
   * @see org.jibx.runtime.IMarshallable#marshal(org.jibx.runtime.IMarshallingContext)
   */
  public void marshal(IMarshallingContext ctx) throws JiBXException {
  	// Delegates to the marshaller registered at index 0 under this class's full name.
  	ctx.getMarshaller(0, "dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData").marshal(this, ctx);
	}
  /**
   * BindingDirectory.getFactory reads this static field to find the binding factory class, whose
   * name sits between the pipe separators.
   */
  public static final String JiBX_bindingList = "|dortanor.common.system.types.mapsymbols.viewDefinitionData.JiBX_XMLbindingsFactory|";
}
