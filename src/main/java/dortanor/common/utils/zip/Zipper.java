/*
 * Converts data to and from two compressed formats. Serializable objects are written with Java
 * serialization inside a GZIP stream, to a byte array or a file, and the unZip methods read them
 * back. Raw streams are packed as the single entry of a ZIP archive, optionally Base64-encoded as
 * text, and the unzip methods return the bytes of the first entry. unGzip reads a stream,
 * optionally through GZIP, as UTF-8 text. On normal completion each method closes the stream it
 * was given or opened.
 */
package dortanor.common.utils.zip;

import dortanor.common.utils.misc.BASE64Decoder;
import dortanor.common.utils.misc.BASE64Encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zipper {

    private final static int BUFFER_SIZE = 8192;
    /**
     * Name of the only entry written by zip(InputStream); the unzip methods ignore entry names and
     * read whichever entry comes first.
     */
    private final static String DUMMY_ENTRY_NAME = "dummy.txt";

    /**
     * Produces the text form that unzip(String) reverses: the single-entry ZIP bytes from
     * zip(InputStream), Base64-encoded.
     */
    public static String zip(InputStream is, boolean dummy) throws IOException {
        BASE64Encoder b64 = new BASE64Encoder();
        byte[] bytes = zip(is);

        return b64.encode(bytes);
    }

    public static byte[] zip(Serializable ser) throws IOException {
        ByteArrayOutputStream bya = null;
        bya = new ByteArrayOutputStream();
        zip(ser, bya);
        byte[] bytes = null;
        if (bya != null) {
            bytes = bya.toByteArray();
        }
        return bytes;
    }

    public static void zipFile(Serializable ser, String fileName) throws IOException {
        zip(ser, new FileOutputStream(fileName));
    }

    /**
     * Closing the ObjectOutputStream also writes the GZIP trailer and closes os, which for zipFile
     * is the file itself; the byte array in zip(Serializable) is complete only after this close.
     */
    private static void zip(Serializable ser, OutputStream os) throws IOException {
        ObjectOutputStream oos = null;
        try {

            GZIPOutputStream gz = new GZIPOutputStream(os);
            oos = new ObjectOutputStream(gz);
            oos.writeObject(ser);

        } finally {
            if (oos != null) {
                oos.close();
            }
        }
    }

    public static Object unZipToObject(byte[] bytes) throws IOException, ClassNotFoundException {

        return unZipToObject(new ByteArrayInputStream(bytes));
    }

    public static Object unZipFile(String fileName) throws IOException, ClassNotFoundException {

        return unZipToObject(new FileInputStream(fileName));
    }

    /**
     * Reading needs the serialized object's classes to be loadable, otherwise
     * ClassNotFoundException is thrown, and the caller must cast the result. Closing ois also
     * closes is.
     */
    public static Object unZipToObject(InputStream is) throws IOException, ClassNotFoundException {
        Object obj = null;
        ObjectInputStream ois = null;
        try {

            GZIPInputStream gs = new GZIPInputStream(is);
            ois = new ObjectInputStream(gs);
            obj = ois.readObject();

        } finally {
            if (ois != null) {
                ois.close();
            }
        }
        return obj;
    }

    public static byte[] zip(InputStream is) throws IOException {
        int len;
        byte[] buf = new byte[BUFFER_SIZE];

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream zipoutputstream = new ZipOutputStream(baos);

        // add dummy entry to ZipOutputStream
        ZipEntry zipentry = new ZipEntry(DUMMY_ENTRY_NAME);
        // The entry must be opened before any write, since ZipOutputStream rejects data written
        // outside an entry.
        zipoutputstream.putNextEntry(zipentry);

        // write compressed char to ZipOutputStream
        while ((len = is.read(buf)) > -1) {
            zipoutputstream.write(buf, 0, len);
        }

        //close
        is.close();
        zipoutputstream.closeEntry();
        // close writes the archive's central directory, so the array taken below is a complete ZIP
        // only after this call.
        zipoutputstream.close();

        byte[] bytes = baos.toByteArray();
        return bytes;
    }

    public static byte[] unzip(String compressed) throws IOException {
        BASE64Decoder b64 = new BASE64Decoder();
        // Reverses zip(InputStream, boolean): the text is decoded from Base64 first, then the ZIP
        // bytes are unpacked.
        byte[] bytes = b64.decodeBuffer(compressed);

        bytes = unzip(bytes); // byte[]
        return bytes;
    }

    public static byte[] unzip(InputStream in) throws IOException {
        ZipInputStream zipinputstream = new ZipInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the first entry is read, because read returns -1 at the end of that entry and later
        // entries are ignored. Empty or non-ZIP input yields no entry and the IOException below.
        ZipEntry zipentry = zipinputstream.getNextEntry();

        if (zipentry == null) {
            throw new IOException("No ZipEntry found.");
        }

        int len;
        byte[] buf = new byte[BUFFER_SIZE];

        while ((len = zipinputstream.read(buf)) > -1) {
            out.write(buf, 0, len);
        }

        zipinputstream.closeEntry();
        zipinputstream.close();
        return out.toByteArray();
    }

    public static byte[] unzip(byte[] bytes) throws IOException {

        // Same steps as unzip(InputStream), but over an in-memory stream of the given bytes.
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ZipInputStream zipinputstream = new ZipInputStream(bais);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipEntry zipentry = zipinputstream.getNextEntry();

        if (zipentry == null) {
            throw new IOException("No ZipEntry found.");
        }

        int len;
        byte[] buf = new byte[BUFFER_SIZE];

        while ((len = zipinputstream.read(buf)) > -1) {
            out.write(buf, 0, len);
        }

        zipinputstream.closeEntry();
        zipinputstream.close();
        return out.toByteArray();
    }

    public static String unGzip(InputStream is, boolean isZipped) throws IOException {
        InputStream myStream = is;
        // When isZipped is false the stream is read as is. The bytes are decoded as UTF-8 only
        // after the whole stream is read, so multi-byte characters split across buffers stay
        // intact.
        if (isZipped) {
            myStream = new GZIPInputStream(is);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[BUFFER_SIZE];
        int len;

        while ((len = myStream.read(buf)) > -1) {
            out.write(buf, 0, len);
        }

        myStream.close();

        return out.toString("UTF-8");
    }
}
