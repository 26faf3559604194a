/*
 * Drives the view cache manager singleton with synthetic symbol changes for one view and customer,
 * then reads the accumulated changes back. A shared list of live symbols, guarded by synchronizing
 * on the list, is grown by the insert generator and sampled or shrunk by the update and delete
 * generators; each generator returns fresh symbol copies tagged with a temp type. test_01 pushes
 * one batch of each kind in order, test_02 counts the changes, and test_03 starts four endless
 * threads that insert, update, delete and poll concurrently.
 */
package dortanor.server.test;

import dortanor.common.system.types.mapsymbols.MapViewLight;
import dortanor.common.system.types.vectors.SymbolBaseVector;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewLightByName;
import dortanor.server.cache.viewcache.ViewCacheManager;
import dortanor.server.mapserver.symbols.MapSymbolNode;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * <h2>ViewCacheManagerTester tests the ViewCacheManager.</h2>
 * 
 */
public class ViewCacheManagerTester extends MamTester {
	//------------------------------------------------------------//

	private static final String TEST_VIEW = "xxx";
	/**
	 * Created lazily by getTestViewId; the same ID is used by every test and thread of this
	 * instance.
	 */
	private CmdbObjectID testViewId;
	MamCustomerID customerId = MamConstants.Customer.Default.ID;

	/**
	 * Live symbols in insertion order; every read and write happens inside synchronized
	 * (symbolsInTest), so the generator threads in test_03 see a consistent list.
	 */
	private List symbolsInTest = new ArrayList();
	/**
	 * Next label suffix, incremented only under the list lock, so every label is unique; the
	 * update and delete loops rely on that to count distinct symbols.
	 */
	private int symbolNum = 1;

	/**
	 * Fisrt test, adding data to the cache
	 */
	public void test_01_addToCache() throws Exception {
		CmdbObjectID viewId = getTestViewId();
		// Order matters: update and delete draw from symbolsInTest, which on a fresh tester is
		// filled only by the insert batch, so running them first would yield empty batches.
		ViewCacheManager.getInstance().addToCache(customerId, viewId,
				getInsertedSymbols());
		Thread.sleep(1500);

		ViewCacheManager.getInstance().addToCache(customerId, viewId,
				getUpdatedSymbols());
		Thread.sleep(1500);

		ViewCacheManager.getInstance().addToCache(customerId, viewId,
				getDeletedSymbols());
		Thread.sleep(1500);
	}

	// -----------------------------------------------------------------------------
	/**
	 * Test second of getting the changes
	 */
	public void test_02_getViewChanges() throws Exception {
		CmdbObjectID viewId = getTestViewId();
		// Prints the number of changes the cache returns for this customer and view; test_03 also
		// calls this from its polling thread every 5 seconds.
		Collection allChanges = ViewCacheManager.getInstance().getViewChanges(
				customerId, viewId, 60.0);
		println("============> " + allChanges.size() + " changes");
	}

	// -----------------------------------------------------------------------------
	public void test_03_multiThreadTest() throws Exception {
		// Final so the anonymous thread classes can capture it.
		final CmdbObjectID viewId = getTestViewId();

		// Insert thread
		Thread t0 = new Thread() {
			public void run() {
				try {
					// Loops until interrupted; an interrupt during sleep prints the trace and ends
					// the thread.
					while (true) {
						SymbolBaseVector insertedSymbols = getInsertedSymbols();
						ViewCacheManager.getInstance().addToCache(customerId,
								viewId, insertedSymbols);
						println(insertedSymbols.size()
								+ " symbols inserted");

						Thread.sleep(1500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		};
		// Each thread is started and the method returns without joining, so the test's completion
		// does not wait for them.
		t0.start();

		// Update thread
		Thread t1 = new Thread() {
			public void run() {
				try {
					while (true) {
						println("before update");
						SymbolBaseVector updatedSymbols = getUpdatedSymbols();
						ViewCacheManager.getInstance().addToCache(customerId,
								viewId, updatedSymbols);
						println(updatedSymbols.size()
								+ " symbols \t\t\tupdated");

						// Updates run three times as often as inserts and deletes, 500 ms against
						// 1500 ms.
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		};
		t1.start();

		// Delete thread
		Thread t2 = new Thread() {
			public void run() {
				try {
					while (true) {
						SymbolBaseVector deletedSymbols = getDeletedSymbols();
						ViewCacheManager.getInstance().addToCache(customerId,
								viewId, deletedSymbols);
						println(deletedSymbols.size()
								+ " symbols \t\t\t\t\tdeleted");

						Thread.sleep(1500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		};
		t2.start();

		// the getter thread
		Thread t3 = new Thread() {

			public void run() {
				try {
					// Catches any Exception, so a failure inside test_02 ends this polling thread.
					while (true) {
						test_02_getViewChanges();
						Thread.sleep(5000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		t3.start();

	}

	// -----------------------------------------------------------------------------
	final SymbolBaseVector getInsertedSymbols() {
		// Batch size is 10 plus a truncated random share of 100, giving between 10 and 109
		// symbols.
		int numSymbolsToInsert = (int) (10 + Math.random() * 100);

		SymbolBaseVector insertedSymbols = new SymbolBaseVector();
		synchronized (symbolsInTest) {
			for (int i = 0; i < numSymbolsToInsert; i++) {

				CmdbObjectID symbolId = CmdbObjectID.Factory.createObjectID();

				MapSymbolNode symbol = new MapSymbolNode(symbolId);
				symbol.setLabel("symbol_" + (symbolNum++));
				symbolsInTest.add(symbol);

				// A separate node with the same ID and label is sent to the cache, so the object
				// kept in symbolsInTest is never the one handed to the cache.
				MapSymbolNode insertedSymbol = new MapSymbolNode(symbolId);
				insertedSymbol.setLabel(symbol.getLabel());
				// temp type 1: inserted
				insertedSymbol.setTempType(1);
				insertedSymbols.add(insertedSymbol);
			}
		}

		return insertedSymbols;
	}

	// -----------------------------------------------------------------------------
	final SymbolBaseVector getUpdatedSymbols() {
		SymbolBaseVector updatedSymbols = new SymbolBaseVector();
		synchronized (symbolsInTest) {
			// Example: 10 live symbols give a max of 2, and 1 + random*2 truncates to 1 or 2; with
			// 1 to 7 symbols the count is 1; an empty list gives 0 and skips the loop.
			int maxSymbolsToUpdate = symbolsInTest.size() / 4;
			int numSymbolsToUpdate = symbolsInTest.isEmpty() ? 0
					: (int) (1 + Math.random() * maxSymbolsToUpdate);
			HashSet uniqueSymbols = new HashSet();
			while (numSymbolsToUpdate > 0) {
				// Get one random symbol
				int symbolToUpdate = (int) (Math.random() * symbolsInTest.size());
				MapSymbolNode symbol = (MapSymbolNode) symbolsInTest
						.get(symbolToUpdate);
				if (!uniqueSymbols.contains(symbol.getLabel())) {
					uniqueSymbols.add(symbol.getLabel());
					MapSymbolNode updatedSymbol = new MapSymbolNode(symbol
							.getSymbolId());
					updatedSymbol.setLabel(symbol.getLabel());
					// temp type 0: updated
					updatedSymbol.setTempType(0);
					updatedSymbols.add(updatedSymbol);

					numSymbolsToUpdate--;
				}
			}
		}

		return updatedSymbols;
	}

	// -----------------------------------------------------------------------------
	final SymbolBaseVector getDeletedSymbols() {
		SymbolBaseVector deletedSymbols = new SymbolBaseVector();
		HashSet uniqueSymbols = new HashSet();
		synchronized (symbolsInTest) {
			// Same sizing as updates: 8 live symbols give a max of 2, so 1 or 2 are deleted; a
			// nonempty list always loses at least one symbol.
			int maxSymbolsToDelete = symbolsInTest.size() / 4;
			int numSymbolsToDelete = symbolsInTest.isEmpty() ? 0
					: (int) (1 + Math.random() * maxSymbolsToDelete);
			while (numSymbolsToDelete > 0) {
				// Get one random symbol
				int symbolToDelete = (int) (Math.random() * symbolsInTest
						.size());
				MapSymbolNode symbol = (MapSymbolNode) symbolsInTest
						.get(symbolToDelete);
				if (!uniqueSymbols.contains(symbol.getLabel())) {
					uniqueSymbols.add(symbol.getLabel());
					MapSymbolNode deletedSymbol = new MapSymbolNode(symbol
							.getSymbolId());
					deletedSymbol.setLabel(symbol.getLabel());
					// temp type 2: deleted
					deletedSymbol.setTempType(2);
					deletedSymbols.add(deletedSymbol);

					numSymbolsToDelete--;
					// Removing the picked entry shrinks the list, so later picks in this loop draw
					// from the remaining symbols and later update batches no longer see it.
					symbolsInTest.remove(symbolToDelete);
				}
			}
		}

		return deletedSymbols;
	}

	// -----------------------------------------------------------------------------
	private CmdbObjectID getTestViewId() throws Exception {
		if (testViewId == null) {
			// A newly created object ID, not one resolved from TEST_VIEW.
			testViewId = CmdbObjectID.Factory.createObjectID();
		}

		return testViewId;
	}

	// -----------------------------------------------------------------------------
	private MapViewLight getViewLightByName(String viewName) throws Exception {
		ViewOperationGetViewLightByName operation = new ViewOperationGetViewLightByName(
				viewName);
		executeLocal(operation);
		// Returns the operation's result as is, which can be null; the response from executeLocal
		// is ignored.
		return operation.getResult();
	}

	// -----------------------------------------------------------------------------
	private static MamResponse executeLocal(MamOperation operation) {
		MamApi localApi = MamApiFactory.createAPI();
		return localApi.executeOperation(operation, getMamContext());
	}

	// -----------------------------------------------------------------------------
	private static MamContext getMamContext() {
		return MamContextFactory.create(MamConstants.Customer.Default.ID,
				"user1");
	}

	// -----------------------------------------------------------------------------
	public void beforeTest() {

	}

	// -----------------------------------------------------------------------------
	protected void afterTest(Exception performTestException) throws Exception {
		super.afterTest(performTestException);
	}

	//------------------------------------------------------------//
	public static void main(String[] args) {
		try {
			ViewCacheManagerTester tester = new ViewCacheManagerTester();
			// Runs only the multithreaded test.
			tester.setMethodForTesting("03");
			tester.runTest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
//------------------------------------------------------------//
// End of File
//------------------------------------------------------------//
