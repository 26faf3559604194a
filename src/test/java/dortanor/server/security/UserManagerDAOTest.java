/*
 * Starts the server once, stores the ACL super role and creates the map views v1 and v2 in the
 * CMDB, so the user profiles below can name them. Users are built as "user" objects that hold a
 * profile with a list of view profiles, then handed to UserManagerDAO. The tests read each user
 * back, authenticate it, change its password and views, and check that creating and removing a
 * user also adds and drops its role in the ACL model.
 */
package dortanor.server.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.misc.MessageDigest;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.security.acl.impl.AclDbFactory;
import dortanor.server.world.manager.WorldManagerDAO;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Users kept in the CMDB through UserManagerDAO of the running server, with their ACL roles. */
public class UserManagerDAOTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// The super role goes into the same ACL store where the tests later look up each user's
		// role.
		AclDbFactory.createDbAdaptor().setRole(new dortanor.common.system.acl.types.Role(SystemParameters.ACL_SUPER_ROLE));
		for (String view : new String[] {"v1", "v2"}) {
			// Both views exist before any test names them in a profile.
			ObjectStateHolder osh = new ObjectStateHolder("mapview", 0);
			osh.setAttribute(new AttributeStateHolder("mapview_name", view));
			WorldManagerDAO.getInstance().createOrUpdateObject(osh);
		}
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	private static ObjectStateHolder viewProfile(String view, boolean events) throws Exception {
		ObjectStateHolder vp = new ObjectStateHolder("viewprofile", 0);
		vp.setAttribute(new AttributeStateHolder("viewprofile_name", view));
		// The events flag is stored as a Boolean under this attribute name, and views() reads it
		// back under the same name.
		vp.setAttribute(new AttributeStateHolder("viewprofile_getevetns", Boolean.valueOf(events)));
		return vp;
	}

	/** view name to its "get events" flag, as the user's profile lists them */
	private static Map views(String user) throws Exception {
		// A TreeMap keeps the views in name order; Map.equals compares only content, so a
		// singletonMap can be checked against it.
		Map views = new TreeMap();
		for (Iterator it = UserManagerDAO.getInstance().getUserViews(user).iterator(); it.hasNext();) {
			ObjectStateHolder vp = (ObjectStateHolder) it.next();
			views.put(vp.getAttribute("viewprofile_name").getStringValue(), vp.getAttribute("viewprofile_getevetns").getValue());
		}
		return views;
	}

	@Test
	public void userIsCreatedReadAuthenticatedAndRemoved() throws Exception {
		UserManagerDAO users = UserManagerDAO.getInstance();
		ObjectStateHolder profile = new ObjectStateHolder("profile", 0);
		ObjectStateHolderVector list = new ObjectStateHolderVector();
		list.add(viewProfile("v1", true));
		profile.setAttribute(new AttributeStateHolder("profile_viewlist", list));
		ObjectStateHolder alice = new ObjectStateHolder("user", 0);
		alice.setAttribute(new AttributeStateHolder("user_login", "alice"));
		alice.setAttribute(new AttributeStateHolder("user_fullname", "Alice A"));
		alice.setAttribute(new AttributeStateHolder("user_profile", profile));
		users.createUser(alice);

		// The user is read back by login, with the attributes given at creation.
		ObjectStateHolder read = users.getUser("alice");
		assertEquals("Alice A", read.getAttribute("user_fullname").getStringValue());
		// getUserID must give the same CMDB id that the read object carries.
		assertEquals(users.getUserID("alice"), read.getCmdbObjectId());
		assertEquals(java.util.Collections.singletonMap("v1", Boolean.TRUE), views("alice"));
		// a user given no password gets its hashed login; the new user is an ACL user role
		String password = MessageDigest.hashPassword("alice");
		// A match returns a non-null value; a wrong password and an unknown login both return
		// null.
		assertNotNull(users.authenticateUser("alice", password));
		assertNull(users.authenticateUser("alice", "wrong"));
		assertNull(users.authenticateUser("nobody", password));
		// Creating the user also created an ACL role of the same name, marked as a user.
		assertTrue(AclDbFactory.createDbAdaptor().getModel().getRole("alice").isUser());

		users.removeUser("alice");
		assertNull(users.getUser("alice"));
		// Removal drops the user from the CMDB and its role from the ACL model.
		assertNull(AclDbFactory.createDbAdaptor().getModel().getRole("alice"));
	}

	@Test
	public void passwordAndProfileChanges() throws Exception {
		UserManagerDAO users = UserManagerDAO.getInstance();
		ObjectStateHolder bob = new ObjectStateHolder("user", 0);
		bob.setAttribute(new AttributeStateHolder("user_login", "bob"));
		bob.setAttribute(new AttributeStateHolder("user_password", "p1"));
		bob.setAttribute(new AttributeStateHolder("user_profile", new ObjectStateHolder("profile", 0)));
		users.createUser(bob);

		try {
			// A wrong old password throws DortanorDataException; the change with "p1" below then
			// succeeds, which shows the failed call left the password as it was.
			users.changePassword("bob", "bad", "p2");
			fail("password changed with a wrong old password");
		} catch (DortanorDataException expected) {
		}
		users.changePassword("bob", "p1", "p2");
		assertNotNull(users.authenticateUser("bob", "p2"));

		// v1 is added with events off, so the profile change below has a view to remove.
		users.addViewToUser("bob", "v1", false);
		ObjectStateHolder changes = new ObjectStateHolder("profile", 0);
		ObjectStateHolderVector added = new ObjectStateHolderVector();
		added.add(viewProfile("v2", true));
		ObjectStateHolderVector removed = new ObjectStateHolderVector();
		// The view to remove is given as a view profile with the same name as the one added.
		removed.add(viewProfile("v1", false));
		changes.setAttribute(new AttributeStateHolder("profile_added_Views", added));
		changes.setAttribute(new AttributeStateHolder("profile_removed_views", removed));
		users.updateProfile(changes, "bob", new ObjectStateHolderVector(), new ObjectStateHolderVector(), new ObjectStateHolderVector());
		// After the update v1 is gone and v2 is listed with events on.
		assertEquals(java.util.Collections.singletonMap("v2", Boolean.TRUE), views("bob"));
	}
}
