package dortanor.server.test;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * The following is a simple framework for performing <i> blackbox functional
 * testing </i> of MAM classes. testing is done by scanning a class for
 * declared methods that start with 'test' in their names or those that contain
 * '$test'. These methods are run in sequence. If any of them throws an
 * exception, then the test fails. If all tests end with a normal exit then they
 * succeed. It is also possible to define a method named beforeTest in your
 * test. If you do so, it will be called once, before any test method is run. An
 * analogous afterTest is also possible. It will be called once, after all tests
 * had been completed. This method will be called even if some tests had failed.
 */
public abstract class MamTester {

    /**
     * This logger logs tests' flow in case that something goes wrong or no
     * other information is displayed in console.
     */
    static Class mamTesterClass;

    /**
     * The class literal is cached in mamTesterClass so the logger is named after this class; a
     * failed lookup surfaces as NoClassDefFoundError from loadClass.
     */
    static Category cat = Category.getInstance(
            (mamTesterClass == null) ? (mamTesterClass = loadClass("dortanor.server.test.MamTester"))
                    : mamTesterClass);

    /**
     * Padding source for the summary table; holds 76 spaces, so any pad length computed in
     * runTests must stay at or below that.
     */
    private static final String SPACES = "                                                                            ";

    /** Stores list of methods that actually should run */
    private HashSet testMethodsToRun = new HashSet();

    /**
     * The element array holds references to test methods in the order in which
     * they will be invoked.
     */
    private List elementsToTest = new ArrayList();

    /**
     * The stream to print test results. All test summaries are eventually
     * printed there.
     */
    private PrintWriter writer = new PrintWriter(System.out);

    /**
     * Default constructor. All test reports are displayed to the standard
     * output.
     */
    public MamTester() {
    }

    /**
     * Main constructor that takes a writer as argument. All test reports will
     * eventually be displayed to this stream.
     */
    public MamTester(PrintWriter printWriter) {
        // A null writer falls back to standard output, so print and println never see a null
        // writer.
        if (printWriter == null) {
            writer = new PrintWriter(System.out);
        }
        else {
            // The given writer is wrapped rather than used directly, so flushing here also flushes
            // through to it.
            writer = new PrintWriter(printWriter);
        }
    }

    /**
     * Begins the testing process. First, it calls a user-defined beforeTest
     * method. Then, it calls performTest method that runs all tests. Finally,
     * after finishing testing, it calls a user-defined afterTest method.
     */
    public final void runTest() throws Exception {
        // Holds the performTest failure so it can be handed to afterTest; stays null when every
        // test passed.
        Exception exeptionForAfterTest = null;
        // beforeTest runs outside the try, so an exception there skips both performTest and
        // afterTest.
        beforeTest();
        try {
            performTest();
            println("------------------------------------------------------------");
            println("Test ended successfully.");
            println("------------------------------------------------------------");
        }
        catch (Exception performTestException) {
            println("------------------------------------------------------------");
            println("Test ended with ERRORS !!!");
            println("------------------------------------------------------------");
            // The failure is not rethrown here; afterTest decides, and by default it rethrows it.
            exeptionForAfterTest = performTestException;
            performTestException.printStackTrace();
        }
        // Reached on success and on failure alike, so afterTest always runs once performTest has
        // started.
        afterTest(exeptionForAfterTest);
    }

    /**
     * Simple method that runs tests implemented in a subclass, by extracting
     * test method names from the subclass and by invoking them.
     */
    public void performTest() throws Exception {
        runTests(this);
    }

    /**
     * Main method that runs all tests. Tests are run in ascending
     * alphabetical order of their method names.
     * 
     * @see #isATestElement(String)
     * @return <b>true</b> if all tests succeeded.
     * @throws TestFailedException
     *             if at least one test method failed in the subclass.
     */
    public boolean runTests(Object obj) throws TestFailedException {
        // getDeclaredMethods returns only methods declared on the concrete class, not inherited
        // ones, so test methods in a superclass are not picked up.
        Method[] methods = obj.getClass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            String methodName = methods[i].getName();
            if (isATestElement(methodName)) {
                // elementsToTest is never cleared, so calling runTests twice on one tester adds
                // and reruns the methods again.
                elementsToTest.add(new MethodTestInformation(obj,methods[i]));
            }
        }
        // getDeclaredMethods has no defined order; sorting by name makes the run order
        // alphabetical, e.g. test01a before test02a.
        Collections.sort(elementsToTest, new TestMethodComparator());
        for (int i = 0; i < elementsToTest.size(); i++) {
            ElementTestInformation currentElementTest = (ElementTestInformation) elementsToTest
                    .get(i);
            println("************************************************************");
            println("Starting Test Execution:         "
                    + currentElementTest.getName());
            println("------------------------------------------------------------");
            // runTest catches the test's exception itself, so one failing method never stops the
            // remaining ones.
            currentElementTest.runTest();
            println("------------------------------------------------------------");
            println("Ended Test Execution:            "
                    + currentElementTest.getTestDetailedResult());
            println("************************************************************");
            println("");
        }
        println("********************** TESTS SUMMARY ***********************");
        println("");
        for (int i = 0; i < elementsToTest.size(); i++) {
            ElementTestInformation currentElementTest = (ElementTestInformation) elementsToTest
                    .get(i);
            String elementTestName = currentElementTest.getName();
            // Pads names to column 50; a 10-character name gets 40 spaces, and names of 50 or more
            // characters still get one space.
            int delimSize = 50 - elementTestName.length();
            if (delimSize <= 0) {
                delimSize = 1;
            }
            String delim = SPACES.substring(0, delimSize);
            println("Test: " + elementTestName + delim
                    + currentElementTest.getTestShortResult());
        }
        println("");
        // Failures are reported only after every test ran and the summary is printed; the first
        // failing element in sorted order names the exception.
        for (int i = 0; i < elementsToTest.size(); i++) {
            ElementTestInformation currentElementTest = (ElementTestInformation) elementsToTest
                    .get(i);
            if (!currentElementTest.isTested() || !currentElementTest.isOK()) {
                throw new TestFailedException(
                        "At least one of the tests failed: "
                                + currentElementTest.getName() + ". ");
            }
        }
        // Only reached when every element ran and passed, including when no methods were selected
        // at all.
        return true;
    }

    /**
     * Simple tokenizing method that returns a vector of tokens given a string
     * and a list of delimiters.
     * 
     * @param stringToTokenize
     *            String to tokenize.
     * @param tokenDelimiter
     *            String containing the delimiters which can be found in string
     *            to tokenize.
     * @return ArrayList of Strings which are elements of the matrix of
     *         characters.
     */
    public static ArrayList tokenizeStringToArrayList(String stringToTokenize,
            String tokenDelimiter) {
        ArrayList col = new ArrayList();
        StringTokenizer tok = new StringTokenizer(stringToTokenize,
                tokenDelimiter);
        while (tok.hasMoreTokens()) {
            col.add(tok.nextToken());
        }
        return col;
    }

    /**
     * Test methods that should run will be identified by their two-digit
     * default prefixes such as '01' or '02'. These can be set as arguments to
     * this method, separated by commas.
     * 
     * @param methodNames
     *            two-digit method prefixes separated by commas.
     */
    public void setMethodForTesting(String methodNames) {
        // With null nothing is selected, so isATestElement rejects every method.
        if (methodNames == null) {
            return;
        }
        // Tokens are kept exactly as given; with "01, 02" the second token is " 02" and selects
        // nothing.
        Iterator iter = tokenizeStringToArrayList(methodNames, ",").iterator();
        while (iter.hasNext()) {
            String s = (String) iter.next();
            testMethodsToRun.add(s);
        }
    }

    /**
     * This method determines whether a method prefixed with 'test', or a
     * method that contains '$test' should be run automatically by the
     * testing mechanism.
     * 
     * @param elementName
     *            name of method to be tested.
     * @return whether it should be run automatically.
     */
    protected boolean isATestElement(String elementName) {

        // "test" must be at index 0, while "$test" must sit after at least one character.
        boolean isTestMethod = (elementName.indexOf("test") == 0)
                || (elementName.indexOf("$test") > 0);
        if (isTestMethod) {
            // Characters 5 and 6 after the start of "test" are the selected key, e.g.
            // "test_01Login" gives "01". A name of matching form too short after that start
            // throws StringIndexOutOfBoundsException.
            int start = (elementName.indexOf("test") == 0) ? 0 : elementName.indexOf("$test") + 1;
            String methodNum = elementName.substring(start + 5, start + 7);
            return testMethodsToRun.contains(methodNum);
        }
        return false;
    }

    /**
     * Override this to prepare setting before testing. This methods is by
     * default empty (does nothing).
     */
    protected void beforeTest() throws Exception {
    }

    /**
     * Override this to retrieve defaults settings after testing. This methods
     * is by default implemented to throw the given exception if it is not
     * null.
     * 
     * @param performTestException
     *            if <b>performTest</b> method threw an exception, then this
     *            exception is is passed to this method. Otherwise this
     *            parameter is <b>null</b>.
     */
    protected void afterTest(Exception performTestException) throws Exception {
        // Rethrows the performTest failure so runTest ends with the same exception the tests
        // raised.
        if (performTestException != null) {
            throw performTestException;
        }
    }

    /**
     * This method prints a string to the test output writer.
     * 
     * @param msg
     *            message to print.
     */
    protected void print(String msg) {
        // Every line goes both to the log and to the writer, and is flushed at once so output
        // keeps pace with a long-running test.
        cat.debug(msg);
        writer.print(msg);
        writer.flush();
    }

    /**
     * This method prints a string and terminates it to the test output writer.
     * 
     * @param msg
     *            message to print.
     */
    protected void println(String msg) {
        cat.debug(msg);
        writer.println(msg);
        writer.flush();
    }

    /**
     * This method returns a string with the amount of time in hours, minutes
     * and seconds it formats by the given amount of miliseconds.
     * 
     * @param time
     *            amount of time to format in miliseconds.
     * @return formatted string showing hours, minutes and seconds
     */
    public static String formatTime(long time) {

        // Splits milliseconds into h:m:s, e.g. 3723500 gives "1:2:3.5"; minutes and seconds are
        // not zero-padded.
        long h = time / (1000 * 60 * 60);
        time = time % (1000 * 60 * 60);
        long m = time / (1000 * 60);
        time = time % (1000 * 60);
        float s = time / 1000f;

        return h + ":" + m + ":" + s;
    }

    /**
     * A comparator used for sorting test fields by their names.
     */
    class TestMethodComparator implements Comparator {

        /**
         * Orders by plain String.compareTo, so uppercase sorts before lowercase and "test10"
         * before "test2".
         */
        public int compare(Object o1, Object o2) {
            String name1 = ((ElementTestInformation) o1).getName();
            String name2 = ((ElementTestInformation) o2).getName();
            return name1.compareTo(name2);
        }

    }

    /**
     * The following class holds test information for a test element.
     */
    abstract class ElementTestInformation {

        /**
         * Stays null on success and holds the caught exception on failure.
         */
        private Exception testResult = null;

        /** Whether the test was already tested. */
        private boolean hasTestBeenRun;

        /**
         * This boolean variable indicates whether it was ok or not to run the
         * test. It is set to true by default and it is falsified if a test
         * method related to this element threw an exception.
         */
        private boolean soFarSoGood = true;

        /**
         * Construct the automatically-retrieved test information.
         */
        public ElementTestInformation() {
            hasTestBeenRun = false;
        }

        /**
         * This method should invoke the specific test to be run.
         */
        abstract void invokeTestMethod() throws Exception;

        /**
         * Go ahead and run the test.
         */
        public void runTest() {
            try {
                invokeTestMethod();
            }
            catch (Exception e) {
                // Exceptions are recorded rather than thrown, so callers read the outcome through
                // isOK and the result getters.
                testResult = e;
                soFarSoGood = false;
            }
            // Set even after a failure, so isTested means "was run", not "passed".
            hasTestBeenRun = true;
        }

        /**
         * Formatting of detailed results of the test that is associated with
         * this object to a string. The string includes valuable information on
         * what has wen wrong during the test, if the test ended with any error.
         */
        public String getTestDetailedResult() {
            StringWriter stringResult = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringResult);
            if (!hasTestBeenRun) {
                printWriter.print("Not tested yet");
            }
            else {
                if (soFarSoGood) {
                    printWriter.print("Tested successfully");
                }
                else {
                    if (testResult == null) {
                        printWriter.print("Internal Error");
                    }
                    else {
                        // A TestFailedException raised directly is shown as a logical failure with
                        // its stack trace.
                        if (testResult instanceof TestFailedException) {
                            printWriter.print("Logical test failure:");
                            testResult.printStackTrace(printWriter);
                        }
                        else {
                            // Reflection wraps a test method's own exception in
                            // InvocationTargetException; the wrapped cause is printed instead.
                            // Other exception types print nothing after the status.
                            if (testResult instanceof InvocationTargetException) {
                                Throwable targetException = ((InvocationTargetException) testResult)
                                        .getTargetException();
                                printWriter
                                        .print("Exception raised during test:");
                                targetException.printStackTrace(printWriter);
                            }
                        }
                    }
                }
            }
            return stringResult.toString();
        }

        /**
         * Formatting of a short results of the test to a string. The string
         * does not include any valuable information on what has wen wrong
         * during the test, if the test ended with any error. It only returns
         * an idea of wether the test was successful or not.
         * 
         * @return formatted string containing the results of the test.
         */
        public String getTestShortResult() {
            StringWriter stringResult = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringResult);
            if (!hasTestBeenRun) {
                printWriter.print("Not Tested");
            }
            else {
                if (soFarSoGood) {
                    printWriter.print("OK");
                }
                else {
                    // Reached only if the test failed without a recorded exception.
                    if (testResult == null) {
                        printWriter.print("Unknown");
                    }
                    else {
                        printWriter.print("Failure");
                    }
                }
            }
            return stringResult.toString();
        }

        /**
         * Identical to hasTestBeenRun accessor.
         */
        public boolean isTested() {
            return hasTestBeenRun;
        }

        /**
         * @return value of the soFarSoGood variable.
         */
        public boolean isOK() {
            return soFarSoGood;
        }

        /**
         * @return an identification string of the test method.
         */
        public abstract String getName();

    }

    /**
     * The following inner class provides the implementation of a test for a
     * certain class (responsible for invoking the runTest method of the
     * MamTester class).
     */
    class ClassTestInformation extends ElementTestInformation {
        
        private MamTester testObject;

        /**
         * Construct the automatically-retrieved test information.
         * 
         * @param test
         *            MamTester object associated with this test.
         */
        public ClassTestInformation(MamTester test) {
            super();
            testObject = test;
        }

        /**
         * This method should invoke the specific test to be run.
         */
        void invokeTestMethod() throws Exception {
            // Runs a whole nested tester, including its beforeTest and afterTest; its failure
            // marks this element failed.
            testObject.runTest();
        }

        /**
         * @return a canonical classname of this test to be printed.
         */
        public String getName() {
            return testObject.getClass().getName();
        }
    }

    /**
     * The following inner class provides the implementation of a test for a
     * single method of the object given in the constructor.
     */
    class MethodTestInformation extends ElementTestInformation {

        /** Method that is associated with this inner class. */
        private Method method;

        /** Object on which reflection should be performed. */
        private Object object;

        /**
         * Construct the automatically-retrieved test information.
         * 
         * @param object
         *            object on which the test method is invoked.
         * @param element
         *            java.lang.reflect.Method object associated with this test.
         */
        public MethodTestInformation(Object object, Method element) {
            super();
            this.object = object;
            method = element;
        }

        /**
         * This method should invoke the specific test to be run.
         */
        void invokeTestMethod() throws Exception {
            // Invoked with no arguments, so a selected test method that takes parameters fails
            // with IllegalArgumentException.
            method.invoke(object);
        }

        /**
         * @return a canonical signature of the testing method.
         */
        public String getName() {
            return method.getName();
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
