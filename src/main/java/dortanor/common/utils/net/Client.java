package dortanor.common.utils.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

/**
 *    This class allows a client to send a HTTP request to a server program
 *    (usually a Java servlet)
 */


public class Client {

    static org.apache.log4j.Category cat = org.apache.log4j.Category.getInstance(Client.class.getName());

    /**
     *    Symbol used by HTML syntax to separate
     *    successive parameters
     */

    protected static final String NEXT_PARAMETER="&";

    /**
     *    Symbol used by HTML syntax to specify the value assigned to
     *    a parameter
     */

    protected static final String PARAMETER_EQUALS="=";

    /**
     *    Session cookie returned by server
     */

    private static String sessionId = null;
    /**
     *    Session key for the Client
     */

    private static String sessionKey = "";


    /**
     *    Sends the given name/value pairs to the server as a URL-encoded
     *    POST request. The session cookie received with the first response
     *    is sent back with every following request.
     *
     *    @param urlRequest       URL of the server program
     *    @param nameValuePairs   parameter names and values
     *    @return     An InputStream object to read the server response
     */


    public static InputStream doPost(String urlRequest, Properties nameValuePairs)
        throws IOException
    {
        // sessionId and sessionKey are static, so one session cookie is shared by every caller and
        // every server this class talks to in the same JVM.
        URL url = new URL(urlRequest);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (sessionId != null) {
            // send only the cookie itself, without its attributes
            int cookieEnd = sessionId.indexOf(";");
            // Only the part before the first ';' is sent, so attributes such as Path or Expires in
            // the stored Set-Cookie value never reach the server.
            connection.setRequestProperty("Cookie", cookieEnd < 0 ? sessionId : sessionId.substring(0, cookieEnd));
        }
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        PrintWriter out = new PrintWriter(connection.getOutputStream());
        // Properties.keys() gives no set order, so the parameter order in the body is not fixed; a
        // server must not rely on it.
        for (Enumeration enumeration = nameValuePairs.keys();enumeration.hasMoreElements();){
            String name = (String) enumeration.nextElement();
            // Only the value is URL-encoded; a name holding '&' or '=' would break the body.
            String value = URLEncoder.encode(nameValuePairs.getProperty(name));
            // The separator is added only when another key follows, so the body has no trailing
            // '&'; an empty Properties sends an empty body.
            String end = enumeration.hasMoreElements() ? NEXT_PARAMETER : "";
            out.print(name+PARAMETER_EQUALS+value+end);
        }
        // Closing the writer ends the request body, and the response headers can only be read
        // after that.
        out.close();
        // Remember the session cookie from the first response
        if (sessionId == null){
            // Only the first response's cookie is kept; a later Set-Cookie from the server is
            // ignored for the rest of the JVM's life.
            sessionId = connection.getHeaderField("Set-Cookie");
        }
        return connection.getInputStream();
    }

    /**
     *    Posts the given bytes as the raw request body.
     */
    public static InputStream doPostZip(String urlRequest,byte[] bytes) throws
        Exception {
        URL url = new URL(urlRequest);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (sessionId != null)
            connection.setRequestProperty("Cookie",sessionId);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();

        DataOutputStream dout = new DataOutputStream(out);
        dout.write(bytes);
        dout.flush();
        // The body must be closed before the response headers are read below.
        dout.close();

        // Remember the session cookie from the first response
        if (sessionId == null){
            sessionId =connection.getHeaderField("Set-Cookie");
        }
        return connection.getInputStream();
    }

    /**
     *    Posts two byte arrays, each preceded by its length as an int.
     */
    public static InputStream doPostZip(String urlRequest,byte[] bytes1,byte[] bytes2) throws
        Exception {
        URL url = new URL(urlRequest);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (sessionId != null)
            connection.setRequestProperty("Cookie",sessionId);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();

        DataOutputStream dout = new DataOutputStream(out);
        // DataOutputStream writes each length as a 4-byte big-endian int, so the server can split
        // the two arrays; a null array throws here.
        dout.writeInt( bytes1.length );
        dout.write(bytes1);
        dout.writeInt( bytes2.length );
        dout.write(bytes2);
        dout.flush();
        dout.close();

        // Remember the session cookie from the first response
        if (sessionId == null){
            sessionId =connection.getHeaderField("Set-Cookie");
        }
        return connection.getInputStream();
    }

}
