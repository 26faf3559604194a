// Stand-in for the outside CMDB server: a customer's stored TQL patterns, their registration and kept results, and the notices of their changes.
package com.mercury.topaz.cmdb.shared.tql.operation.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.base.CmdbException;
import com.mercury.topaz.cmdb.shared.change.CmdbChange;
import com.mercury.topaz.cmdb.shared.change.CmdbChanges;
import com.mercury.topaz.cmdb.shared.change.impl.CmdbChangesImpl;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.model.data.CmdbData;
import com.mercury.topaz.cmdb.shared.tql.change.impl.TqlChangeAddAdmin;
import com.mercury.topaz.cmdb.shared.tql.change.impl.TqlChangeRemoveAdmin;
import com.mercury.topaz.cmdb.shared.tql.change.impl.TqlChangeUpdateAdmin;
import com.mercury.topaz.cmdb.shared.tql.change.impl.TqlResultChange;
import com.mercury.topaz.cmdb.shared.tql.change.manage.AbstractTqlAdminChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.tql.change.manage.AbstractTqlChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.result.TqlModifiableResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.impl.TqlResultFactory;
import com.mercury.topaz.cmdb.shared.tql.result.version.CmdbVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TqlRepository {
	/** Results bigger than this (objects and links) are handed out in chunks of this size. */
	public static final int CHUNK_SIZE = 5000;

	private final CmdbStore store;
	/** pattern name -> stored pattern */
	private final Map patterns = new LinkedHashMap();
	/** pattern name -> time (ms) a temporary pattern of the result repository expires */
	private final Map expiries = new HashMap();
	/** names of the patterns registered for result notices */
	private final List registered = new ArrayList();
	/** pattern name -> match kept for a live pattern, the base of its next notices */
	private final Map kept = new HashMap();
	/** pattern name -> result version */
	private final Map resultVersions = new HashMap();
	/** chunk request id -> the full result being handed out in chunks */
	private final Map chunked = new HashMap();
	private long nextChunkedId = 1;

	private TqlRepository(CmdbStore store) {
		this.store = store;
	}

	public static TqlRepository of(final CmdbStore store) {
		return store.part(TqlRepository.class, () -> {
			TqlRepository repository = new TqlRepository(store);
			store.addUpdateHook(repository::refresh);
			return repository;
		});
	}

	public CmdbClassModel model() {
		return TqlEngine.model(store);
	}

	// ---------------- definitions

	/** A copy of the stored pattern, null when there is none. */
	public synchronized Pattern get(String name) {
		dropExpired();
		Pattern pattern = (Pattern) patterns.get(name);
		return pattern == null ? null : PatternDefinitionFactory.copyOf(pattern);
	}

	public synchronized List all() {
		dropExpired();
		List copies = new ArrayList();
		for (Iterator it = patterns.values().iterator(); it.hasNext();) {
			copies.add(PatternDefinitionFactory.copyOf((Pattern) it.next()));
		}
		return copies;
	}

	private Pattern stored(CmdbPatternID id) {
		dropExpired();
		Pattern pattern = id == null ? null : (Pattern) patterns.get(id.getPatternName());
		if (pattern == null) {
			throw new CmdbException("No TQL pattern named " + (id == null ? null : id.getPatternName()));
		}
		return pattern;
	}

	public Pattern create(Pattern pattern) {
		Pattern copy;
		synchronized (this) {
			if (get(pattern.getName()) != null) {
				throw new CmdbException("A TQL pattern named " + pattern.getName() + " already exists");
			}
			copy = PatternDefinitionFactory.copyOf(pattern);
			TqlEngine.evaluate(copy, TqlEngine.Universe.of(store), model());
			PatternDefinitionFactory.setVersion(copy, 1);
			patterns.put(copy.getName(), copy);
			keepIfLive(copy);
		}
		publishDefinition(new TqlChangeAddAdmin(PatternDefinitionFactory.copyOf(copy)));
		return PatternDefinitionFactory.copyOf(copy);
	}

	public Pattern update(Pattern pattern) {
		Pattern previous;
		Pattern copy;
		synchronized (this) {
			previous = stored(pattern.getID());
			copy = PatternDefinitionFactory.copyOf(pattern);
			TqlEngine.evaluate(copy, TqlEngine.Universe.of(store), model());
			PatternDefinitionFactory.setVersion(copy, previous.getPatternVersion().getVersionNumber() + 1);
			patterns.put(copy.getName(), copy);
			kept.remove(copy.getName());
			keepIfLive(copy);
		}
		publishDefinition(new TqlChangeUpdateAdmin(PatternDefinitionFactory.copyOf(previous), PatternDefinitionFactory.copyOf(copy)));
		return PatternDefinitionFactory.copyOf(copy);
	}

	/** The removed pattern, null when there was none. */
	public Pattern remove(CmdbPatternID id) {
		Pattern removed;
		synchronized (this) {
			dropExpired();
			removed = (Pattern) patterns.remove(id.getPatternName());
			registered.remove(id.getPatternName());
			kept.remove(id.getPatternName());
			resultVersions.remove(id.getPatternName());
			expiries.remove(id.getPatternName());
		}
		if (removed != null) {
			publishDefinition(new TqlChangeRemoveAdmin(removed));
		}
		return removed;
	}

	/** Keeps the pattern in the result repository until the time-out (ms) passes; no notices are sent for it. */
	public synchronized void addTemporary(Pattern pattern, long timeout) {
		Pattern copy = PatternDefinitionFactory.copyOf(pattern);
		PatternDefinitionFactory.setVersion(copy, 1);
		patterns.put(copy.getName(), copy);
		expiries.put(copy.getName(), new Long(System.currentTimeMillis() + timeout));
	}

	private void dropExpired() {
		long now = System.currentTimeMillis();
		for (Iterator it = new ArrayList(expiries.entrySet()).iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (((Long) entry.getValue()).longValue() < now) {
				patterns.remove(entry.getKey());
				expiries.remove(entry.getKey());
			}
		}
	}

	/** Sets (or, with append, merges into) the default layout of the stored pattern. */
	public void setLayout(CmdbPatternID id, PatternLayout layout, boolean append) {
		Pattern previous;
		Pattern copy;
		synchronized (this) {
			previous = stored(id);
			ModifiablePattern changed = PatternDefinitionFactory.copyOf(previous);
			if (append && changed.getLayout() != null) {
				changed.getLayout().append(layout);
			}
			else {
				changed.setDefaultLayout(layout);
			}
			PatternDefinitionFactory.setVersion(changed, previous.getPatternVersion().getVersionNumber() + 1);
			patterns.put(changed.getName(), changed);
			copy = changed;
		}
		publishDefinition(new TqlChangeUpdateAdmin(PatternDefinitionFactory.copyOf(previous), PatternDefinitionFactory.copyOf(copy)));
	}

	public synchronized void register(CmdbPatternID id) {
		Pattern pattern = stored(id);
		if (!registered.contains(pattern.getName())) {
			registered.add(pattern.getName());
		}
		keepIfLive(pattern);
	}

	public synchronized void unregister(CmdbPatternID id) {
		Pattern pattern = stored(id);
		registered.remove(pattern.getName());
		if (!isLive(pattern)) {
			kept.remove(pattern.getName());
		}
	}

	/** A live pattern (active, or registered) has its result kept and its result changes sent out. */
	private boolean isLive(Pattern pattern) {
		return !expiries.containsKey(pattern.getName())
				&& (registered.contains(pattern.getName()) || (pattern.getState() != null && pattern.getState().isActive()));
	}

	private void keepIfLive(Pattern pattern) {
		if (isLive(pattern) && !kept.containsKey(pattern.getName())) {
			kept.put(pattern.getName(), TqlEngine.evaluate(pattern, TqlEngine.Universe.of(store), model()));
		}
	}

	// ---------------- results

	/** The current match of the stored pattern, over its data source. */
	public synchronized TqlEngine.Match match(CmdbPatternID id) {
		return match(stored(id), 0);
	}

	/** The current match of the pattern (stored or not), over its data source. */
	public synchronized TqlEngine.Match match(Pattern pattern) {
		return match(pattern, 0);
	}

	private TqlEngine.Match match(Pattern pattern, int depth) {
		CmdbPatternID source = pattern.getDataSource() == null ? null : pattern.getDataSource().getPatternId();
		if (source == null) {
			return TqlEngine.evaluate(pattern, TqlEngine.Universe.of(store), model());
		}
		if (depth > patterns.size()) {
			throw new CmdbException("The data sources of TQL pattern " + pattern.getName() + " lead back to it");
		}
		TqlEngine.Match over = match(stored(source), depth + 1);
		return TqlEngine.evaluate(pattern, TqlEngine.Universe.of(over), model());
	}

	public synchronized CmdbVersion version(CmdbPatternID id) {
		Pattern pattern = stored(id);
		return TqlResultFactory.createVersion(pattern.getPatternVersion().getVersionNumber(), resultVersion(pattern.getName()));
	}

	private long resultVersion(String name) {
		Long version = (Long) resultVersions.get(name);
		return version == null ? 0 : version.longValue();
	}

	/** The stored pattern's layout when none is given. */
	public synchronized PatternLayout layoutOf(CmdbPatternID id, PatternLayout layout) {
		return layout != null ? layout : stored(id).getLayout();
	}

	/** Keeps a result that is to be handed out in chunks; returns its id. */
	public synchronized long keepChunked(TqlResultMap result) {
		long id = nextChunkedId++;
		chunked.put(new Long(id), result);
		return id;
	}

	/** The chunk of a kept result: its objects and links from index on, at most CHUNK_SIZE of them. */
	public synchronized TqlModifiableResultMap chunk(long id, int index) {
		TqlResultMap full = (TqlResultMap) chunked.get(new Long(id));
		if (full == null) {
			throw new CmdbException("No chunked TQL result " + id);
		}
		TqlModifiableResultMap chunk = ResultSlicer.slice(full, index * CHUNK_SIZE, CHUNK_SIZE);
		chunk.setVersion(full.getCmdbVersion());
		if ((index + 1) * CHUNK_SIZE >= full.size()) {
			chunked.remove(new Long(id));
		}
		return chunk;
	}

	// ---------------- notices

	/** After a model update: recomputes each live pattern and sends the differences to the TQL listeners. */
	public void refresh() {
		List notices = new ArrayList();
		synchronized (this) {
			dropExpired();
			for (Iterator it = patterns.values().iterator(); it.hasNext();) {
				Pattern pattern = (Pattern) it.next();
				if (!isLive(pattern)) {
					continue;
				}
				TqlEngine.Match now;
				try {
					now = match(pattern, 0);
				}
				catch (CmdbException e) {
					continue;
				}
				TqlEngine.Match before = (TqlEngine.Match) kept.put(pattern.getName(), now);
				if (before == null) {
					continue;
				}
				TqlModifiableResultMap added = TqlResultFactory.createModifiableResultMap();
				TqlModifiableResultMap removed = TqlResultFactory.createModifiableResultMap();
				TqlModifiableResultMap updated = TqlResultFactory.createModifiableResultMap();
				diff(before, now, pattern.getLayout(), added, removed, updated);
				if (added.size() + removed.size() + updated.size() == 0) {
					continue;
				}
				long resultVersion = resultVersion(pattern.getName()) + 1;
				resultVersions.put(pattern.getName(), new Long(resultVersion));
				CmdbVersion version = TqlResultFactory.createVersion(pattern.getPatternVersion().getVersionNumber(), resultVersion);
				Pattern copy = PatternDefinitionFactory.copyOf(pattern);
				CmdbChanges changes = new CmdbChangesImpl();
				if (removed.size() > 0) {
					removed.setVersion(version);
					changes.add(new TqlResultChange(TqlResultChange.REMOVE, copy, removed, version));
				}
				if (added.size() > 0) {
					added.setVersion(version);
					changes.add(new TqlResultChange(TqlResultChange.ADD, copy, added, version));
				}
				if (updated.size() > 0) {
					updated.setVersion(version);
					changes.add(new TqlResultChange(TqlResultChange.UPDATE, copy, updated, version));
				}
				notices.add(changes);
			}
		}
		for (Iterator it = notices.iterator(); it.hasNext();) {
			store.publish(AbstractTqlChangeListenerFineGrained.class, (CmdbChanges) it.next());
		}
	}

	private void diff(TqlEngine.Match before, TqlEngine.Match now, PatternLayout layout, TqlModifiableResultMap added,
			TqlModifiableResultMap removed, TqlModifiableResultMap updated) {
		CmdbClassModel model = model();
		for (Iterator it = now.visible.iterator(); it.hasNext();) {
			PatternElementNumber number = (PatternElementNumber) it.next();
			boolean isLink = now.links.containsKey(number);
			Map old = isLink ? before.linksOf(number) : before.objectsOf(number);
			Map current = isLink ? now.linksOf(number) : now.objectsOf(number);
			for (Iterator elements = current.entrySet().iterator(); elements.hasNext();) {
				Map.Entry entry = (Map.Entry) elements.next();
				CmdbData was = (CmdbData) old.get(entry.getKey());
				CmdbData is = (CmdbData) entry.getValue();
				if (was == null) {
					ResultSlicer.add(added, number, is, layout, model);
				}
				else if (!TqlEngine.sameContent(was, is)) {
					ResultSlicer.add(updated, number, is, layout, model);
				}
			}
			for (Iterator elements = old.entrySet().iterator(); elements.hasNext();) {
				Map.Entry entry = (Map.Entry) elements.next();
				if (!current.containsKey(entry.getKey())) {
					ResultSlicer.add(removed, number, (CmdbData) entry.getValue(), layout, model);
				}
			}
		}
	}

	private void publishDefinition(CmdbChange change) {
		CmdbChanges changes = new CmdbChangesImpl();
		changes.add(change);
		store.publish(AbstractTqlAdminChangeListenerFineGrained.class, changes);
	}
}
