/*
 * Checked I/O exception subtype with no added state, built only without a message.
 */
package dortanor.common.utils.misc;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
