/*
 * Checked I/O exception subtype whose single constructor passes its detail message upward.
 */
package dortanor.common.utils.misc;

import java.io.IOException;

public class CEFormatException extends IOException {

    public CEFormatException(String msg) {
        super(msg);
    }
}
