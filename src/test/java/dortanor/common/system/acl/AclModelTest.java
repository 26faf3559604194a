package dortanor.common.system.acl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dortanor.common.system.acl.types.Role;
import dortanor.common.system.knowledgebase.CmdbFacade;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mercury.topaz.cmdb.shared.classmodel.operation.query.impl.ClassModelQueryGetWholeClassModel;

/** The ACL model parsed from and written to XML as the server keeps it. */
public class AclModelTest {

	@BeforeClass
	public static void classModel() throws Exception {
		// as the server start does: the role checks consult the class model for super classes
		ClassModelQueryGetWholeClassModel op = new ClassModelQueryGetWholeClassModel(true);
		dortanor.server.common.cmdb.CmdbFacade.getApi().executeCMDBOperation(op, dortanor.server.common.cmdb.CmdbFacade.CONTEXT);
		CmdbFacade.init(op.getClassModel());
	}

	private static void assertRules(AclModel acl) {
		// own grant on the exact resource and class, in the asked bit only
		assertTrue(acl.isPermitted("editor", "views", "v1", "host", 2));
		assertFalse(acl.isPermitted("editor", "views", "v1", "host", 4));
		assertFalse(acl.isPermitted("editor", "views", "v2", "host", 2));
		// manager wide grant of viewer reaches bob through editor, two attachments down
		assertTrue(acl.isPermitted("bob", "views", "v9", "N/C", 1));
		assertTrue(acl.isPermitted("bob", "views", "v1", "host", 2));
		assertFalse(acl.isPermitted("bob", "events", "e1", "N/C", 1));
		// attachments do not run upwards; unknown users get nothing
		assertFalse(acl.isPermitted("viewer", "views", "v1", "host", 2));
		assertFalse(acl.isPermitted("nobody", "views", "v1", "N/C", 1));
		// the admin role is permitted everything
		assertTrue(acl.isPermitted("Admin", "events", "e1", "N/C", 64));
		// the model-wide question asks every role
		assertTrue(acl.isPermitted("views", "v1", "host", 2));
	}

	@Test
	public void parsesAndWritesTheModel() throws Exception {
		AclController acl;
		try (InputStream in = getClass().getResourceAsStream("/tools/acl.xml")) {
			acl = AclController.parseXml(in);
		}
		assertEquals(4, acl.getRoles().size());
		assertTrue(acl.getRole("bob").isUser());
		assertFalse(acl.getRole("editor").isUser());
		assertEquals("edits view v1", acl.getRole("editor").getDescription());
		assertTrue(acl.getRole("editor").getTempAttachments().isEmpty());
		assertRules(acl);

		String xml = acl.toXmlString();
		assertTrue(xml, xml.startsWith("<acl") && xml.trim().endsWith("</acl>"));
		AclController again = AclController.parseXml(xml);
		assertEquals(acl.getRoles().size(), again.getRoles().size());
		assertTrue(again.getRole("bob").isUser());
		assertRules(again);
	}

	/** A role may not be attached under a role it already reaches, nor may a user role be attached. */
	@Test
	public void attachRejectsCycleAndUser() throws Exception {
		AclController acl = AclController.parseXml(getClass().getResourceAsStream("/tools/acl.xml"));
		Role viewer = acl.getRole("viewer");
		try {
			viewer.attachRole(acl.getRole("editor"));
			org.junit.Assert.fail("cycle accepted");
		} catch (dortanor.common.system.exceptions.DortanorIllegalParameterException expected) {
		}
		try {
			viewer.attachRole(acl.getRole("bob"));
			org.junit.Assert.fail("user role attached");
		} catch (dortanor.common.system.exceptions.DortanorIllegalParameterException expected) {
		}
		try {
			viewer.setAttachedRoles(java.util.Collections.singleton(viewer));
			org.junit.Assert.fail("role attached to itself");
		} catch (dortanor.common.system.exceptions.DortanorIllegalParameterException expected) {
		}
		assertFalse(viewer.hasAttachedRole(acl.getRole("editor")));
	}

	/** A manager wide grant for one class holds for every resource of that class. */
	@Test
	public void managerWideGrantForAClass() throws Exception {
		AclController acl = AclController.parseXml(getClass().getResourceAsStream("/tools/acl.xml"));
		acl.getRole("editor").addAuthorizedResource(new dortanor.common.system.acl.types.AuthorizedResource("events", null, "host", 4));
		assertTrue(acl.isPermitted("editor", "events", "e1", "host", 4));
		assertFalse(acl.isPermitted("editor", "events", "e1", "host", 2));
	}
}
