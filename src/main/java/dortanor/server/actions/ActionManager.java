/*
 * Keeps in-memory registries of jobs, of provider action repositories and of per-category action
 * keys, and runs actions. The first getInstance call loads the registries from the database.
 * Package install, update and uninstall parse a resource as XML, change the in-memory tables
 * through the static add, update and remove methods, then apply the same change to the database.
 * invokeAction calls a public method by reflection on a new provider object. When the provider is
 * this class's own name, it runs a stored job whose instructions run in order, each one's output
 * feeding the next. The registries are static tables shared by every caller, so the static
 * accessors see only what has been loaded or added so far.
 */
package dortanor.server.actions;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.ActionInstruction;
import dortanor.common.system.types.job.ActionInvocationData;
import dortanor.common.system.types.job.ActionKey;
import dortanor.common.system.types.job.ActionRepository;
import dortanor.common.system.types.job.GuiActionKey;
import dortanor.common.system.types.job.Job;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.job.ProviderRepository;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.ActionUtil;
import dortanor.framework.shared.packaging.PackageContext;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.framework.shared.packaging.Resource;
import dortanor.server.events.activeevent.EventRulesUtil;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

/**
* Action Manager performs execution of an Action. 
*Action Repository contains a list of all the known Actions.
* Job Repository contains a list of all the known Jobs.
* 
*/
public final class ActionManager implements PackageDeployer{

	private static final Category cat = Category.getInstance(ActionManager.class.getName());
	
/**
 * Provider name that sends invokeAction to invokeJob instead of reflection; it equals this class's
 * fully qualified name.
 */
public static final String ACTION_MANAGER = "dortanor.server.actions.ActionManager";
	
	/**
	 * Subsystem names of package resources: "job" resources become Job entries and "actions"
	 * resources become provider repositories.
	 */
	private static final String JOB_SUBSYSTEM = "job";
	private static final String REPOSITORY_SUBSYSTEM = "actions";
	/**
	 * Category name mapped to a HashSet of GuiActionKey for every action listed under that
	 * category, across all providers.
	 */
	private static final Hashtable categoryActionHashTable = new Hashtable();
	/**
	 * Provider name mapped to a Hashtable from each action name to its GUI job name; actions
	 * without a GUI job have no entry.
	 */
	private static final Hashtable providerRepositoryHashTable = new Hashtable();
	/**
	 * Job name (its ActionKey name) mapped to the Job; a later put under the same name replaces
	 * the earlier job.
	 */
	private static final Hashtable jobRepositoryHashTable = new Hashtable();
	private static ActionManager instance = null;
	private static final Object semaphore = new Object();

	private static final ObjectLayout guiProviderRepositoryLayout = ProviderRepository.getLayout();
	private static final ObjectLayout jobLayout = Job.getLayout(); 

	/**
	 * Operation codes that choose the create, update or remove branches in
	 * handleProviderRepository.
	 */
	private static final int CRETAE = 1;
	private static final int UPDATE = 2;
	private static final int REMOVE = 3;

	private ActionManager(){
		init();
	}
	
	/**
	 * The null check is repeated inside the lock so that two threads passing the outer check
	 * together still create only one instance.
	 */
	public static ActionManager getInstance(){
		if(instance == null){
			//sync the creation of the singleton
			synchronized(semaphore){
				if(instance == null){
					instance = new ActionManager();
				}
			}
		}
		return ActionManager.instance;
	}

	/**
	 * Providers load before jobs; each method logs its own failure, so neither stops the other or
	 * the construction.
	 */
	private static final void init(){
		initProviderRepository();	
		initJobs();
	}

	/**
	 * A query failure is logged and leaves no providers loaded.
	 */
	private final static void initProviderRepository(){
		try{
			ObjectStateHolder conditionSH = new ObjectStateHolder("providerrepository", 4);
			ObjectStateHolderVector oshv1 = EventRulesUtil.getObjectListFromDb(conditionSH, guiProviderRepositoryLayout, 0);
			fillProviderHashTable(oshv1);
		}
		catch(Exception ex){
			cat.error("ActionManager.initProviderRepository() Failed to load class: providerrepository", ex);
		}
	}

	/**
	 * getChildren must run before fillJobHashTable, which builds Job objects from the same
	 * holders; since fillJobHashTable throws on the first bad record, the jobs before it stay
	 * registered and that job and all later ones are not loaded.
	 */
	private final static void initJobs(){
		try{
			ObjectStateHolder conditionSH = new ObjectStateHolder("job", 4);
			ObjectStateHolderVector oshv2 = EventRulesUtil.getObjectListFromDb(conditionSH, jobLayout, 0);
			getChildren(oshv2);
			fillJobHashTable(oshv2);
		}
		catch(Exception ex){
			cat.error("ActionManager.initJobs() Failed to load class: job", ex);
		}
	}
	
	/**
	 * 
	 * @param resource Package resource
	 * @param packageContext  Package context
	 * @throws PackageException
	 */
	public void installResource(Resource resource, PackageContext packageContext) throws PackageException {
		
		try{
			if ( cat.isDebugEnabled() ){
				cat.debug("ActionManager.installResource() resource: "  + resource + ", subSystem: " + resource.getSubSystemName() );
			}
			ObjectStateHolder osh = ObjectStateHolder.parseXml(new ByteArrayInputStream(resource.getData()));
			// Names match here ignoring case, so "JOB" is accepted; a resource of any other
			// subsystem is not registered in memory but is still created in the database.
			if(resource.getSubSystemName().equalsIgnoreCase(JOB_SUBSYSTEM)){
				Job job = new Job(osh);
				addJob(job);
			}
			else if(resource.getSubSystemName().equalsIgnoreCase(REPOSITORY_SUBSYSTEM)){
				ProviderRepository providerRepository = new ProviderRepository(osh);
				addProviderRepository(providerRepository);
			}
			// The database write comes after the in-memory change; if it throws, the in-memory
			// registration stays in place.
			EventRulesUtil.createObjectToDb(osh);				
		} 
		catch(DortanorException e){
			// Only DortanorException is wrapped; runtime exceptions pass through as they are.
			throw new PackageException(e);
		}
		
	}
	
	/**
	 * 
	 * @param resource Package resource
	 * @param packageContext PackageContext
	 * @throws PackageException
	 */
	public void updateResource(Resource resource, PackageContext packageContext) throws PackageException {
		
		try{
			if ( cat.isDebugEnabled() ){
				cat.debug("ActionManager.updateResource() resource: "  + resource + ", subSystem: " + resource.getSubSystemName() );
			}
			ObjectStateHolder osh = ObjectStateHolder.parseXml(new ByteArrayInputStream(resource.getData()));
			// Unlike installResource, subsystem names match case-sensitively here and in
			// uninstallResource.
			if(resource.getSubSystemName().equals(JOB_SUBSYSTEM)){
				Job job = new Job(osh);
				updateJob(job);
				// The database receives the holder rebuilt by toOSH() from the Job, not the parsed
				// one; the same holds for providers below.
				osh = job.toOSH();
			}
			else if(resource.getSubSystemName().equals(REPOSITORY_SUBSYSTEM)){
				ProviderRepository providerRepository = new ProviderRepository(osh);
				updateProviderRepository(providerRepository);
				osh = providerRepository.toOSH();
			}
			EventRulesUtil.updateObjectToDb(osh);
		} 
		catch(DortanorException e){
			throw new PackageException(e);
		}
	}

	/**
	 * 
	 * @param resource Package resource
	 * @param packageContext PackageContext
	 * @throws PackageException
	 */
	public void uninstallResource(Resource resource, PackageContext packageContext) throws PackageException {
		
		try{
			if ( cat.isDebugEnabled() ){
				cat.debug("ActionManager.uninstallResource() resource: "  + resource + ", subSystem: " + resource.getSubSystemName() );
			}
			ObjectStateHolder osh = ObjectStateHolder.parseXml(new ByteArrayInputStream(resource.getData()));
			// The job or provider is removed from memory by the name read from the parsed
			// resource, then the record is removed from the database.
			if(resource.getSubSystemName().equals(JOB_SUBSYSTEM)){
				Job job = new Job(osh);
				removeJob(job);
			}
			else if(resource.getSubSystemName().equals(REPOSITORY_SUBSYSTEM)){
				ProviderRepository providerRepository = new ProviderRepository(osh);
				removeProviderRepository(providerRepository);
			}
			EventRulesUtil.removeObjectFromDb(osh);
		} 
		catch(DortanorException e){
			throw new PackageException(e);
		}
		
	}
	
	/**
	 * Every subsystem is reported as ready, whatever name is passed.
	 */
	public final boolean isReady(String subsystem){
		return true;
	}

	/**
	 * getChildren
	 * @param vector ObjectStateHolderVector
	 */
	private static void getChildren(ObjectStateHolderVector vector) throws DortanorException{
		// Gathers each job's job_instructions value, whether a single holder or a list, into one
		// vector and loads their full layouts from the database in a single call; jobs without the
		// attribute add nothing.
		if(vector != null){
			ObjectStateHolderVector childrenVector = new ObjectStateHolderVector();
			for(int i = 0; i < vector.size(); i++){
				AttributeStateHolder attrSH = vector.get(i).getAttribute("job_instructions");
				if(attrSH != null){
					if(!attrSH.isList()){
						childrenVector.add((ObjectStateHolder)attrSH.getValue());
					}
					else{
						childrenVector.addAll((ObjectStateHolderVector)attrSH.getValue());
					}
				}
			}
			EventRulesUtil.getFullObjectLayoutFromDb(childrenVector);
		}
	}	

	/**
	 * fillProviderHashTable
	 * @param oshv ObjectStateHolderVector
	 */
	private static void fillProviderHashTable(ObjectStateHolderVector oshv){
		// A null vector registers nothing; each record is converted on its own, so one bad entry
		// is logged and the rest still load.
		if(oshv != null){
			for(int index = 0; index < oshv.size(); index++){
				ObjectStateHolder osh = oshv.get(index);
				try{
					ProviderRepository providerRepository = new ProviderRepository(osh);
					addProviderRepository(providerRepository);
				}
				catch(Exception ex){
					cat.error("ActionManager.fillProviderHashTable() Failed to construct ProviderRepository", ex);
				}
			}
		}
	}
	
	/**
	 * fillJobHashTable
	 * @param oshv ObjectStateHolderVector
	 */
	private static void fillJobHashTable(ObjectStateHolderVector oshv) throws DortanorException{
		// Unlike fillProviderHashTable, a failing Job constructor stops the loop and propagates;
		// jobs with the same name overwrite one another, and the last one wins.
		if(oshv != null){
			for(int index = 0; index < oshv.size(); index++){
				ObjectStateHolder osh = oshv.get(index);
				Job job = new Job(osh);
				jobRepositoryHashTable.put(job.getActionKey().getName(), job);
			}
		}
	}	
	
	/**
	 * invokeAction
	 * @param actionInvocationData	 ActionInvocationData
	 * @return paramHashTable ParamHashTable
	 * @throws Exception
	 */
	public final ParamHashTable invokeAction(ActionInvocationData actionInvocationData) throws Exception{
		// The action key's provider and name decide whether the call runs a job or a reflective
		// method.
		return invokeAction(actionInvocationData.getActionKey(), actionInvocationData.getParamHashTable());
	}
	
	private ParamHashTable invokeAction(ActionKey actionKey, ParamHashTable paramHashTable) throws Exception{
		return invokeAction(actionKey.getProvider(), actionKey.getName(), paramHashTable);
	}
	
	public final ParamHashTable invokeAction(String providerName, String actionName, ParamHashTable paramHashTable) throws Exception{
		if ( cat.isDebugEnabled() ){
			cat.debug("ActionManager.invokeAction() providerName: "  + providerName + ", actionName: " + actionName + ", paramHashTable: " + paramHashTable);
		}
		// A job is chosen only when the provider string exactly equals ACTION_MANAGER; any other
		// provider is treated as a class name.
		if(providerName.equals(ACTION_MANAGER)){
			return invokeJob(actionName, paramHashTable);
		}
		else{
			// Each call makes a new provider instance with its no-argument constructor and calls
			// its public method named after the action that takes one ParamHashTable; provider Foo
			// with action run becomes new Foo().run(table). Reflection errors propagate, and an
			// exception thrown inside the action arrives wrapped in InvocationTargetException.
			Object obj = Class.forName(providerName).newInstance();
			Method method = obj.getClass().getMethod(actionName, new Class[]{ParamHashTable.class});
			return (ParamHashTable)method.invoke(obj, new Object[]{paramHashTable});
		}
	}
	
	/**
	 * invokeJob
	 * @param actionNameIn	String
	 * @param paramHashTableIn 	 ParamHashTable
	 * @return paramHashTable ParamHashTable
	 * @throws Exception
	 */
	private ParamHashTable invokeJob(String actionNameIn, ParamHashTable paramHashTableIn) throws Exception{
		
		// An unknown job name fails before any instruction runs.
		Job job = (Job) jobRepositoryHashTable.get(actionNameIn);
		if (job == null){
			throw new DortanorException("No job exist with name: " + actionNameIn);
		}
		Vector instructionVector = job.getInstructionVector();
		// Starts from the table returned by clone() rather than the caller's table; after that,
		// each step's returned table becomes the next step's input.
		ParamHashTable paramHashTableOut = (ParamHashTable)paramHashTableIn.clone();
		for(int index = 0 ; index < instructionVector.size(); index++){
			ActionInstruction actionInstruction = (ActionInstruction) instructionVector.get(index);
			ActionKey actionKey = actionInstruction.getActionKey();
			String provider = actionKey.getProvider();
			String actionName = actionKey.getName();
			// Before each step, ActionUtil.replace applies the instruction's input vector; an
			// instruction whose provider is ACTION_MANAGER runs another job recursively. For
			// instructions A then B, B gets the table A returned, after replace.
			paramHashTableOut = ActionUtil.replace(paramHashTableOut, actionInstruction.getInputVector()); 
			paramHashTableOut = invokeAction(provider, actionName, paramHashTableOut);
		}
		
		//Mark the job as succeeded
		Param param = new Param("Succeed");
		param.setValue(Boolean.TRUE);
		// Succeed is added only after every instruction has returned; any exception skips it and
		// propagates.
		paramHashTableOut.put(param);
		return paramHashTableOut;
	}
	
	/**
	 * getActionListByCategory
	 * @param category	String
	 * @return actionList Collection
	 */
	public final static Collection getActionListByCategory(String category){
		if ( cat.isDebugEnabled() ){
			cat.debug("ActionManager.getActionListByCategory() for category: "  + category);
		}
		// Returns the stored set itself, or null when no action has been registered under the
		// category.
		return (Collection)categoryActionHashTable.get(category);
	}
	
	/**
	 * getGuiJob
	 * @param actionKey	ActionKey
	 * @return guiJob Job
	 */
	public final static Job getGuiJob(ActionKey actionKey){
		if ( cat.isDebugEnabled() ){
			cat.debug("ActionManager.getGuiJob() for actionKey: "  + actionKey);
		}
		String guiJobName;
		// Looks up the provider's action table, then the action's GUI job name, then the Job of
		// that name; returns null when the action has no GUI job or no such job is registered.
		Hashtable actionRepositoryHT = (Hashtable)providerRepositoryHashTable.get(actionKey.getProvider());
		if((guiJobName = (String)actionRepositoryHT.get(actionKey.getName())) != null){
			return (Job)jobRepositoryHashTable.get(guiJobName);
		}
		else{
			return null;
		}
	}
	
	/**
	 * addJob
	 * @param job	Job
	 */
	public final static void addJob(Job job){
		// Registered under the job's action key name, replacing any job of that name; updateJob
		// does the same put.
		jobRepositoryHashTable.put(job.getActionKey().getName(), job);
	}
	
	/**
	 * updateJob
	 * @param job	Job
	 */
	public final static void updateJob(Job job){
		jobRepositoryHashTable.put(job.getActionKey().getName(), job);
	}
	
	/**
	 * removeJob
	 * @param job	Job
	 */
	public final static void removeJob(Job job){
		jobRepositoryHashTable.remove(job.getActionKey().getName());
	}
	
	/**
	 * addProviderRepository
	 * @param providerRepository	ProviderRepository
	 */
	public final static void addProviderRepository(ProviderRepository providerRepository) throws DortanorException{
		// Creates the provider's action table the first time; a second add for the same provider
		// merges into the existing table and category sets.
		String provider = providerRepository.getProvider();
		Hashtable actionRepositoryHashTable = (Hashtable)providerRepositoryHashTable.get(provider);
		if(actionRepositoryHashTable == null){
			actionRepositoryHashTable = new Hashtable();
			providerRepositoryHashTable.put(provider, actionRepositoryHashTable);
		}
		handleProviderRepository(providerRepository, actionRepositoryHashTable, CRETAE);
	}

	/**
	 * updateProviderRepository
	 * @param providerRepository	ProviderRepository
	 */
	public final static void updateProviderRepository(ProviderRepository providerRepository) throws DortanorException{
		String provider = providerRepository.getProvider();
		Hashtable actionRepositoryHashTable = (Hashtable)providerRepositoryHashTable.get(provider);
		// Update requires the provider to be registered already; otherwise nothing changes and the
		// exception is thrown.
		if(actionRepositoryHashTable == null){
			throw new DortanorException("mismatch - provider : " + provider + " doesn't exist");
		}
		// The old action table is replaced by an empty one, so actions left out of the new
		// definition lose their GUI job mapping.
		actionRepositoryHashTable = new Hashtable();
		providerRepositoryHashTable.put(provider, actionRepositoryHashTable);
		handleProviderRepository(providerRepository, actionRepositoryHashTable, UPDATE);
	}
	
	/**
	 * removeProviderRepository
	 * @param providerRepository	ProviderRepository
	 */
	public final static void removeProviderRepository(ProviderRepository providerRepository) throws DortanorException{
		String provider = providerRepository.getProvider();
		// Detaches the provider's action table; handleProviderRepository then removes the listed
		// actions from it and their keys from the category sets.
		Hashtable actionRepositoryHashTable = (Hashtable)providerRepositoryHashTable.remove(provider);
		handleProviderRepository(providerRepository, actionRepositoryHashTable, REMOVE);
	}
	
	/**
	 * handleProviderRepository
	 * @param providerRepository	ProviderRepository
	 * @param actionRepositoryHashTable	Hashtable
	 * @param oper	int
	 */
	public final static void handleProviderRepository(ProviderRepository providerRepository, Hashtable actionRepositoryHashTable, int oper) throws DortanorException{
		// For each ActionRepository of the provider, the first pass updates the action-to-GUI-job
		// table and the second updates the category sets with a GuiActionKey built from the
		// provider, action name and GUI job.
		String provider = providerRepository.getProvider();
		Vector actionRepositoryVector = providerRepository.getActionRepositoryVector();
		HashSet actionKeyHashSetNew = new HashSet();
		// Categories already purged during this UPDATE call; without it, a second action in the
		// same category would purge the key the first action just added. With a1 in X and Y and a2
		// in X: a1 purges X and Y and adds itself, then a2 skips the purge of X and adds itself,
		// so X holds both.
		HashSet updatedCategories = new HashSet();
		for(int index1 = 0 ; index1 < actionRepositoryVector.size(); index1++){
			ActionRepository actionRepository = (ActionRepository)actionRepositoryVector.get(index1);
			String actionName = actionRepository.getAction();
			Boolean isInternal = actionRepository.getIsInternal();
			String guiJob = actionRepository.getGuiJob();
			String displayName = actionRepository.getDisplayName();
			String description = actionRepository.getDescription();
			switch(oper){
				case UPDATE:
					StringVector categoryVector = actionRepository.getCategoryVector();
					for(int index2 = 0; index2 < categoryVector.size(); index2++){
						String category = categoryVector.get(index2);
						if(!updatedCategories.add(category))
							continue;
						HashSet actionKeyHashSet = (HashSet) categoryActionHashTable.get(category);
						// Rebuilds the set with only other providers' keys and stores it, so every
						// category touched by the update ends up with a set even if it had none
						// before.
						actionKeyHashSetNew = new HashSet();
						if(actionKeyHashSet != null)
						for (Iterator iter = actionKeyHashSet.iterator(); iter.hasNext();) {
							GuiActionKey guiActionKey = (GuiActionKey)iter.next();
							if(!guiActionKey.getProvider().equals(providerRepository.getProvider())){
								actionKeyHashSetNew.add(guiActionKey);
							}
						}
						categoryActionHashTable.put(category, actionKeyHashSetNew);
					}
				// UPDATE falls through to CRETAE here, so both map the action to its GUI job when
				// one is given.
				case CRETAE:
					if(guiJob != null){
						actionRepositoryHashTable.put(actionName, guiJob);
					}
				break;
				case REMOVE:
					// Removes the action's mapping from the detached table passed in by
					// removeProviderRepository.
					actionRepositoryHashTable.remove(actionName);
				break;
			}
			
			StringVector categoryVector = actionRepository.getCategoryVector();
			for(int index2 = 0; index2 < categoryVector.size(); index2++){
				String category = categoryVector.get(index2);
				HashSet actionKeyHashSet = (HashSet) categoryActionHashTable.get(category);
				// REMOVE deletes a set entry equal to this newly built key.
				GuiActionKey guiActionKey = new GuiActionKey(provider, actionName, guiJob);
				switch(oper){
					case CRETAE:
						// CRETAE creates the category set if needed and falls through to UPDATE;
						// UPDATE needs no null check because the first pass has already stored a
						// set for each of this action's categories.
						if(actionKeyHashSet == null){
							actionKeyHashSet = new HashSet();
							categoryActionHashTable.put(category, actionKeyHashSet);
						}
					case UPDATE:
						// Display name, description and internal flag are set on the new key
						// before it is added to the set.
						guiActionKey.setDisplayName(displayName);
						guiActionKey.setDescription(description);
						guiActionKey.setIsInternal(isInternal);
						actionKeyHashSet.add(guiActionKey);
					break;
					case REMOVE:
						actionKeyHashSet.remove(guiActionKey);	
				}
			}
		}
	}

}
