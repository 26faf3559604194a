/*
 * Groups shared constants into nested static classes by area: dotted setting key strings for
 * tasks, data access, queries and notification, fixed class-model names, default customer
 * identifiers and a few serializable singletons. Subsystem values compare by name, and the two
 * empty-value markers swap deserialized copies for their single instance. Each nested class is
 * initialized on first use, so objects such as the customer IDs or the RMI environment are built
 * only when their nested class is first touched.
 */
package dortanor.framework.shared.base;

import dortanor.framework.client.manage.api.impl.RmiEnvironment;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class MamConstants {

	/**
	 * Closed set of named subsystems: the private constructor limits creation to code inside
	 * MamConstants, which creates only the four constants below.
	 */
	public static final class Subsystem implements Serializable {

		private String _name;

		/**
		 * Name-to-instance registry filled by the constructor. It must stay declared above the
		 * constants: static fields initialize in textual order, so if it came after them the
		 * constructor would put into a null map and class initialization would fail with a
		 * NullPointerException.
		 */
		private static Map _instances = new HashMap();

		private Subsystem(String name) {
			this._name = name;
			_instances.put(this._name, this);
		}

		/**
		 * Equality and hashCode both use only the name, so a copy of CLASS_MODEL read from a
		 * stream equals the constant even when it is a different object.
		 */
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null || !(obj instanceof Subsystem)) {
				return false;
			} else {
				return _name.equals(((Subsystem) obj)._name);
			}
		}

		public int hashCode() {
			return _name.hashCode();
		}

		public String toString() {
			return _name;
		}

		/**
		 * Looks the name up in the registry, so a copy named "SUBSYSTEM: MODEL" maps back to
		 * MODEL; a name never registered yields null from the map.
		 */
		protected Object doReadResolve() throws ObjectStreamException {
			return _instances.get(this._name);
		}

		/**
		 * Constructing each constant also registers it in _instances under its name.
		 */
		public final static Subsystem CLASS_MODEL = new Subsystem("SUBSYSTEM: CLASS_MODEL");
		public final static Subsystem MODEL = new Subsystem("SUBSYSTEM: MODEL");
		public final static Subsystem PQL_RESULT = new Subsystem("SUBSYSTEM: PQL_RESULT");
		public final static Subsystem PQL_ADMIN = new Subsystem("SUBSYSTEM: PQL_ADMIN");

	}

	public static final class TASK {
		public static final class SettingsNames {
			public static final String PARAM_THREADS_POOL_SIZE_PROCESS = "task.threads.pool.size.process";
			public static final String PARAM_THREADS_POOL_SIZE_MODEL_TOPOLOGY = "task.threads.pool.size.modeltopology";
			public static final String PARAM_THREADS_POOL_SIZE_TQL_CALCULATOR = "task.threads.pool.size.tqlcalculator";
			public static final String PARAM_THREADS_POOL_SIZE_TQL_RESULT_REPOSITORY = "task.threads.pool.size.tqlresultrepository";
		}

		public static final int DEFAULT_TOTAL_THREADS_FOR_STATELESS_TASK = 6;
		public static final int DEFAULT_TOTAL_THREADS_FOR_MANY_READER_ONE_WRITER_TASK = 5;
	}

	public static final class Customer {

		public static final class Default {
			/**
			 * Built through the MamCustomerID factory from the number 1 when Default is first
			 * accessed.
			 */
			public static MamCustomerID ID = MamCustomerID.Factory.createMamCustomerID(1);
		}

		public static final class Global {
			/**
			 * Uses Integer.MIN_VALUE, the lowest int, so its number differs from the default
			 * customer's 1.
			 */
			public static final MamCustomerID ID = MamCustomerID.Factory.createMamCustomerID(Integer.MIN_VALUE);
		}

	}

	public static final class Property {
		/**
		 * Marker for a property with no value. Java serialization calls readResolve on an object
		 * just read, so any deserialized copy is swapped for this single instance and identity
		 * checks against EmptyValue still hold after a round trip.
		 */
		public static final Serializable EmptyValue = new Serializable() {
			protected Object readResolve() throws ObjectStreamException {
				return EmptyValue;
			}

			// Prints bracketed marker text rather than an empty string, unlike the class model
			// attribute marker below.
			public String toString() {
				return "[Empty CMDB property value]";
			}
		};
	}

	public static final int mamDefaultUserId = 911;

	public static final String CallerAplicationName = "MAM_";

	public static final class Graph {
		/**
		 * Largest int value: any int depth is at most this, and adding one to it would overflow to
		 * Integer.MIN_VALUE.
		 */
		public static final int GRAPH_MAX_DEPTH = Integer.MAX_VALUE;
	}

	public static final class DAL {

		/**
		 * Connection keys come in two groups, data model and class model, with matching suffixes;
		 * the data model group adds the two tablespace keys.
		 */
		public static final class SettingsNames {
			// data model db connection params
			public static final String DATA_MODEL_DB_TYPE = "dal.datamodel.db.type";
			public static final String DATA_MODEL_HOST_NAME = "dal.datamodel.host.name";
			public static final String DATA_MODEL_DB_NAME = "dal.datamodel.db.name";
			public static final String DATA_MODEL_USER_NAME = "dal.datamodel.user.name";
			public static final String DATA_MODEL_PASSWORD = "dal.datamodel.password";
			public static final String DATA_MODEL_SERVER = "dal.datamodel.server";
			public static final String DATA_MODEL_SID = "dal.datamodel.sid";
			public static final String DATA_MODEL_PORT = "dal.datamodel.port";
			public static final String DATA_MODEL_DATA_TABLE_SPACE_NAME = "dal.datamodel.data.tablespace.name";
			public static final String DATA_MODEL_INDEX_TABLE_SPACE_NAME = "dal.datamodel.index.tablespace.name";

			// xml specific
			public static final String CLASSMODEL_FILESYSTEM_FILE_NAME = "dal.classmodel.filesystem.file.name";
			public static final String CLASSMODEL_DEPLOYMENT_FILE_NAME = "dal.classmodel.deployment.file.name";

			// class model db connection params
			public static final String CLASS_MODEL_DB_TYPE = "dal.classmodel.db.type";
			public static final String CLASS_MODEL_HOST_NAME = "dal.classmodel.host.name";
			public static final String CLASS_MODEL_DB_NAME = "dal.classmodel.db.name";
			public static final String CLASS_MODEL_USER_NAME = "dal.classmodel.user.name";
			public static final String CLASS_MODEL_PASSWORD = "dal.classmodel.password";
			public static final String CLASS_MODEL_SERVER = "dal.classmodel.server";
			public static final String CLASS_MODEL_SID = "dal.classmodel.sid";
			public static final String CLASS_MODEL_PORT = "dal.classmodel.port";

			// DAOS:
			public static final String DATAMODEL_DAO_TYPE = "dal.datamodel.dao.type";
			public static final String CLASSMODEL_DAO_TYPE = "dal.classmodel.dao.type";
			public static final String CLASSMODEL_DEPLOYMENT_DAO_TYPE = "dal.classmodel.deployment.dao.type";

			// other params
			public static final String MAX_NAME_LENGTH_ALLOW = "dal.datamodel.max.name.length.allow";

			public static final String USE_TOPAZ_IDGEN = "dal.classmodel.use.idgen";

			// class attribute for Time
			public static final String CREATE_TIME_ATTRIBUTE_NAME = "dal.datamodel.createtime.attribute.name";
			public static final String UPDATE_TIME_ATTRIBUTE_NAME = "dal.datamodel.updatetime.attribute.name";

		}

		/**
		 * The DAO type values are short lowercase words, while the database type values contain
		 * spaces and mixed case.
		 */
		public static final class Values {

			// constant values:
			// values for daos
			public static final String DAO_TYPE_XML = "xml";
			public static final String DAO_TYPE_JDBC = "jdbc";
			public static final String DAO_TYPE_MOCk = "mock";

			// supported database reference
			public static final String DB_TYPE_ORACLE = "ORACLE Server";
			public static final String DB_TYPE_MSSQL = "SQL Server";
		}
	}

	public static final class ClassModel {

		public static final class Property {
			public static final String CMDB_ID = "cmdb_id";
			public static final String LINK_END1 = "link_end1";
			public static final String LINK_END2 = "link_end2";
			// default Names of class model properties that are in use
			public static final String NAME = "name"; // the display name
			public static final String DATA_SOURCE = "data_source"; // the data
																	// source of
																	// the class

		}

		public static final class Attribute {
			/**
			 * Same single-instance pattern as Property.EmptyValue: readResolve swaps deserialized
			 * copies for this object, but toString prints an empty string instead of a marker.
			 */
			public static final Serializable EmptyDefaultValue = new Serializable() {
				protected Object readResolve() throws ObjectStreamException {
					return EmptyDefaultValue;
				}

				public String toString() {
					return "";
				}
			};
		}

		public static final class Validation {
			public static final String PROPERTY_TYPE = "classmodel.validation.property.type";
			public static final String REQUIRED_PROPERTIES = "classmodel.validation.property.required";
		}

		public static final class ClassType {
			public static final String OBJECT = "OBJECT";
			public static final String LINK = "LINK";
		}

		public static final class ClassNames {

			// classes: root - object - link
			public static final String ROOT = "root";
			public static final String OBJECT = "object";

			public static final String LINK = "link";
			public static final String CMDB_CONTAINS_LINK_CLASS_NAME = "contains";

			public static final String JOIN_F = "join_f";
			public static final String COMPOUND_F = "compound_f";

		}

		public static final String CLASS_MODEL_PERSISTENCY_FILE = "classmodel.persistency.file";

		public static final String EMPTY_CLASS_NAME = "none";

		public static final String CMDB_NAME_SPACE = "mercury";

	}

	public static final class Tql {
		public static final class SettingsNames {
			public static final String PARAM_THREADS_POOL_SIZE = "tql.threads.pool.size";
			public static final String PARAM_SCHEDULER_TIMER_TIME = "tql.scheduler.timer.time";
			public static final String PARAM_RESULT_REPOSITORY_TIMER_TIME = "tql.resultrepository.timer.time";
			public static final String PARAM_PATTERN_COMMAND_TAKE_OVER_TIMEOUT = "tql.resultutils.patterntakeover.timeout";
			public static final String PARAM_ADHOC_VALIDATE = "tql.resultutils.adhoc.validate";
			public static final String PARAM_MAX_RESULTMAP_SIZE = "tql.resultutils.chunk.maxresultsize";
			public static final String PARAM_CHUNK_KEEPING_PERIOD_SECONDS = "tql.resultutils.chunk.keepingperiod.seconds";
		}

		public static final class Log {
			public static final String SCHEDULER_DECISION_MAKING_LOG_FILE = "cmdb.scheduler.decisionmaking";
			public static final String PATTERN_LOG_FILE = "cmdb.pattern";
		}
	}

	public static final class HA {
		public static final String VIEW_SYS_SERVICE_NAME = "ViewSys";

		public static final class PropertyNames {
			public static final String MAM_CONTROL_PROPERTY = "cmdbIsControlled";
		}

		public static final class PropertyValues {
			public static final String CMDB_CONTROL_PROPERTY_NO = "no";
		}
	}

	public static final class API {
		public static final String DEFAULT_BIND_NAME = "cmdb";
		public static final String SYSTEM_USER = "cmdb internal system user";
		/**
		 * Negative user numbers, -1 and -2, distinct from each other and from the default user id
		 * 911.
		 */
		public static final int CMDB_SYSTEM_USER = -1;
		public static final int BAC_SYSTEM_USER = -2;

		public static final String CMDB_CALLER_APP_NAME = "CMDB";

		public static final class RMI {
			/**
			 * Created once when the RMI nested class is first initialized; every reader of this
			 * field shares that one object.
			 */
			public static final RmiEnvironment DEFAULT_RMI_ENVIRONMENT = new RmiEnvironment();
		}
	}

	public static final class Notification {

		public static final String NUMBER_OF_PUBLISH_TASKS = "notification.number.of.publish.tasks";
		public static final String NOTIFICATION_JMS_CONNECTION_FACTORY = "notification.jms.connection.factory";
		public static final String NOTIFICATION_TOPIC_JNDI_NAME = "notification.topic.jndi.name";
		public static final String RETRIES_NUMBER = "notification.retry.number";
		public static final String INTERVAL_BETWEEN_RETRIES_MSEC = "notification.retry.interval.msec";

	}
}
