/*
 * Tests ActionManager, whose state is static and shared by every test method here. This test class
 * is itself an action provider: instructions name it by class name, and the manager calls its
 * public add method. A job registered under ACTION_MANAGER runs its instructions in order, and
 * each instruction receives the previous instruction's output. Provider repositories that are
 * added, updated or removed change what getActionListByCategory returns. A repository already
 * stored in the CMDB is loaded when the manager starts, and ActionPackageManager deploys and
 * removes repositories given as XML.
 */
package dortanor.server.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.ActionInstruction;
import dortanor.common.system.types.job.ActionKey;
import dortanor.common.system.types.job.ActionRepository;
import dortanor.common.system.types.job.GuiActionKey;
import dortanor.common.system.types.job.Input;
import dortanor.common.system.types.job.Job;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.job.ProviderRepository;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.packaging.Resource;
import dortanor.server.actions.providers.SchedulerProvider;
import dortanor.server.events.activeevent.EventRulesUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The action manager runs a provider's action by name, and a job (an action of the manager
 * itself) as a chain of instructions; it keeps the actions each provider offers per category.
 * The repositories are stored in the CMDB and loaded when the manager starts.
 */
public class ActionManagerTest {

	@BeforeClass
	public static void start() throws Exception {
		// The server must be up before anything is written to the CMDB.
		TestServer.start();
		Vector actions = new Vector();
		actions.add(new ActionRepository("fsck", null, new StringVector(new String[] {"disk"}), "Check", "", Boolean.FALSE));
		// The fsck repository is stored before any test runs, so whichever test first starts the
		// manager loads it; repositoriesAreStoredLoadedAndDeployed checks it under "disk" and
		// counts it in stored().
		EventRulesUtil.createObjectToDb(new ProviderRepository("p.Disks", actions).toOSH());
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	/** An action provider: adds "step" to "n". */
	public ParamHashTable add(ParamHashTable params) throws DortanorException {
		ParamHashTable out = new ParamHashTable();
		// Reads "n" and "step" as Integers and returns their sum as the new "n", for example n=1,
		// step=5 gives n=6.
		out.put(new Param("n", Integer.valueOf(((Integer) params.getParamValue("n")).intValue() + ((Integer) params.getParamValue("step")).intValue())));
		// "step" is passed on in the output so that the next instruction in a chain can use it
		// without an Input mapping.
		out.put(new Param("step", params.getParamValue("step")));
		return out;
	}

	/**
	 * Builds an instruction that targets this class as provider, with the action being the name of
	 * a method here; each Input names the parameter to fill and the parameter to take its value
	 * from.
	 */
	private static ActionInstruction instruction(String action, Input... inputs) throws DortanorException {
		ActionInstruction instruction = new ActionInstruction();
		instruction.setActionKey(ActionManagerTest.class.getName(), action);
		for (Input input : inputs)
			instruction.addInput(input);
		return instruction;
	}

	@Test
	public void jobChainsItsInstructions() throws Exception {
		Job job = new Job();
		// The job is keyed under the manager's own provider name, so it runs through
		// invokeAction(ACTION_MANAGER, "add twice", ...).
		job.setActionKey(ActionManager.ACTION_MANAGER, "add twice", Boolean.FALSE);
		// the first instruction takes "step" from "start"; the second gets the first one's output
		job.addInstruction(instruction("add", new Input("step", "start")));
		job.addInstruction(instruction("add"));
		ActionManager.addJob(job);

		ParamHashTable in = new ParamHashTable();
		in.put(new Param("n", Integer.valueOf(1)));
		in.put(new Param("start", Integer.valueOf(5)));
		// Trace: the first add gets step=start=5 and n=1, giving n=6 and step=5; the second add
		// gets that output, giving n=11.
		ParamHashTable out = ActionManager.getInstance().invokeAction(ActionManager.ACTION_MANAGER, "add twice", in);
		assertEquals(Integer.valueOf(11), out.getParamValue("n"));
		assertEquals(Boolean.TRUE, out.getParamValue("Succeed"));
		// the caller's table is left as it was
		assertNull(in.getParamValue("step"));

		// an input whose source is missing stops the job
		job.addInstruction(instruction("add", new Input("step", "absent")));
		try {
			ActionManager.getInstance().invokeAction(ActionManager.ACTION_MANAGER, "add twice", in);
			fail("missing parameter accepted");
		} catch (DortanorException e) {
			assertEquals("Missing parameter: absent", e.getMessage());
		}
		// Once the job is removed, the name no longer resolves and invokeAction raises the "No job
		// exist" error.
		ActionManager.removeJob(job);
		try {
			ActionManager.getInstance().invokeAction(ActionManager.ACTION_MANAGER, "add twice", in);
			fail("removed job ran");
		} catch (DortanorException e) {
			assertEquals("No job exist with name: add twice", e.getMessage());
		}
	}

	/**
	 * Builds a provider repository that holds one action with the given GUI job name, display name
	 * and categories.
	 */
	private static ProviderRepository repository(String provider, String action, String guiJob, String display, String... categories) throws Exception {
		Vector actions = new Vector();
		actions.add(new ActionRepository(action, guiJob, new StringVector(categories), display, "", Boolean.FALSE));
		return new ProviderRepository(provider, actions);
	}

	/**
	 * Searches the category's GuiActionKeys linearly by action name and returns null when the
	 * action is not listed there.
	 */
	private static GuiActionKey find(String category, String action) {
		Collection keys = ActionManager.getActionListByCategory(category);
		for (Object key : keys)
			if (((GuiActionKey) key).getName().equals(action))
				return (GuiActionKey) key;
		return null;
	}

	@Test
	public void providerActionsAreKeptPerCategory() throws Exception {
		ActionManager.addProviderRepository(repository("p.Hosts", "restart", "restart form", "Restart", "host", "node"));
		ActionManager.addProviderRepository(repository("p.Net", "ping", null, "Ping", "host"));
		Job form = new Job();
		form.setActionKey(ActionManager.ACTION_MANAGER, "restart form", Boolean.FALSE);
		ActionManager.addJob(form);

		// "host" holds restart from p.Hosts and ping from p.Net, so the count is 2.
		assertEquals(2, ActionManager.getActionListByCategory("host").size());
		assertEquals("Restart", find("node", "restart").getDisplayName());
		assertEquals("restart form", find("host", "restart").getJob());
		// getGuiJob resolves an action to the Job registered under its GUI job name; ping has no
		// GUI job name, so the next call gives null.
		assertSame(form, ActionManager.getGuiJob(new ActionKey("p.Hosts", "restart")));
		assertNull(ActionManager.getGuiJob(new ActionKey("p.Net", "ping")));

		// an update replaces the provider's actions and keeps the other providers'
		ActionManager.updateProviderRepository(repository("p.Hosts", "restart", "restart form", "Restart now", "host"));
		assertEquals(2, ActionManager.getActionListByCategory("host").size());
		assertEquals("Restart now", find("host", "restart").getDisplayName());
		assertEquals("Ping", find("host", "ping").getDisplayName());

		// Removing p.Hosts drops restart and leaves ping, and a later update of the no longer
		// known provider raises an exception with a message.
		ActionManager.removeProviderRepository(repository("p.Hosts", "restart", "restart form", "Restart now", "host"));
		assertNull(find("host", "restart"));
		assertTrue(find("host", "ping") != null);
		try {
			ActionManager.updateProviderRepository(repository("p.Hosts", "restart", null, "x", "host"));
			fail("update of an unknown provider accepted");
		} catch (DortanorException e) {
			assertFalse(e.getMessage().isEmpty());
		}
	}

	@Test
	public void updateKeepsTheCategoriesApart() throws Exception {
		ActionManager.addProviderRepository(repository("p.Db", "dump", null, "Dump", "db"));
		ActionManager.addProviderRepository(repository("p.Apps", "stop", null, "Stop", "app"));
		// an update with two actions in one category, one of them also in a category met before
		// and one in a category that is new
		Vector actions = new Vector();
		actions.add(new ActionRepository("stop", null, new StringVector(new String[] {"app", "db"}), "Stop", "", Boolean.FALSE));
		actions.add(new ActionRepository("start", null, new StringVector(new String[] {"app", "service"}), "Start", "", Boolean.FALSE));
		// p.Apps gets stop in app and db, and start in app and service, in place of its single
		// stop in app.
		ActionManager.updateProviderRepository(new ProviderRepository("p.Apps", actions));

		// "app" now holds stop and start; dump, from p.Db, was only ever in "db".
		assertEquals(2, ActionManager.getActionListByCategory("app").size());
		assertTrue(find("app", "dump") == null);
		// "db" holds p.Db's dump and p.Apps's stop.
		assertEquals(2, ActionManager.getActionListByCategory("db").size());
		assertEquals("Start", find("service", "start").getDisplayName());
		assertEquals(1, ActionManager.getActionListByCategory("service").size());
	}

	private static int stored() throws Exception {
		// Counts the providerrepository objects stored in the CMDB; a null result counts as zero.
		ObjectStateHolderVector stored = EventRulesUtil.getObjectListFromDb(new ObjectStateHolder("providerrepository", 4), ProviderRepository.getLayout(), 0);
		return stored == null ? 0 : stored.size();
	}

	@Test
	public void repositoriesAreStoredLoadedAndDeployed() throws Exception {
		// the one stored before the manager started
		ActionManager.getInstance();
		assertEquals("Check", find("disk", "fsck").getDisplayName());

		final byte[] xml = Files.readAllBytes(Paths.get(ActionManagerTest.class.getResource("/events/providerrepository.xml").toURI()));
		// The proxy Resource answers getData with the XML bytes and getSubSystemName with
		// "actions"; every other method returns null.
		Resource resource = (Resource) Proxy.newProxyInstance(Resource.class.getClassLoader(), new Class[] {Resource.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return method.getName().equals("getData") ? xml : method.getName().equals("getSubSystemName") ? "actions" : null;
			}
		});
		ActionPackageManager deployer = new ActionPackageManager();
		deployer.installResource(resource, null);
		assertEquals("Reboot", find("switch", "reboot").getDisplayName());
		// Installing stores the deployed repository next to the one from class setup, which makes
		// 2; uninstalling takes it back to 1.
		assertEquals(2, stored());
		deployer.uninstallResource(resource, null);
		assertNull(find("switch", "reboot"));
		assertEquals(1, stored());
	}

	/**
	 * A provider run by name reaches the web map bean it names through its home (the other beans'
	 * providers are run in their bean tests).
	 */
	@Test
	public void providersReachTheBeansTheyNameThroughTheirHomes() throws Exception {
		ParamHashTable params = new ParamHashTable();
		// Running sloTimer on an empty table returns the same table instance.
		assertSame(params, ActionManager.getInstance().invokeAction(SchedulerProvider.class.getName(), "sloTimer", params));
	}
}
