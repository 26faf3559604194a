package dortanor.framework.server.notification.task.publish;

import dortanor.framework.server.base.cfg.SettingsReader;
import dortanor.framework.server.manage.environment.GlobalEnvironment;
import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.server.notification.task.publish.impl.NotificationPublishManagerFactory;
import dortanor.framework.shared.base.MamConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates the notification publisher tasks, their per-customer publish managers and their names
 * from the settings: the setting "notification.number.of.publish.tasks" gives the number of
 * publisher tasks, named "Notification Publisher Task 1" to "... N". Without the setting there are
 * no publisher tasks.
 */
public class PublishTaskUtil {

	/**
	 * A name is this prefix plus a number from 1 to N. With 3 tasks: "Notification Publisher Task
	 * 1", "... 2" and "... 3". Managers find their task through this same string.
	 */
	public static final String PUBLISH_TASK_NAME_PREFIX = "Notification Publisher Task ";

	private SettingsReader _settingsReader;

	public PublishTaskUtil(SettingsReader settingsReader) {
		if (settingsReader == null) {
			throw new IllegalArgumentException("settings reader is null !!!");
		}
		_settingsReader = settingsReader;
	}

	/**
	 * The publisher task names in ascending order.
	 */
	public Set createPublishTaskNames() {
		// LinkedHashSet keeps insertion order, so the names come out ascending. The listeners
		// manager's rotation follows this order.
		Set names = new LinkedHashSet();
		int numberOfTasks = getNumberOfPublishTasks();
		// A count of zero or less gives an empty set, which ConcurrentLocalListenersManagerImpl
		// refuses.
		for (int i = 1; i <= numberOfTasks; i++) {
			names.add(PUBLISH_TASK_NAME_PREFIX + i);
		}
		return names;
	}

	/**
	 * One publisher task per name, to be launched in the local tasks manager.
	 */
	public List createNotificationPublisherTasks(GlobalEnvironment globalEnvironment) {
		List tasks = new ArrayList();
		// The names are rebuilt from the setting on each call. Tasks and managers match only while
		// the setting reads the same for both.
		Iterator names = createPublishTaskNames().iterator();
		while (names.hasNext()) {
			tasks.add(new NotificationPublisherTask(globalEnvironment, (String) names.next()));
		}
		return tasks;
	}

	/**
	 * One publish manager of the customer per publisher task, bound to it by the task name.
	 */
	public List createNotificationPublisherManagers(LocalEnvironment localEnvironment) {
		List managers = new ArrayList();
		Iterator names = createPublishTaskNames().iterator();
		while (names.hasNext()) {
			managers.add(NotificationPublishManagerFactory.create(localEnvironment, (String) names.next()));
		}
		return managers;
	}

	private int getNumberOfPublishTasks() {
		// 0 when the setting is absent.
		return _settingsReader.getInt(MamConstants.Notification.NUMBER_OF_PUBLISH_TASKS, 0);
	}
}
