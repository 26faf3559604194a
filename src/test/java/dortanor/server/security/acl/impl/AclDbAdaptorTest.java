package dortanor.server.security.acl.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dortanor.common.system.acl.AclController;
import dortanor.common.system.acl.AclModel;
import dortanor.common.system.acl.types.Role;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.security.acl.AclDbAdaptor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The ACL model kept in the CMDB through the ACL DB adaptor of the running server. */
public class AclDbAdaptorTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	/**
	 * Compares by name only, so sets match whatever the order or instances of the roles.
	 */
	private static Set names(java.util.Collection roles) {
		Set names = new HashSet();
		for (Iterator it = roles.iterator(); it.hasNext();)
			names.add(((Role) it.next()).getName());
		return names;
	}

	@Test
	public void modelIsStoredAndReadBack() throws Exception {
		AclDbAdaptor adaptor = AclDbFactory.createDbAdaptor();
		// setModel replaces the stored model whole, so each test starts from acl.xml whatever the
		// other test left.
		adaptor.setModel(AclController.parseXml(getClass().getResourceAsStream("/tools/acl.xml")));

		AclController read = AclDbFactory.createDbAdaptor().getModel();
		assertEquals(new HashSet(java.util.Arrays.asList("bob", "editor", "viewer", "Admin")), names(read.getRoles()));
		assertTrue(read.getRole("bob").isUser());
		assertEquals("edits view v1", read.getRole("editor").getDescription());
		// resources and attachments came back: bob reaches viewer's grant through editor
		assertTrue(read.isPermitted("bob", "views", "v9", "N/C", 1));
		// editor holds a grant on host in v1 at level 2 that viewer lacks, so the two results
		// differ.
		assertTrue(read.isPermitted("editor", "views", "v1", "host", 2));
		assertFalse(read.isPermitted("viewer", "views", "v1", "host", 2));

		// a user's model holds the user and every role it reaches, nothing else
		AclModel bob = adaptor.getModel("bob");
		// The adaptor's per-user model is an AclController here; the cast is needed to list its
		// roles.
		assertEquals(new HashSet(java.util.Arrays.asList("bob", "editor", "viewer")), names(((AclController) bob).getRoles()));
		// An unknown user gives null, not an empty model.
		assertNull(adaptor.getModel("nobody"));
	}

	@Test
	public void rolesAreSetReplacedAndRemoved() throws Exception {
		AclDbAdaptor adaptor = AclDbFactory.createDbAdaptor();
		adaptor.setModel(AclController.parseXml(getClass().getResourceAsStream("/tools/acl.xml")));

		// a new role with its attachments by name
		adaptor.setRole(Role.parseXml("<role name=\"ops\"><attached_roles><role_name>viewer</role_name></attached_roles></role>"));
		assertTrue(adaptor.getModel().isPermitted("ops", "views", "v5", "N/C", 1));
		// set again without attachments: the old attachment is gone
		adaptor.setRole(new Role("ops", false));
		// The role is looked up again after each set, so this reads the replaced role, not a
		// cached one.
		assertFalse(adaptor.getModel().isPermitted("ops", "views", "v5", "N/C", 1));

		adaptor.removeRole("ops");
		assertNull(adaptor.getModel().getRole("ops"));

		// a new model replaces the stored one whole
		AclController small = new AclController();
		small.setRole(new Role("solo", true));
		adaptor.setModel(small);
		assertEquals(java.util.Collections.singleton("solo"), names(adaptor.getModel().getRoles()));
	}
}
