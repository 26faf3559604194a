/*
 * Tells whether two values are equal, where two nulls count as equal and one null alone does not.
 * Byte arrays are compared by content through Arrays.equals, and everything else through
 * master.equals.
 */
package dortanor.server.world.report.gm;

import java.util.Arrays;

/**
 * compare two primitives
 */
class PrimitiveComparator {

    //~ Methods --------------------------------------------------------------------------------------------------------

    boolean compareVals(Object master, Object other) {
        boolean equal = false;

        if((master != null) && (other != null)) {
            // Only other is checked for the byte[] type. Master is then cast without a check, so
            // it must also be a byte[] or a ClassCastException follows.
            if(other instanceof byte[])
                equal = compareArrays((byte [])master, (byte [])other);
            else {
                equal = master.equals(other);
            }
        } else
            equal = (master == null) && (other == null);

        return equal;
    }

    private boolean compareArrays(byte [] master, byte [] other) {
        return Arrays.equals(master, other);
    }
}
