// Stand-in for the outside CMDB API: creates TQL results and result versions.
package com.mercury.topaz.cmdb.shared.tql.result.impl;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.result.TqlModifiableResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbLinkResultEntry;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbObjectResultEntry;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.ResultEntry;
import com.mercury.topaz.cmdb.shared.tql.result.version.CmdbVersion;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TqlResultFactory {
	public static TqlModifiableResultMap createModifiableResultMap() {
		return new ResultMap();
	}

	/** A modifiable copy of the result (same objects and links, same version). */
	public static TqlModifiableResultMap createModifiableResultMap(TqlResultMap result) {
		ResultMap copy = new ResultMap();
		for (ReadOnlyIterator it = result.getObjectResultEntryIterator(); it.hasNext();) {
			CmdbObjectResultEntry entry = (CmdbObjectResultEntry) it.next();
			copy.addObjects(entry.getElementNumber(), entry.getObjects());
		}
		for (ReadOnlyIterator it = result.getLinkResultEntryIterator(); it.hasNext();) {
			CmdbLinkResultEntry entry = (CmdbLinkResultEntry) it.next();
			copy.addLinks(entry.getElementNumber(), entry.getLinks());
		}
		copy.setVersion(result.getCmdbVersion());
		return copy;
	}

	public static CmdbVersion createVersion(long patternVersion, long resultVersion) {
		return new VersionImpl(patternVersion, resultVersion);
	}

	private static class ResultMap implements TqlModifiableResultMap {
		private final Map objects = new LinkedHashMap();
		private final Map links = new LinkedHashMap();
		private CmdbVersion version;

		public void addObject(PatternElementNumber number, CmdbObject object) {
			CmdbObjects own = (CmdbObjects) objects.get(number);
			if (own == null) {
				own = CmdbObjectFactory.createObjects();
				objects.put(number, own);
			}
			own.add(object);
		}

		public void addObjects(PatternElementNumber number, CmdbObjects added) {
			if (!objects.containsKey(number)) {
				objects.put(number, CmdbObjectFactory.createObjects());
			}
			for (ReadOnlyIterator it = added.getObjectsIterator(); it.hasNext();) {
				addObject(number, (CmdbObject) it.next());
			}
		}

		public void addLink(PatternElementNumber number, CmdbLink link) {
			CmdbLinks own = (CmdbLinks) links.get(number);
			if (own == null) {
				own = CmdbLinkFactory.createLinks();
				links.put(number, own);
			}
			own.add(link);
		}

		public void addLinks(PatternElementNumber number, CmdbLinks added) {
			if (!links.containsKey(number)) {
				links.put(number, CmdbLinkFactory.createLinks());
			}
			for (ReadOnlyIterator it = added.getLinksIterator(); it.hasNext();) {
				addLink(number, (CmdbLink) it.next());
			}
		}

		public void setVersion(CmdbVersion version) {
			this.version = version;
		}

		public boolean containsElementNumber(PatternElementNumber number) {
			return objects.containsKey(number) || links.containsKey(number);
		}

		public CmdbObjects getObjects(PatternElementNumber number) {
			return (CmdbObjects) objects.get(number);
		}

		public CmdbLinks getLinks(PatternElementNumber number) {
			return (CmdbLinks) links.get(number);
		}

		public ReadOnlyIterator getObjectResultEntryIterator() {
			List entries = new ArrayList();
			for (Iterator it = objects.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				entries.add(new ObjectEntry((PatternElementNumber) entry.getKey(), (CmdbObjects) entry.getValue()));
			}
			return ReadOnlyIteratorFactory.create(entries);
		}

		public ReadOnlyIterator getLinkResultEntryIterator() {
			List entries = new ArrayList();
			for (Iterator it = links.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				entries.add(new LinkEntry((PatternElementNumber) entry.getKey(), (CmdbLinks) entry.getValue()));
			}
			return ReadOnlyIteratorFactory.create(entries);
		}

		public int size() {
			int size = objectsSize();
			for (Iterator it = links.values().iterator(); it.hasNext();) {
				size += ((CmdbLinks) it.next()).size();
			}
			return size;
		}

		public int objectsSize() {
			int size = 0;
			for (Iterator it = objects.values().iterator(); it.hasNext();) {
				size += ((CmdbObjects) it.next()).size();
			}
			return size;
		}

		public CmdbVersion getCmdbVersion() {
			return version;
		}

		public String toString() {
			return "objects " + objects + ", links " + links + (version == null ? "" : ", version " + version);
		}
	}

	private abstract static class Entry implements ResultEntry {
		private final PatternElementNumber number;

		Entry(PatternElementNumber number) {
			this.number = number;
		}

		public PatternElementNumber getElementNumber() {
			return number;
		}
	}

	private static class ObjectEntry extends Entry implements CmdbObjectResultEntry {
		private final CmdbObjects objects;

		ObjectEntry(PatternElementNumber number, CmdbObjects objects) {
			super(number);
			this.objects = objects;
		}

		public CmdbObjects getObjects() {
			return objects;
		}

		public String toString() {
			return getElementNumber() + ": " + objects;
		}
	}

	private static class LinkEntry extends Entry implements CmdbLinkResultEntry {
		private final CmdbLinks links;

		LinkEntry(PatternElementNumber number, CmdbLinks links) {
			super(number);
			this.links = links;
		}

		public CmdbLinks getLinks() {
			return links;
		}

		public String toString() {
			return getElementNumber() + ": " + links;
		}
	}

	private static class VersionImpl implements CmdbVersion {
		private final long patternVersion;
		private final long resultVersion;

		VersionImpl(long patternVersion, long resultVersion) {
			this.patternVersion = patternVersion;
			this.resultVersion = resultVersion;
		}

		public CmdbVersion.Version getPatternVersion() {
			return number(patternVersion);
		}

		public CmdbVersion.Version getResultVersion() {
			return number(resultVersion);
		}

		public String toString() {
			return "pattern " + patternVersion + ", result " + resultVersion;
		}
	}

	public static CmdbVersion.Version number(final long number) {
		return new CmdbVersion.Version() {
			public long getVersionNumber() {
				return number;
			}

			public String toString() {
				return String.valueOf(number);
			}
		};
	}
}
