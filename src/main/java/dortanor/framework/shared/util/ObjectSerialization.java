/*
 * Turns an object into a Java-serialized byte array and back, with optional GZIP compression. The
 * zipMode flag must match on both calls, because compressed and plain bytes need different stream
 * chains to read them.
 */
package dortanor.framework.shared.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ObjectSerialization {
    
    public static byte[] objectToBytes(boolean zipMode, Object obj) throws IOException {
        ObjectOutputStream newOutputStream;
        ByteArrayOutputStream outPut  = new ByteArrayOutputStream();
        if(zipMode){
            newOutputStream = new ObjectOutputStream(new GZIPOutputStream(outPut));
        }
        else{
            newOutputStream = new ObjectOutputStream(outPut);
        }
        newOutputStream.writeObject(obj);
        // Closing before toByteArray flushes the object stream and writes the GZIP trailer;
        // reading the buffer earlier could return incomplete data.
        newOutputStream.close();
        return outPut.toByteArray();
    }    
    
    public static Object BytesToObject(boolean zipMode, byte[] objectAsBytes) throws IOException, ClassNotFoundException {
        ObjectInputStream newInputStream;
        // An empty array, or one written with a different zipMode, fails with an IOException when
        // the streams are opened or read. Only the first serialized object is returned.
        ByteArrayInputStream inPut = new ByteArrayInputStream(objectAsBytes);
        if(zipMode) {
            newInputStream = new ObjectInputStream(new GZIPInputStream(inPut));
        }
        else {
            newInputStream = new ObjectInputStream(inPut);
        }
        Object newObject = newInputStream.readObject();
        newInputStream.close();
        return newObject;
    }
}
