/*
 * Converts correlation rules to and from CMDB objects of class "correlationRule" by Java
 * serialization. rule2Object writes the whole rule into a byte array and stores it as one
 * property, next to the name, the active flag and the TQL name. object2Rule rebuilds the rule from
 * that byte array alone, and reads the name only for log messages. map2Rules and objects2rules
 * apply object2Rule to each object in turn, so one object that fails to convert stops the whole
 * call with a DortanorException.
 */
package dortanor.framework.server.correlation.dal;

import dortanor.common.correlation.types.CorrelationConstants;
import dortanor.common.correlation.types.CorrelationRule;
import dortanor.common.correlation.types.CorrelationRules;
import dortanor.common.system.exceptions.DortanorException;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CmdbRuleHelper {
	/**
	 * Names the logger below and is filled on first use through loadClass; nothing else reads it.
	 */
	static Class cmdbRuleHelperClass;
	/** Class Logger. */
	static Log log = LogFactory.getEasyLog(cmdbRuleHelperClass == null ? (cmdbRuleHelperClass = loadClass("dortanor.framework.server.correlation.dal.CmdbRuleHelper")) : cmdbRuleHelperClass);

	/**
	 * The rule and everything it refers to must be Serializable, or writeObject throws. That
	 * IOException is logged with the rule name and rethrown as a DortanorException that keeps only
	 * the message.
	 */
	public static CmdbObject rule2Object(DataFactory dataFactory,
			CorrelationRule rule) throws DortanorException {

		if (log.isDebugEnabled())
			log.debug(new StringBuffer().append(
					"converting rule 2 CmdbObject: ").append(rule).toString());
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bo);
		    oos.writeObject(rule);
		} catch (IOException e) {
			log.error(new StringBuffer().append("Failed to get rule stream: ").
					 append(rule.getName()).toString(), e);
			throw new DortanorException(e.getMessage());
		}
		CmdbProperties properties = CmdbPropertyFactory.createProperties();
		// The stored names differ from the rule getters: "ruleData" holds the TQL name and
		// "tqlName" holds the serialized bytes. ConfigurationAdapter searches "ruleData" by TQL
		// name and object2Rule reads the bytes from "tqlName", so both rely on this mapping.
		properties.add(CmdbPropertyFactory.createProperty("ruleName", rule.getName()));
		properties.add(CmdbPropertyFactory.createProperty("isActive", Boolean.valueOf(rule.isActive())));
		properties.add(CmdbPropertyFactory.createProperty("ruleData", rule.getTqlName()));
		properties.add(CmdbPropertyFactory.createProperty("tqlName", bo.toByteArray()));
		CmdbObject obj = dataFactory.createObject("correlationRule", properties);
		return obj;
	}


	/**
	 * Only the bytes in "tqlName" are turned back into a rule. A stream error or a missing class
	 * is logged and turned into a DortanorException. A payload that is not a CorrelationRule fails
	 * the cast below with an unchecked exception instead.
	 */
	public static CorrelationRule object2Rule(CmdbObject object)
			throws DortanorException {
		if (log.isDebugEnabled())
			log.debug(new StringBuffer().append(
					"converting CmdbObject 2 rule:").append(object.getID())
					.toString());
		String ruleName = (String) object.getProperty("ruleName").getValue();
		if (log.isDebugEnabled())
			log.debug(new StringBuffer().append("converting rule: ").append(
					ruleName).toString());
		CorrelationRule rule = null;
		try {
			byte b[] = (byte[]) object.getProperty("tqlName").getValue();
			ByteArrayInputStream bo = new ByteArrayInputStream(b);
			ObjectInputStream oos = new ObjectInputStream(bo);
		    rule = (CorrelationRule) oos.readObject();
		} catch (IOException e) {
			log.error(new StringBuffer().append("Failed to get rule stream: ").
					 append(ruleName).toString(), e);
			throw new DortanorException(e.getMessage());
		} catch (ClassNotFoundException e) {
			log.error(new StringBuffer().append("Failed to get rule stream: ").
					 append(ruleName).toString(), e);
			throw new DortanorException(e.getMessage());
		}
        return rule;
        
	}

	/**
	 * Only objects under CorrelationConstants.RULE_NODE are read, and the collection is sized to
	 * their count before conversion.
	 */
	public static CorrelationRules map2Rules(TqlResultMap map)
			throws DortanorException {
		if (log.isDebugEnabled())
			log.debug("converting graph 2 rules");
		CmdbObjects objects = map
				.getObjects(CorrelationConstants.RULE_NODE);
		ReadOnlyIterator iter = objects.getObjectsIterator();
		CorrelationRules rules = new CorrelationRules(objects.size());
		while (iter.hasNext()) {
			CmdbObject obj = (CmdbObject) iter.next();
			rules.add(object2Rule(obj));
		}
		return rules;
	}
	
	/**
	 * A null collection gives an empty CorrelationRules. Otherwise each object is converted in
	 * iterator order.
	 */
	public static CorrelationRules objects2rules(CmdbObjects cmdbObjects)
			throws DortanorException {
		CorrelationRules correlationRules;
		if (cmdbObjects == null) {
			correlationRules = new CorrelationRules();
		} else {
			correlationRules = new CorrelationRules(cmdbObjects.size());
			ReadOnlyIterator iter = cmdbObjects.getObjectsIterator();
			while (iter.hasNext()) {
				CmdbObject cmdbObject = (CmdbObject) iter.next();
				CorrelationRule correlationRule = object2Rule(cmdbObject);
				correlationRules.add(correlationRule);
			}
		}
		return correlationRules;
	}
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError because the caller is a
	 * static field initializer, which cannot throw checked exceptions.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	
}
