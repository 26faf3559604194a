package dortanor.common.correlation.types;

import java.io.Serializable;

public interface Policy extends Serializable {
    /**
     * @return this <code>Policy</code> type, as specified in the field description above.
     */
    public int getType();

    /**
     * Constant policies objects to prevent redundant policies class instances.
     */
    public static final int ANY_TYPE = 0;
    /**
     * Type codes are compared directly in equals, so ANY and ALL are told apart only by this
     * number.
     */
    public static final int ALL_TYPE = 1;
    public static final int RANGE_TYPE = 2;
    /**
     * Shared instances; equals compares the type, so a fresh policy of the same type also matches.
     */
    public static final Policy ANY = new AbstractPolicy(ANY_TYPE);
    public static final Policy ALL = new AbstractPolicy(ALL_TYPE);
    public static final RangePolicyFactory Factory = new RangePolicyFactory();

    /**
     * The implementation of the <code>Policy</code> interface
     */
    static class AbstractPolicy implements Policy {
        /**
         * This field specifies the type of this <code>Policy</code>
         */
        private int type;

        /**
         * Flats out the constructor to prevent redundant object creation.
         * @param type specifies the type of the created policy.
         */
        private AbstractPolicy(int type) {
            this.type = type;
        }

        /**
         * hashCode is not overridden, so equal policies may hash differently.
         */
        public boolean equals(Object o) {
            if(o instanceof AbstractPolicy) {
                AbstractPolicy other = (AbstractPolicy) o;
                return((other.type == this.type));
            } else {
                return(false);
            }
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Implementation of the <code>Range</code> policy type.
     * This type specifies lower and upper bounds for specifying requirements, that will be used
     * in the policy.
     */
    public static final class Range extends AbstractPolicy {

        /**
         * Private Constructor is private, since you're not supposed to create
         * <code>Range</code>
         * object directly; use the <code>{@link RangePolicyFactory}</code> to create Range
         * policy instances.
         * @param upper the upper bound.
         * @param lower bound for policy range.
         */
        private Range(int lower, int upper) {
            // The bounds are stored as given; nothing checks that lower is at most upper.
            super(RANGE_TYPE);
            lowerBound = lower;
            upperBound = upper;
        }

        /**
         * This field specifies the upper bound number of ranged policies.
         */
        private int upperBound;

        /**
         * This field specifies the lower bound number of ranged policies.
         */
        private int lowerBound;

        /**
         * @return the upper bound number of this range policy.
         */
        public int getUpperBound() {
            return upperBound;
        }

        /**
         * @return the lower bound number of this range policy.
         */
        public int getLowerBound() {
            return lowerBound;
        }

        /**
         * Equality checks the bounds only. Compared with a plain AbstractPolicy of RANGE_TYPE it
         * falls back to the type test, which returns true, yet the reverse comparison is also true
         * by type, so equality does not depend on the bounds in that case.
         */
        public boolean equals(Object o) {
            if(o instanceof Range) {
                Range other = (Range) o;
                return((other.lowerBound == this.lowerBound) && (other.upperBound == this.upperBound));
            } else {
                return(super.equals(o));
            }
        }
    }


    public static final class RangePolicyFactory {
        /**
         * Builds a new instance on every call; none are cached.
         */
        public Range getRangePolicy(int lower, int upper) {
            return(new Range(lower, upper));
        }
    }

}
