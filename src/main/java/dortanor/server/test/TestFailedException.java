package dortanor.server.test;

/**
 * Exception is fired whenever one of the MAM tests fails. MAM tests are
 * programmed in such  a way that every method whose name starts with
 * 'test' is invoked. If any test fails, than it is counted as invalid
 * test. If at least one of test methods fails, then the whole test fails.
 */
public class TestFailedException extends Exception {

    /**
     * Creates the exception with the given message.
     */
    public TestFailedException(String msg) {
        // The message names the first failing test when thrown by MamTester.runTests.
        super(msg);
    }
}
