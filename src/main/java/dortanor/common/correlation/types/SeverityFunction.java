package dortanor.common.correlation.types;

import java.io.Serializable;

public interface SeverityFunction extends Serializable {
    /**
     * @return The name of the category whose severity criteria will be collected in order to the
     * calculation of this severity function.
     */
    public String getCategory();

    /**
     * @return returns the fixed severity/percentage value that will be used as the Severity value of of
     * this severity function.
     */
    public Integer getValue();

    /**
     * @return returns the type of the severity function.
     */
    public int getType();

    /**
     * Predefined Severity functions beans.
     */
    public static final int PERCENTAGE = 0;
    /**
     * PERCENTAGE and FIXED carry a stored value, while AVG and MAX compute one from the category's
     * criteria.
     */
    public static final int FIXED = 1;
    public static final int AVG = 2;
    public static final int MAX = 3;
    public static final SeverityFunctionFactory Factory = new SeverityFunctionFactory();

    /**
     * Abstract severity functions class.
     */
    abstract static class AbstractSeverityFunction implements SeverityFunction {
        /**
         * this field specifies the category which the severity criteria will be fetched
         * from.
         *
         */
        private String category;
        /**
         * This field specifies the type of this sever function.
         */
        private int type;

        /**
         * Protected constructor, for use by the extending classes.
         * The object creation will be done only via the factory object.
         * @param type the type of the created severity function object.
         * @param category the name of the category to be used for this severity function.
         * @see <code>SeverityFunctionFactory</code>.
         */
        protected AbstractSeverityFunction(int type, String category) {
            this.category = category;
            this.type = type;
        }

        public String getCategory() {
            return category;
        }

        public int getType() {
            return type;
        }

        public String toString() {
            // Format is category:type, for example "cpu:3"; a null category prints as "null".
            return(new StringBuffer().append(category).append(":").append(type).toString());
        }
    }

    /**
     * Used for AVG and MAX, which hold no stored value.
     */
    static class CalcSeverityFunction extends AbstractSeverityFunction {

        protected CalcSeverityFunction(int type, String category) {
            super(type, category);
        }

        /**
         * Always throws, so check getType before calling getValue; only PERCENTAGE and FIXED
         * functions return a value.
         */
        public Integer getValue() {
            throw new UnsupportedOperationException("we should never get the value from calc severity function");
        }

        public String toString() {
            return (new StringBuffer().append("[").append(super.toString()).append("]").toString());
        }
    }

    static class ValueSeverityFunction extends AbstractSeverityFunction {
        /**
         * The fixed percentage/severity value of this severity function.
         */
        private Integer value;

        protected ValueSeverityFunction(int type, Integer value, String category) {
            super(type, category);
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public String toString() {
            // Format example: "[cpu:1:5]" for FIXED with value 5.
            return (new StringBuffer().append("[").append(super.toString()).append(":").append(this.value).append("]").toString());
        }
    }

    public static final class SeverityFunctionFactory {
        /**
         * The Integer value is stored as given and may be null; no range check is made on a
         * percentage.
         */
        public AbstractSeverityFunction getPecantageSeverityFunction(Integer percentage, String category) {
            return (new ValueSeverityFunction(PERCENTAGE, percentage, category));
        }

        public AbstractSeverityFunction getFixedSeverityFunction(Integer value, String category) {
            return (new ValueSeverityFunction(FIXED, value, category));
        }

        public AbstractSeverityFunction getMaxSeverityFunction(String category) {
            return new CalcSeverityFunction(MAX, category);
        }

        public AbstractSeverityFunction getAvgSeverityFunction(String category) {
            return new CalcSeverityFunction(AVG, category);
        }
    }
}
