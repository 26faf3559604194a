// Stand-in for the outside CMDB API: creates TQL patterns, their states and data sources.
package com.mercury.topaz.cmdb.shared.tql.definition.impl;

import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.PatternDataSource;
import com.mercury.topaz.cmdb.shared.tql.definition.PatternState;
import com.mercury.topaz.cmdb.shared.tql.definition.Priority.PatternPriorityType;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.CmdbPatternIDFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.result.version.CmdbVersion;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Objects;

public class PatternDefinitionFactory {
	/** A pattern with the given description and name; it starts inactive, persistent, at medium priority, over the whole CMDB. */
	public static ModifiablePattern createPattern(String description, String name, PatternGroupId groupId, PatternGraph graph) {
		return new PatternImpl(name, description, groupId, graph);
	}

	public static ModifiablePattern createPattern(String name, PatternGroupId groupId, PatternGraph graph) {
		return new PatternImpl(name, "", groupId, graph);
	}

	/** A copy of the pattern (graph, layout, state, data source) under another name and group. */
	public static ModifiablePattern createFromPattern(String name, Pattern pattern, PatternGroupId groupId) {
		PatternImpl copy = (PatternImpl) copyOf(pattern);
		copy.name = name;
		copy.groupId = groupId;
		copy.version = 0;
		return copy;
	}

	public static PatternState createPatternState(boolean persist, boolean active, PatternPriorityType priority, boolean notificationOnly) {
		return new State(persist, active, priority, notificationOnly);
	}

	/** Evaluates a pattern over the current result of the given pattern. */
	public static PatternDataSource createDataSource(CmdbPatternID patternId) {
		DataSource dataSource = new DataSource();
		dataSource.patternId = patternId;
		return dataSource;
	}

	/** A deep copy, so later changes of either leave the other alone. */
	public static ModifiablePattern copyOf(Pattern pattern) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(pattern);
			out.close();
			return (ModifiablePattern) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		}
		catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot copy pattern " + pattern.getName(), e);
		}
	}

	/** Sets the definition version of a stored pattern. */
	public static void setVersion(Pattern pattern, long version) {
		((PatternImpl) pattern).version = version;
	}

	private static class PatternImpl implements ModifiablePattern {
		String name;
		private final Description description;
		PatternGroupId groupId;
		private final PatternGraph graph;
		private PatternLayout layout;
		private PatternState state = new State(true, false, PatternPriorityType.MED_PRIORITY, false);
		private PatternDataSource dataSource = new DataSource();
		long version;

		PatternImpl(String name, String description, PatternGroupId groupId, PatternGraph graph) {
			this.name = name;
			this.description = new DescriptionImpl(description);
			this.groupId = groupId;
			this.graph = graph;
		}

		public CmdbPatternID getID() {
			return CmdbPatternIDFactory.createObjectID(name);
		}

		public String getName() {
			return name;
		}

		public Description getDescription() {
			return description;
		}

		public PatternGroupId getGroupId() {
			return groupId;
		}

		public PatternGraph getPatternGraph() {
			return graph;
		}

		public ModifiablePatternGraph getModifiableGraph() {
			return (ModifiablePatternGraph) graph;
		}

		public PatternLayout getLayout() {
			return layout;
		}

		public void setDefaultLayout(PatternLayout layout) {
			this.layout = layout;
		}

		public PatternState getState() {
			return state;
		}

		public void setState(PatternState state) {
			this.state = state;
		}

		public PatternDataSource getDataSource() {
			return dataSource;
		}

		public void setDataSource(PatternDataSource dataSource) {
			this.dataSource = dataSource;
		}

		public CmdbVersion.Version getPatternVersion() {
			final long number = version;
			return new CmdbVersion.Version() {
				public long getVersionNumber() {
					return number;
				}

				public String toString() {
					return String.valueOf(number);
				}
			};
		}

		public ModifiablePattern toModifiablePattern() {
			return copyOf(this);
		}

		/** Same definition: name, group, graph, layout, state and data source. */
		public boolean equals(Object o) {
			if (!(o instanceof PatternImpl)) {
				return false;
			}
			PatternImpl other = (PatternImpl) o;
			return Objects.equals(other.name, name) && Objects.equals(other.groupId, groupId) && Objects.equals(other.graph, graph)
					&& Objects.equals(other.layout, layout) && Objects.equals(other.state, state) && Objects.equals(other.dataSource, dataSource);
		}

		public int hashCode() {
			return Objects.hashCode(name);
		}

		public String toString() {
			return "pattern " + name + " (group " + groupId + ", " + state + "): " + graph;
		}
	}

	private static class DescriptionImpl implements Pattern.Description {
		private final String description;

		DescriptionImpl(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}

		public String toString() {
			return description;
		}
	}

	private static class State implements PatternState {
		private final boolean persist;
		private final boolean active;
		private final PatternPriorityType priority;
		private final boolean notificationOnly;

		State(boolean persist, boolean active, PatternPriorityType priority, boolean notificationOnly) {
			this.persist = persist;
			this.active = active;
			this.priority = priority;
			this.notificationOnly = notificationOnly;
		}

		public boolean isPresist() {
			return persist;
		}

		public boolean isActive() {
			return active;
		}

		public PatternPriorityType getPriority() {
			return priority;
		}

		public boolean isNotificationOnly() {
			return notificationOnly;
		}

		public boolean equals(Object o) {
			if (!(o instanceof State)) {
				return false;
			}
			State other = (State) o;
			return other.persist == persist && other.active == active && other.priority == priority && other.notificationOnly == notificationOnly;
		}

		public int hashCode() {
			return active ? 1 : 0;
		}

		public String toString() {
			return (active ? "active" : "inactive") + ", priority " + priority;
		}
	}

	private static class DataSource implements PatternDataSource {
		CmdbPatternID patternId;

		public CmdbPatternID getPatternId() {
			return patternId;
		}

		public void setPatternId(CmdbPatternID patternId) {
			this.patternId = patternId;
		}

		public boolean equals(Object o) {
			return o instanceof DataSource && Objects.equals(((DataSource) o).patternId, patternId);
		}

		public int hashCode() {
			return Objects.hashCode(patternId);
		}

		public String toString() {
			return patternId == null ? "whole CMDB" : "result of " + patternId;
		}
	}
}
