/*
 * Keeps one ServletResultWrapper per server key in a Hashtable and converts that table to and from
 * an ObjectStateHolderVector of "server" holders. Each holder carries a serverIp attribute and a
 * serverResult attribute. The HTTP constructor reads the response body, ungzips it when the
 * response says gzip, parses the XML into a vector and fills the table from it. toOSHV builds the
 * reverse form. A later entry whose key equals an earlier one replaces it.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.ServletResultWrapper;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.zip.Zipper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Category;

/**
* <p>Title: Wrapper</p>
* <p>Description: a class that allows to send and receive information from the server (from more than 1 server)</p>
* Wrapper contains the ip address and the ServletResultWrapper for the server
*
*/
public class Wrapper {
    private static final String SERVER = "server";
    private static final String SERVER_IP = "serverIp";
    private static final String SERVER_RESULT = "serverResult";

    /**
     * Maps each serverIp value, of any type, to that server's ServletResultWrapper.
     */
    private Hashtable serverObjectssTable;

    static Category cat = Category.getInstance(Wrapper.class.getName());

    public Wrapper() {
        this.serverObjectssTable = new Hashtable();
    }

    public Wrapper(HttpURLConnection connection) throws IOException, DortanorIllegalParameterException {
        this.serverObjectssTable = new Hashtable();
        // The logged time spans header reading, stream reading, unzipping, parsing and table
        // building.
        long beforeServer = System.currentTimeMillis();
        String encode = connection.getHeaderField("Content-Encoding");
        boolean unzip = false;
        InputStream inputStr = connection.getInputStream();
        // Only the exact header value "gzip" sets unzip. Any other value, or a missing header,
        // passes false.
        if (encode != null && encode.equals("gzip")) {
            unzip = true;
        }
        String ans = Zipper.unGzip(inputStr, unzip);
        ObjectStateHolderVector oshv = ObjectStateHolderVector.parseXml(ans);
        builFromOSHV(oshv);
        cat.info("WRAPPER TIME WITH UNZIP IS: " + (System.currentTimeMillis() - beforeServer));
    }

    public Wrapper(ObjectStateHolderVector oshv) {
        this.serverObjectssTable = new Hashtable();
        builFromOSHV(oshv);
    }

    private void builFromOSHV(ObjectStateHolderVector oshv) {
        for (int i = 0; i < oshv.size(); i++) {
            ObjectStateHolder currentOsh = oshv.get(i);
            addToWrapper(currentOsh);

        }
    }

    public ObjectStateHolderVector toOSHV() {
        ObjectStateHolderVector finalresult = new ObjectStateHolderVector();
        Enumeration ee = serverObjectssTable.keys();
        while (ee.hasMoreElements()) {
            Object ip = (Object)ee.nextElement();
            ServletResultWrapper result = (ServletResultWrapper)serverObjectssTable.get(ip);
            ObjectStateHolder server = new ObjectStateHolder(SERVER, 6);
            try {
                // If either attribute cannot be set, the error is logged and only this server is
                // left out of the result. The others are still added.
                server.setAttribute(new AttributeStateHolder(SERVER_IP, ip));
                server.setAttribute(new AttributeStateHolder(SERVER_RESULT, result.toOSH()));
                finalresult.add(server);
            }
            catch (DortanorIllegalParameterException e) {
                cat.error("Wrapper.toOSHV failed !", e);
            }
        }
        return finalresult;
    }

    public void addToWrapper(Object serverIp, ServletResultWrapper serverResult) {
        serverObjectssTable.put(serverIp, serverResult);
    }

    public void addWrapperToWrapper(ObjectStateHolderVector wrapper) {
        // Parses the vector into a temporary Wrapper first. Its entries overwrite entries here
        // that have an equal key.
        Wrapper wrap = new Wrapper(wrapper);
        serverObjectssTable.putAll(wrap.getServerObjectsTable());
    }

    private void addToWrapper(ObjectStateHolder wrapper) {
        AttributeStateHolder ip = wrapper.getAttribute(SERVER_IP);
        AttributeStateHolder result = wrapper.getAttribute(SERVER_RESULT);
        // A holder missing serverIp or serverResult, or with a null result value, is skipped
        // without logging.
        if (ip != null && result != null && result.getValue() != null) {
            ObjectStateHolder resultOsh = (ObjectStateHolder)result.getValue();
            ServletResultWrapper serverResult = ServletResultWrapper.parseXml(resultOsh);
            serverObjectssTable.put(ip.getValue(), serverResult);
        }
    }

    /**
     * Returns the live table, so changes made through it change this wrapper.
     */
    public Hashtable getServerObjectsTable() {
        return serverObjectssTable;
    }

    /**
     * Hashtable key order is unspecified, so this is an arbitrary key. On an empty table,
     * nextElement throws NoSuchElementException.
     */
    public Object getFirstKey() {
        return serverObjectssTable.keys().nextElement();
    }

}
