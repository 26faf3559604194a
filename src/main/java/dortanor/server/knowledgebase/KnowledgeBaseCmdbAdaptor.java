/*
 * Reads and changes the CMDB class model through the API from CmdbFacade, with every operation run
 * under CmdbFacade.CONTEXT. The two read methods run a whole-class-model query and return the
 * filled model as XML text or as serialized bytes. Each change is first staged as a class-model
 * update operation and then made effective by a separate commit command. Single changes stage and
 * commit together through executeClassModelTransaction, while valid-link batches stage every link
 * and commit once. The set methods check the model from CmdbFacade.getClassModel to pick create or
 * update, and failures inside API calls are logged, not thrown.
 */
package dortanor.server.knowledgebase;

import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.client.manage.api.CmdbApi;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClassDefinition;
import com.mercury.topaz.cmdb.shared.classmodel.operation.command.impl.ClassModelCommandCommitUpdates;
import com.mercury.topaz.cmdb.shared.classmodel.operation.query.impl.ClassModelQueryGetWholeClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.AbstractClassModelUpdate;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.cmdbclass.ClassModelUpdateCreateCmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.cmdbclass.ClassModelUpdateRemoveCmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.cmdbclass.ClassModelUpdateUpdateCmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.typedef.ClassModelUpdateAddTypeDefinition;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.typedef.ClassModelUpdateRemoveTypeDefinition;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.typedef.ClassModelUpdateUpdateTypeDefinition;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.validlink.ClassModelUpdateAddValidLink;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.validlink.ClassModelUpdateRemoveValidLink;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;
import com.mercury.topaz.cmdb.shared.classmodel.util.xml.XMLBuilder;
import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLink;
import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLinks;
import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;
import com.mercury.topaz.cmdb.shared.util.ObjectSerialization;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import org.apache.log4j.Category;

public class KnowledgeBaseCmdbAdaptor {

	/**
	 * One logger shared by all the static methods; each error call passes the exception so its
	 * stack trace is logged too.
	 */
	static Category cat = Category
			.getInstance(KnowledgeBaseCmdbAdaptor.class);

	/**
	 * Method returns the class model in XML format, or null on failure.
	 */
	public static String getClassModelXml() {
		String result = null;
		try {
			CmdbApi api = CmdbFacade.getApi();
			ClassModelQueryGetWholeClassModel getSchemaOp = new ClassModelQueryGetWholeClassModel(
					true);
			// The query object is filled by running it, so getClassModel is read from it only
			// after this call.
			api.executeCMDBOperation(getSchemaOp, CmdbFacade.CONTEXT);
			CmdbClassModel model = getSchemaOp.getClassModel();

			result = XMLBuilder.toXml(model);
		} catch (Exception e) {
			cat.error("Failed to get class model", e);
		}
		return result;
	}

	/**
	 * Runs the same query as getClassModelXml but returns the model serialized to bytes by
	 * ObjectSerialization; any exception on the way is logged and null is returned.
	 */
	public static byte[] getClassModelBytes() {
		byte result[] = null;
		try {
			CmdbApi api = CmdbFacade.getApi();
			ClassModelQueryGetWholeClassModel getSchemaOp = new ClassModelQueryGetWholeClassModel(
					true);
			api.executeCMDBOperation(getSchemaOp, CmdbFacade.CONTEXT);
			CmdbClassModel model = getSchemaOp.getClassModel();
			result = ObjectSerialization.objectToBytes(false, model);
		} catch (Exception e) {
			cat.error("Failed to get class model", e);
		}

		return result;
	}

	public static void setTypeDefinition(CmdbTypeDef typeDef) {
		// Creates when the model's type-def collection holds no element equal to typeDef (as
		// CmdbTypeDef.equals defines it), and updates otherwise. This lookup is outside any try,
		// so a failure here reaches the caller.
		if (!CmdbFacade.getClassModel().getAllTypeDefs().contains(typeDef))
			createTypeDefinition(typeDef);
		else
			updateTypeDefinition(typeDef);
	}

	public static void removeTypeDefinition(String typeName) {
		// Removal is by name only; it is staged and committed at once.
		AbstractClassModelUpdate op = new ClassModelUpdateRemoveTypeDefinition(
				typeName);
		executeClassModelTransaction(op, "remove type definition");
	}

	public static void setClass(CmdbClassDefinition classDef) {
		CmdbClassModelQuery classQuery = (CmdbClassModelQuery) CmdbFacade
				.getClassModel();
		// A null lookup by name means the class is absent, so it is created; any existing class of
		// that name is updated instead.
		if (classQuery.getClass(classDef.getName()) == null)
			createClass(classDef);
		else
			updateClass(classDef);
	}

	public static void removeClass(String className) {
		AbstractClassModelUpdate op = new ClassModelUpdateRemoveCmdbClass(
				className);
		executeClassModelTransaction(op, "remove class");
	}

	public static void createValidLinks(CmdbValidLinks linkVector) {
		ReadOnlyIterator readOnlyIterator = linkVector.getIterator();
		// Stages one add per link; a link that fails is only logged and the loop goes on, so the
		// commit below still runs, even for an empty collection.
		while (readOnlyIterator.hasNext()) {
			AbstractClassModelUpdate op = new ClassModelUpdateAddValidLink(
					(CmdbValidLink) readOnlyIterator.next());
			executeClassModelUpdateOperation(op, "create valid link");
		}
		// commit only once at the end of the loop
		executeClassModelCommitOperation("create valid link");
	}

	/**
	 * Links are staged for removal here, and one commit follows the loop.
	 */
	public static void removeValidLinks(CmdbValidLinks linkVector) {
		ReadOnlyIterator readOnlyIterator = linkVector.getIterator();
		while (readOnlyIterator.hasNext()) {
			// Each element is cast to CmdbValidLink; an element of another type throws
			// ClassCastException, which nothing here catches.
			AbstractClassModelUpdate op = new ClassModelUpdateRemoveValidLink(
					(CmdbValidLink) readOnlyIterator.next());
			executeClassModelUpdateOperation(op, "remove valid link");
		}
		// commit only once at the end of the loop
		executeClassModelCommitOperation("remove valid link");
	}

	/* private help methods */
	private static void executeClassModelTransaction(
			AbstractClassModelUpdate op, String action) {
		// Update first, then commit; because both helpers swallow exceptions, the commit is sent
		// even when the update failed.
		executeClassModelUpdateOperation(op, action);
		executeClassModelCommitOperation(action);
	}

	/**
	 * Sends one staged change; on failure the message is built from the action, e.g. "Failed to
	 * remove class".
	 */
	private static void executeClassModelUpdateOperation(
			AbstractClassModelUpdate op, String action) {
		try {
			CmdbApi api = CmdbFacade.getApi();
			api.executeCMDBOperation(op, CmdbFacade.CONTEXT);
		} catch (Exception e) {
			cat.error(new StringBuffer().append("Failed to ").append(action)
					.toString(), e);
		}
	}

	private static void executeClassModelCommitOperation(String action) {
		try {
			CmdbApi api = CmdbFacade.getApi();
			// The commit command carries no payload of its own; it acts on the updates sent
			// earlier under the same context.
			CmdbOperation opCommit = new ClassModelCommandCommitUpdates();
			api.executeCMDBOperation(opCommit, CmdbFacade.CONTEXT);
		} catch (Exception e) {
			cat.error("Failed on COMMIT after " + action, e);
		}
	}

	/**
	 * Reached from setTypeDefinition only when no equal type def is in the model.
	 */
	private static void createTypeDefinition(CmdbTypeDef typeDef) {
		AbstractClassModelUpdate op = new ClassModelUpdateAddTypeDefinition(
				typeDef);
		executeClassModelTransaction(op, "create type definition");
	}

	/**
	 * Reached from setTypeDefinition when an equal type def already exists.
	 */
	private static void updateTypeDefinition(CmdbTypeDef typeDef) {
		AbstractClassModelUpdate op = new ClassModelUpdateUpdateTypeDefinition(
				typeDef);
		executeClassModelTransaction(op, "update type definition");
	}

	/**
	 * Reached from setClass only when the name lookup returned null.
	 */
	private static void createClass(CmdbClassDefinition classDef) {
		AbstractClassModelUpdate op = new ClassModelUpdateCreateCmdbClass(
				classDef);
		executeClassModelTransaction(op, "create class");
	}

	/**
	 * Reached from setClass when a class of that name already exists.
	 */
	private static void updateClass(CmdbClassDefinition classDef) {
		AbstractClassModelUpdate op = new ClassModelUpdateUpdateCmdbClass(
				classDef);
		executeClassModelTransaction(op, "update class");
	}
}
