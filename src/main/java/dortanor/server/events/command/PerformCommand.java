/*
 * Turns event-rule action parameters into side effects: launching operating-system commands,
 * sending mail through JavaMail, creating raw events that are stored or passed to the event rules
 * manager, and obtaining a collectors utilities session bean. Input comes in two styles. A
 * ParamHashTable holds an "OSHV" vector, and each object in it is expanded by
 * EventRulesUtil.prepareParameters into its own table that is read by fixed names. A ParamVector
 * is read by position, using names that CommandManager.getParamDefName returns from the matching
 * action definition for positions 1, 2, 3 and so on. Command launches are serialized on a shared
 * lock, and the session bean home is cached in a static field across calls.
 */
package dortanor.server.events.command;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.ActionDefinition;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.RawEvent;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.ParamVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.Portable;
import dortanor.server.collectors.beans.utilities.CollectorsUtilitiesSession;
import dortanor.server.collectors.beans.utilities.CollectorsUtilitiesSessionHome;
import dortanor.server.events.activeevent.EventBasicRulesManager;
import dortanor.server.events.activeevent.EventRulesUtil;
import dortanor.server.utils.errors.ErrorMsgUtil;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Category;

public final class PerformCommand {
	
	/**
	 * Most debug and info calls below check isDebugEnabled or isInfoEnabled first, so log strings
	 * are only concatenated when they will be written.
	 */
	private static final Category cat = Category.getInstance(PerformCommand.class.getName());
	
	/**
	 * Property key under which the SMTP host from SystemParameters.MAIL_SERVER is handed to the
	 * JavaMail session.
	 */
	private static final String MAIL_SMPT_HOST = "mail.smtp.host"; 	  
  
	/**
	 * Lock taken by execute and the public performCommand, so only one thread at a time builds and
	 * launches a command; the mail and event methods do not take it.
	 */
	private static final Object semaphore = new Object();

	/**
	 * Shared across all calls; it is filled lazily by createCollectorsUtilitiesSession and set
	 * back to null when a lookup or create fails.
	 */
	private static CollectorsUtilitiesSessionHome collectorsUtilitiesSessionHome = null;

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private PerformCommand() {

	}

	/**
	 * Makes at most two attempts. If the first attempt (firstTime true) throws anything, the
	 * cached home is dropped and the method recurses once with false. A second failure is logged
	 * at debug level and thrown as a DortanorEventException with code 40085.
	 */
	private static CollectorsUtilitiesSession createCollectorsUtilitiesSession(boolean firstTime)
		throws DortanorEventException {
		try {
			// The lookup only runs when no home is cached, so later calls go straight to create().
			if (collectorsUtilitiesSessionHome == null) {
				collectorsUtilitiesSessionHome = (CollectorsUtilitiesSessionHome) Portable.lookUpEJB(
						"dortanor/CollectorsUtilitiesSessionHome", CollectorsUtilitiesSessionHome.class);
			}
			CollectorsUtilitiesSession collectorsUtilitiesSession = collectorsUtilitiesSessionHome.create();
			return collectorsUtilitiesSession;
		} catch (Exception ex) {
			// Clearing the cached home makes the retry perform a fresh lookup instead of calling
			// create() on the same home object again.
			if (firstTime) {
				collectorsUtilitiesSessionHome = null;
				return createCollectorsUtilitiesSession(false);
			}
			if (PerformCommand.cat.isDebugEnabled()) {
				PerformCommand.cat
						.debug(
							"PerformCommand.createCollectorsUtilitiesSession() Failed to lookup for CollectorsUtilitiesSession",
							ex);
			}
			throw new DortanorEventException("Failed to lookup for CollectorsUtilitiesSessionHome " + ex, 40085);
		}		
	}

	/**
	 * For each object in the "OSHV" parameter, builds that object's parameter table and runs the
	 * value of its "execute" parameter as one command string. actionParams must contain "OSHV", or
	 * the first getValue call throws. A failed launch is logged as a warning and the loop moves
	 * on, so this method never throws for a single command.
	 */
	public static void execute(ParamHashTable actionParams) {
		synchronized (semaphore) {
			// prepare the command according to the action_def
			// perform the command
			// if OSH than handle the commands for each OSH
			Param tmpParam = actionParams.getParamByName("OSHV");
			ObjectStateHolderVector oshv = (ObjectStateHolderVector) tmpParam.getValue();

			// One command is launched per object; an empty vector launches nothing.
			for (int i = 0; i < oshv.size(); ++i) {
				ObjectStateHolder osh = oshv.get(i);

				ParamHashTable formatedParamHashTable = EventRulesUtil.prepareParameters(osh, actionParams);

				// params is a fix parameter so no need to check for steal name
				tmpParam = formatedParamHashTable.getParamByName("execute");
				// The "execute" value must be a String, or the cast throws outside the inner try
				// and ends the whole loop.
				String command = (String) tmpParam.getValue(); // should be only one parameter

				// The try sits inside the loop, so one failing command does not stop commands for
				// the remaining objects.
				try {
					performCommand(command);
				} catch (Exception e) {
					cat.warn("PerformCommand.execute() Failed to perform "+command, e);
				}

			}
		}		
	}

	/**
	 * Builds a display string and an argument array from the same definition. Only the array is
	 * passed to exec; the string is used for logging and error text. A failure is logged at error
	 * level and is not rethrown to the caller.
	 */
	public static void performCommand(ActionDefinition actionDef, ParamVector formatedParamVector) {
		synchronized (semaphore) {
			// prepare the command according to the action_def
			// perform the command
			String command = getExecCommand(actionDef, formatedParamVector);
			// The array keeps each parameter value as one argument even when it contains spaces,
			// which exec(String) would split apart.
			String[] cmdArray = getExecCommandArray(actionDef, formatedParamVector);
			try {
				performCommand(command, cmdArray);
			} catch (Exception e) {
				cat.error("PerformCommand.performCommand() Failed to "+command+" for command: "+command, e);
			}
		}
	}

	/**
	 * Used by execute, where there is no argument array; passing null makes the helper use
	 * Runtime.exec(String), which splits the command on whitespace.
	 */
	private static void performCommand(String command) throws DortanorEventException {
		performCommand(command, null);
	}

	/**
	 * Starts the process and returns without waiting for it, reading its output or checking its
	 * exit code. Any exception from exec is wrapped as an event exception with code 40142.
	 */
	private static void performCommand(String command, String[] cmdArray) throws DortanorEventException {
		try {
			if (cat.isInfoEnabled()) {
				cat.info("PerformCommand.performCommand() -----------------Start command "+command+"-----------------");
			}
			if (cat.isInfoEnabled()) {
				cat.info("PerformCommand.performCommand() The command is: "+command);
			}
			if (cmdArray == null) {
				Runtime.getRuntime().exec(command);
			} else {
				Runtime.getRuntime().exec(cmdArray);
			}
			if (cat.isInfoEnabled()) {
				cat.info("PerformCommand.performCommand() -----------------End command "+command+"-----------------");
			}
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("PerformCommand.performCommand() Failed to "+command+" for command: "+command, ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to "+command+" for command: "+command, 40142);
		}
	}

	/**
	 * Sends one mail per object in "OSHV". A single MimeMessage and a single From address are
	 * reused, with From, To, Subject, text and sent date overwritten on each pass. A failed send
	 * is logged and the loop continues. A failure outside the inner try is also only logged, and
	 * nothing is thrown.
	 */
	public static void sendMail(ParamHashTable actionDefParams) {
    Param tmpParam = actionDefParams.getParamByName("OSHV");
    ObjectStateHolderVector oshv = (ObjectStateHolderVector)(tmpParam.getValue());
    
    // Taken once before the loop, so every message sent in this call carries the same sent date.
    Date time = new Date();
    javax.mail.Message msg = null;
    InternetAddress addr = new InternetAddress();
    try {
      //---------------- Building mail properties -------------------
      java.util.Properties prop = new java.util.Properties();
      prop.put(MAIL_SMPT_HOST, SystemParameters.MAIL_SERVER);
      
      // JavaMail builds the default session once and returns that same session on later calls, so
      // the SMTP host given here only counts when the default session is first created.
      Session tmpSession = Session.getDefaultInstance(prop, null);
      msg = new MimeMessage(tmpSession);
      String deliverTo,subject,text;
      
    	
      for(int i=0;i<oshv.size();i++){
        ObjectStateHolder osh = oshv.get(i);
        ParamHashTable formatedParamHashTable = EventRulesUtil.prepareParameters(osh, actionDefParams);

        //get email target.
        deliverTo = "" + formatedParamHashTable.getParamByName("To").getValue(); //should be the name of the To field
        subject = "";
        // Subject and Text are optional and fall back to empty strings.
        if (formatedParamHashTable.getParamByName("Subject")!=null){
        	subject += formatedParamHashTable.getParamByName("Subject").getValue();
        }
        text = "";
        if (formatedParamHashTable.getParamByName("Text")!=null) {
        	text += formatedParamHashTable.getParamByName("Text").getValue();
        }
        //--------- Just update <To> addresses -------------
        try {
          addr.setAddress(SystemParameters.MAIL_FROM);
          msg.setFrom(addr);
          // parse with strict set to false accepts a comma-separated list, so one "To" value can
          // address several recipients; setRecipients replaces any recipients left from the
          // previous pass.
          msg.setRecipients(javax.mail.Message.RecipientType.TO,InternetAddress.parse(deliverTo,false));
          msg.setSubject(subject);
          msg.setText(text);
          msg.setSentDate(time);
          Transport.send(msg);
        } catch (Exception e) {
          cat.error("PerformCommand.sendMail() Failed to sendMail to: "+deliverTo, e);
        }
      }
    } catch (Exception e) {
    	cat.error("PerformCommand.sendMail() Failed to sendMail", e);
    }
  }

	/**
	 * Reads the To, Subject and Text values by 1-based position from the "sendMail" action
	 * definition, sends a single message and rethrows any failure as code 40149. For example, if
	 * the definition lists params named A, B and C, then A supplies the recipients, B the subject
	 * and C the text.
	 */
	public static void sendMail(ParamVector formatedParamVector) throws DortanorEventException {
		try {
			// ---------------- Building mail properties -------------------
			java.util.Properties prop = new java.util.Properties();
			prop.put(MAIL_SMPT_HOST, SystemParameters.MAIL_SERVER);

			Session tmpSession = Session.getDefaultInstance(prop, null);
			javax.mail.Message msg = new MimeMessage(tmpSession);
			ActionDefinition actionDef = CommandManager.getCommandByKey("sendMail");

			Vector paramDefVector = actionDef.getParams();
			// Post-increment hands getParamDefName positions 1, 2 and 3 in turn across the three
			// reads below.
			int currentCount = 1;
			String paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			// The first parameter is required; if it is missing, the lookup returns null and the
			// NullPointerException ends up as code 40149.
			String deliverTo = "" + formatedParamVector.getParamByName(paramDefName).getValue();

			paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			String subject = "";
			if (formatedParamVector.getParamByName(paramDefName) != null) {
				subject = "" + formatedParamVector.getParamByName(paramDefName).getValue();
			}

			paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			String text = "";
			if (formatedParamVector.getParamByName(paramDefName) != null) {
				text = "" + formatedParamVector.getParamByName(paramDefName).getValue();
			}

			// --------- Just update <To> addresses -------------
			msg.setFrom(new InternetAddress(SystemParameters.MAIL_FROM));

			msg.setRecipients(javax.mail.Message.RecipientType.TO, InternetAddress.parse(deliverTo, false));
			msg.setSubject(subject);
			msg.setText(text);

			msg.setSentDate(new Date());

			if (cat.isInfoEnabled()) {
				cat
						.info("PerformCommand.sendMail() send mail to: "+ deliverTo+", subject: "+subject+", text: "+text);
			}
			Transport.send(msg);
		} catch (Exception e) {
			if (cat.isDebugEnabled()) {
				cat.debug("PerformCommand.sendMail() Failed to sendMail", e);
			}
			throw ErrorMsgUtil.getEventException("Failed to sendMail " + e, 40149);
		}
	}

	/**
	 * Resolves the name of the first parameter of the "addDiscoveryPattern" definition and reads
	 * its value as a String. It then obtains a collectors utilities session, with one retry, and
	 * removes it. A missing parameter, a value that is not a String, or a bean failure is reported
	 * as code 40146.
	 */
	public static void dispatchTask(EventContainerId eventContainerId, ParamVector formatedParamVector)
		throws DortanorEventException {
		try {
			ActionDefinition actionDef = CommandManager.getCommandByKey("addDiscoveryPattern");
			Vector paramDefVector = actionDef.getParams();
			int currentCount = 1;
			String paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount);
			String patternName = (String) formatedParamVector.getParamByName(paramDefName).getValue();

			// addDiscoveryPattern

			CollectorsUtilitiesSession collectorsUtilitiesSession = createCollectorsUtilitiesSession(true);
			// remove() ends the session bean instance that was just created.
			collectorsUtilitiesSession.remove();
		} catch (Exception ex) {
			if (PerformCommand.cat.isDebugEnabled()) {
				PerformCommand.cat.debug("PerformCommand.dispatchTask() Failed to dispatchTask", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to dispatchTask " + ex, 40146);
		}

	}

	/**
	 * Same sequence as dispatchTask, but the parameter name comes from the
	 * "removeDiscoveryPattern" definition and failures are reported as code 40147.
	 */
	public static void unDispatchTask(EventContainerId eventContainerId, ParamVector formatedParamVector)
		throws DortanorEventException {
		try {
			ActionDefinition actionDef = CommandManager.getCommandByKey("removeDiscoveryPattern");
			Vector paramDefVector = actionDef.getParams();
			int currentCount = 1;
			String paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount);
			String patternName = (String) formatedParamVector.getParamByName(paramDefName).getValue();

			CollectorsUtilitiesSession collectorsUtilitiesSession = createCollectorsUtilitiesSession(true);
			collectorsUtilitiesSession.remove();
		} catch (Exception ex) {
			if (PerformCommand.cat.isDebugEnabled()) {
				PerformCommand.cat.debug("PerformCommand.unDispatchTask() Failed to undispatchTask", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to undispatchTask " + ex, 40147);
		}

	}

	/**
	 * Same sequence as dispatchTask, with parameter names from "addDiscoveryPattern" and failures
	 * reported as code 40146.
	 */
	public static void dispatchTasks(StringVector eventContainerIds, ParamVector formatedParamVector)
		throws DortanorEventException {
		try {
			ActionDefinition actionDef = CommandManager.getCommandByKey("addDiscoveryPattern");
			Vector paramDefVector = actionDef.getParams();
			int currentCount = 1;
			String paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount);
			String patternName = (String) formatedParamVector.getParamByName(paramDefName).getValue();

			// addDiscoveryPattern

			CollectorsUtilitiesSession collectorsUtilitiesSession = createCollectorsUtilitiesSession(true);
			collectorsUtilitiesSession.remove();
		} catch (Exception ex) {
			if (PerformCommand.cat.isDebugEnabled()) {
				PerformCommand.cat.debug("PerformCommand.dispatchTasks() Failed to dispatchTasks", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to dispatchTasks " + ex, 40146);
		}

	}

	/**
	 * Parameter names come from the "addDiscoveryPattern" definition, so the value named by that
	 * definition's first parameter must be present and be a String. Failures are reported as code
	 * 40147.
	 */
	public static void unDispatchTasks(StringVector eventContainerIds, ParamVector formatedParamVector)
		throws DortanorEventException {
		try {
			ActionDefinition actionDef = CommandManager.getCommandByKey("addDiscoveryPattern");
			Vector paramDefVector = actionDef.getParams();
			int currentCount = 1;
			String paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount);
			String patternName = (String) formatedParamVector.getParamByName(paramDefName).getValue();

			// addDiscoveryPattern

			CollectorsUtilitiesSession collectorsUtilitiesSession = createCollectorsUtilitiesSession(true);
			collectorsUtilitiesSession.remove();
		} catch (Exception ex) {
			if (PerformCommand.cat.isDebugEnabled()) {
				PerformCommand.cat.debug("PerformCommand.unDispatchTasks() Failed to undispatchTasks", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to undispatchTasks " + ex, 40147);
		}

	}

	/**
	 * Reads six values by position from the "sendEvent" definition: category, internal id, type,
	 * message, severity and origin. It builds a RawEvent tagged with eventRuleCategory and wraps
	 * its object state in an EventMessage, which EventBasicRulesManager.performEventRules
	 * processes. Any failure is reported as code 40145.
	 */
	public static void performEventRule(String eventRuleCategory, EventContainerId containerId, ParamVector formatedParamVector)
		throws DortanorEventException {
		try {
			// first create message
			ActionDefinition actionDef = CommandManager.getCommandByKey("sendEvent");

			Vector paramDefVector = actionDef.getParams();
			int currentCount = 1;
			String paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			// Category and origin are cast to String, while internal id, type and message go
			// through "" +, so a null value becomes the text "null" instead of failing.
			String category = (String) formatedParamVector.getParamByName(paramDefName).getValue();

			paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			String internalId = "" + formatedParamVector.getParamByName(paramDefName).getValue();

			paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			String type = "" + formatedParamVector.getParamByName(paramDefName).getValue();

			paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			String message = "" + formatedParamVector.getParamByName(paramDefName).getValue();

			paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			// The severity value must be an Integer; a string such as "3" fails the cast.
			int severity = ((Integer) formatedParamVector.getParamByName(paramDefName).getValue()).intValue();

			paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			String origin = (String) formatedParamVector.getParamByName(paramDefName).getValue();

			// The same priority value goes into both the RawEvent and the EventMessage.
			int priority = 4;
			RawEvent rawEvent = new RawEvent(containerId, internalId, origin, category, type, priority,
				eventRuleCategory, new Date(), severity, message);

			EventMessage eventMsg = new EventMessage(priority, "general_system_event",
				0,new Date(), severity, "rawevent", containerId, 4, message, rawEvent.toOSH(), -1);
			EventBasicRulesManager manager = EventBasicRulesManager.getInstance();
			manager.performEventRules(eventMsg, true, null, null);

		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("PerformCommand.performEventRule() Failed to send event", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to send event " + ex, 40145);
		}
	}

	/**
	 * For each object in "OSHV", the container id is restored from the object itself, and the
	 * object's class is passed where performEventRule passes the rule category. Each event is
	 * stored through createRawEvent. The first failure is thrown, and the objects after it are not
	 * processed.
	 */
	public static void sendEvent(ParamHashTable actionDefParams) throws DortanorEventException {
		Param tmpParam = actionDefParams.getParamByName("OSHV");
		ObjectStateHolderVector oshv = (ObjectStateHolderVector) (tmpParam.getValue());
		for (int i = 0; i < oshv.size(); ++i) {
			ObjectStateHolder osh = oshv.get(i);
			ParamHashTable formatedParamHashTable = EventRulesUtil.prepareParameters(osh, actionDefParams);
			EventContainerId eventContainerId = EventContainerId.Factory.restoreId(osh);
			String containerClass = osh.getObjectClass();
			createRawEvent(containerClass, eventContainerId, formatedParamHashTable);
		}
	}

	/**
	 * The container id and class are taken once from userOrGroupOsh, so every event created here
	 * is attached to that user or group, while the field values come from each object in "OSHV" in
	 * turn.
	 */
	public static void sendEventToUserGroup(ParamHashTable actionDefParams, ObjectStateHolder userOrGroupOsh)
		throws DortanorEventException {
		Param tmpParam = actionDefParams.getParamByName("OSHV");
		ObjectStateHolderVector oshv = (ObjectStateHolderVector) (tmpParam.getValue());
		EventContainerId eventContainerId = EventContainerId.Factory.restoreId(userOrGroupOsh);
		String containerClass = userOrGroupOsh.getObjectClass();
		for (int i = 0; i < oshv.size(); ++i) {
			ObjectStateHolder osh = oshv.get(i);
			ParamHashTable formatedParamHashTable = EventRulesUtil.prepareParameters(osh, actionDefParams);
			createRawEvent(containerClass, eventContainerId, formatedParamHashTable);
		}
	}

	/**
	 * Reads the fixed names Category, Internal Id, Type, Fixed Severity, Message and Origin,
	 * builds a RawEvent and stores its object state through EventRulesUtil.createObjectToDb. All
	 * six parameters must exist, and Fixed Severity must be a non-null Integer. Any failure is
	 * reported as code 40145.
	 */
	private static void createRawEvent(String containerClass, EventContainerId eventContainerId,
		ParamHashTable formatedParamHashTable) throws DortanorEventException {
		try {
			// first create message
			String category = (String) formatedParamHashTable.getParamByName("Category").getValue();
			String internalId = "" + formatedParamHashTable.getParamByName("Internal Id").getValue();
			String type = "" + formatedParamHashTable.getParamByName("Type").getValue();
			Integer severity = (Integer) formatedParamHashTable.getParamByName("Fixed Severity").getValue();
			String message = "" + formatedParamHashTable.getParamByName("Message").getValue();
			String origin = (String) formatedParamHashTable.getParamByName("Origin").getValue();

			RawEvent rawEvent = new RawEvent(eventContainerId, internalId, origin, category, type,
				4, containerClass, new Date(), severity.intValue(), message);

			EventRulesUtil.createObjectToDb(rawEvent.toOSH());
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("PerformCommand.createRawEvent() Failed to send event", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to send event " + ex, 40145);
		}

	}

	/**
	 * Takes the internal id and origin from the caller and reads four values by position from the
	 * "sendEvent" definition: category, severity, message and type. Message and type may be absent
	 * and then become empty strings. The event is stored in the database, and failures are
	 * reported as code 60003.
	 */
	public static void createRawEvent(String eventRuleCategory, EventContainerId containerId, String internalId, String origin,
			ParamVector formatedParamVector) throws DortanorEventException {
		//get the event params, and create the raw event...
		
		try {
			ActionDefinition actionDef = CommandManager.getCommandByKey("sendEvent");
			Vector paramDefVector = actionDef.getParams();
			int currentCount = 1;
			String paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			String category = (String) formatedParamVector.getParamByName(paramDefName).getValue();

			paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			Integer severity = (Integer) formatedParamVector.getParamByName(paramDefName).getValue();
			
			
			paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			String message = "";
			if (formatedParamVector.getParamByName(paramDefName)!=null) {
				message += formatedParamVector.getParamByName(paramDefName).getValue();
			}
			
			paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			String type = "";
			if (formatedParamVector.getParamByName(paramDefName)!=null) {
				type += formatedParamVector.getParamByName(paramDefName).getValue();
			}
			RawEvent rawEvent = new RawEvent(containerId, internalId, origin, category, type, 4,
                                                                               eventRuleCategory, new Date(), severity.intValue(), message);

			EventRulesUtil.createObjectToDb(rawEvent.toOSH());
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("PerformCommand.createRawEvent() Failed to create raw event", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to create raw event " + ex,
					60003);
		}
	}

	/**
	 * Reads severity, message, type and the user-or-group value by position from the
	 * "sendMessageToUser" definition. It then throws UnsupportedOperationException, which the
	 * catch turns into code 40148, so every call ends in a DortanorEventException.
	 */
	public static void sendUserOrGroupEventAction(ParamVector formatedParamVector, String internalId)
			throws DortanorEventException {
		try {		
			ActionDefinition actionDef = CommandManager.getCommandByKey("sendMessageToUser");
			Vector paramDefVector = actionDef.getParams();
			int currentCount = 1;
			String paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			Object o = formatedParamVector.getParamByName(paramDefName).getValue();
			// Going through toString lets both an Integer and numeric text such as "5" work, while
			// non-numeric text throws NumberFormatException.
			Integer severity = new Integer(o.toString());
			
			paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			String message = null;
			// Unlike the optional reads elsewhere, the parameter itself must exist here; only its
			// value may be null, which leaves message null.
			if (formatedParamVector.getParamByName(paramDefName).getValue()!=null) {
				message = "" + formatedParamVector.getParamByName(paramDefName).getValue();
			}
			
			paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			String type = "" + formatedParamVector.getParamByName(paramDefName).getValue();
			
			paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++);
			
      o = formatedParamVector.getParamByName(paramDefName).getValue();
			Integer userOrUserGroup = new Integer(o.toString());
			
			throw new UnsupportedOperationException("can't support this opperation");
			
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("PerformCommand.sendUserOrGroupEventAction() Failed to send an event to a user/group",
						ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to send an event to a user/group " + ex,
					40148);
		}
	}

	/**
	 * With no executable set, the first parameter value is the whole command. Otherwise the
	 * executable is followed by each defined parameter value in order, separated by single spaces.
	 * For example, exe "ping" with values "h1" and 3 gives "ping h1 3".
	 */
	private static String getExecCommand(ActionDefinition actionDef, ParamVector formatedParamVector) {
		String command = "";

		String execCommand = actionDef.getExe();
		if (execCommand == null) {
			// use the command name
			command += formatedParamVector.get(0).getValue();
		} else {
			command += execCommand;
			Vector paramDefVector = actionDef.getParams();

			int currentCount = 1;
			String paramDefName = null;
			// The loop stops at the first position for which getParamDefName returns null. A
			// defined name with no matching value in formatedParamVector throws a
			// NullPointerException.
			while ((paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++)) != null) {
				command += " "+formatedParamVector.getParamByName(paramDefName).getValue();
			}
		}

		return command;
	}

	/**
	 * Produces the same items as getExecCommand, but the executable text is split on whitespace
	 * and each parameter value stays one element. For example, exe "cmd /c copy" with values "a
	 * b.txt" and "c.txt" gives [cmd, /c, copy, a b.txt, c.txt].
	 */
	private static String[] getExecCommandArray(ActionDefinition actionDef, ParamVector formatedParamVector) {
		Vector args = new Vector();
		String execCommand = actionDef.getExe();
		if (execCommand == null) {
			// use the command name
			StringTokenizer st = new StringTokenizer("" + formatedParamVector.get(0).getValue());
			while (st.hasMoreTokens()) {
				args.add(st.nextToken());
			}
		} else {
			StringTokenizer st = new StringTokenizer(execCommand);
			while (st.hasMoreTokens()) {
				args.add(st.nextToken());
			}
			Vector paramDefVector = actionDef.getParams();

			int currentCount = 1;
			String paramDefName = null;
			while ((paramDefName = CommandManager.getParamDefName(paramDefVector, currentCount++)) != null) {
				args.add("" + formatedParamVector.getParamByName(paramDefName).getValue());
			}
		}

		return (String[]) args.toArray(new String[args.size()]);
	}
}
