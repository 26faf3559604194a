/*
 * Hands out a placeholder message function: getMessage ignores its argument and returns a new
 * instance that reports zero groups, a null group and the shared static message text.
 */
package dortanor.common.messagefunction;

public class MessageFunctionFactory {

    static String message ;

    public MessageFunction getMessage(String message) {

     return( new DummyMessageFunction() );
  }

    private static class DummyMessageFunction implements MessageFunction{
        
    public MessageFunctionElementGroup getGroup(int i) {
       return(null);
    } 
    public int groups() {
       return(0);
    }
    public String getAsString(){
        return message;
    }
    
}



}
