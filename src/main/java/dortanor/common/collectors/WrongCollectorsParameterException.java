/*
 * A CollectorsException subtype built only from a message, which goes unchanged to the superclass.
 */
package dortanor.common.collectors;

//**************************
// ERROR TYPES
//**************************
public class WrongCollectorsParameterException extends CollectorsException {
    public WrongCollectorsParameterException(String message) {
        super(message);
    }
}
