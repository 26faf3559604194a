/*
 * Keeps separate running totals of added and removed instances; the live count is their
 * difference, so 5 adds and 2 removes give 3.
 */
package dortanor.framework.shared.base.profile;

class Counter {

    private int _addInstancesCounter = 0, _removeInstancesCounter;

    public Counter() {}

    public synchronized void increment() {
        ++_addInstancesCounter;
    }

    /**
     * Raises the remove total rather than lowering the add total, so both totals stay available.
     */
    public synchronized void decrement() {
        ++_removeInstancesCounter;
    }

    protected int getAddInstancesCounter() {
        return _addInstancesCounter;
    }

    protected int getRemoveInstancesCounter() {
        return _removeInstancesCounter;
    }

    protected int getInstancesCounter() {
        return _addInstancesCounter - _removeInstancesCounter;
    }
	}
