package dortanor.common.utils;

import com.sun.crypto.provider.SunJCE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;

/**
 * Symmetric encrypt/decrypt helpers keyed by a caller string; a file or string encrypted here only
 * decrypts with the same key string and the same default transformation.
 */
public class JceUtil {

	static Category cat = Category.getInstance(JceUtil.class.getName()); 
	
	private static String _algorithm = "DES"; 
	
	/**
	 * create secrete code (key) according the string original key
	 */
	private static SecretKeySpec secretKey(String key)
	{
		SecretKeySpec skeySpec = null; 
		try 
		{
	        Provider sunJce = new SunJCE();
	        // addProvider does nothing when a provider of the same name is already installed, so
	        // repeated calls do not stack providers.
	        Security.addProvider( sunJce );
			KeyGenerator kgen = KeyGenerator.getInstance(_algorithm); 
	        SecretKey skey = kgen.generateKey(); 
	        skey.getEncoded();
			// The key bytes come straight from the string in the platform default charset, so the
			// same key string can give different bytes on another platform. A key shorter than 8
			// bytes is rejected by DES at cipher init.
			skeySpec = new SecretKeySpec(key.getBytes(), _algorithm); 
		}catch (Throwable ex)
		{
			ex.printStackTrace();
			if (cat.isInfoEnabled()){cat.info("Failed in creste secrete code");}
			if (cat.isDebugEnabled()){cat.debug(ex);}
			// A null key makes cipher.init fail in encode/decode, which then return a null stream.
			return null; 
		}
		return skeySpec; 
	}
	
	/**
	 * encode a file - read the file,encrypted by the secrete code and write the ancrypted
	 * data to the other file
	 * @param pathReadFromFile
	 * @param pathWriteToFile
	 * @param key - original key (can not bigger than 8 Character) 
	 */
	public static void encodeFile(String pathReadFromFile,String pathWriteToFile,String key)
	{
		try 
		{	
				FileInputStream fis = new FileInputStream (pathReadFromFile);
				CipherInputStream cis = encode(fis,key); 
				System.out.println(cis);
				if (cat.isInfoEnabled()){cat.info("Creating the encrypting cipher stream...");}
				readWriteFile(cis,pathWriteToFile); 
		}
		catch(Exception e)
		{
				if (cat.isInfoEnabled()){cat.info("Failed in encodeFile");}
				if (cat.isDebugEnabled()){cat.debug(e);} 
		}
	}

	
	/**
	 * encoded String
	 * @param strRead
	 * @param key - original key (can not bigger than 8 Character) 
	 */
	public static byte[] encodeString(String strRead,String key)
	{
		try
		{
				// The plaintext is encoded in the platform default charset; the caller must use
				// that charset to turn decrypted bytes back into the same string.
				ByteArrayInputStream fis = new ByteArrayInputStream (strRead.getBytes());
				CipherInputStream cis = encode(fis,key); 
				return ReadString(cis);
		}
		catch(Exception e)
		{
				if (cat.isInfoEnabled()){cat.info("Failed in encodeString");}
				if (cat.isDebugEnabled()){cat.debug(e);} 
				e.printStackTrace();
				return null; 		
		}
	}
	
	/**
	 * encoded an input stream
	 * @param fis - input stream
	 * @param key - original key (can not bigger than 8 Character) 
	 */
	public static CipherInputStream encode(InputStream fis,String key)
	{
		// Stays null when any step fails, errors included, so callers get null rather than an
		// exception.
		CipherInputStream cis = null; 
		try
		{
			try {
				SecretKeySpec skeySpec = secretKey(key); 
				Cipher cipher = Cipher.getInstance(_algorithm);
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
				// Encryption happens lazily as the stream is read. The default DES transformation
				// pads to 8-byte blocks, so 5 input bytes give 8 output bytes and 8 input bytes
				// give 16.
				cis = new CipherInputStream(fis, cipher);
			} catch (InvalidKeyException ex) {
				if (cat.isInfoEnabled()){cat.info("Failed in Encode function");}
				if (cat.isDebugEnabled()){cat.debug(ex);} 
			}
		}
		catch(Exception e)
		{
			if (cat.isInfoEnabled()){cat.info("Failed in Encode function");}
			if (cat.isDebugEnabled()){cat.debug(e);} 	
		}
		catch(Throwable e)
		{
		}
		return cis;  
	}

	/**
	 * decode a file - read the file,decrypted by the secrete code and write the ancrypted
	 * data to the other file
	 * @param pathReadFromFile
	 * @param pathWriteToFile
	 * @param key - original key (can not bigger than 8 Character) 
	 */
	public static void decodeFile(String pathReadFromFile,String pathWriteToFile,String key)
	{
		try 
		{
				FileInputStream fis = new FileInputStream (pathReadFromFile);
				CipherInputStream cis = decode(fis,key); 
				if (cat.isInfoEnabled()){cat.info("Creating the decrypting cipher stream...");}
				readWriteFile(cis,pathWriteToFile); 
		}
		catch(Exception e)
		{
				if (cat.isInfoEnabled()){cat.info("Failed in EncodeFile function");}
				if (cat.isDebugEnabled()){cat.debug(e);} 
		}
	}
	
	/**
	 * decoded an input stream
	 * @param fis - input stream
	 * @param key - original key (can not bigger than 8 Character) 
	 */
	public static CipherInputStream decode(InputStream fis,String key)
	{
			CipherInputStream cis = null; 
		try
		{
			try 
			{
				SecretKeySpec skeySpec = secretKey(key); 
				Cipher cipher = Cipher.getInstance(_algorithm);
				// Must match the key and transformation used in encode, or the output is not the
				// original data.
				cipher.init(Cipher.DECRYPT_MODE, skeySpec);
				cis = new CipherInputStream(fis, cipher);
			} catch (InvalidKeyException ex) {
				if (cat.isInfoEnabled()){cat.info("Failed in Decode function");}
				if (cat.isDebugEnabled()){cat.debug(ex);} 
			}
		}
		catch(Exception e)
		{
			if (cat.isInfoEnabled()){cat.info("Failed in Decode function");}
			if (cat.isDebugEnabled()){cat.debug(e);} 	
		}
		catch(Throwable e)
		{
		}
		return cis; 
	}
	
	/**
	 * read an cipher stream to an output stream
	 * @param cis - cipher input stream
	 * @param writeToFile - path of output file
	 */
	private static void readWriteFile(CipherInputStream cis,String writeToFile)
	{
			try 
			{
				// The output file is created or truncated before any read, so a null or failing
				// cipher stream still leaves a file at this path.
				FileOutputStream fos = new FileOutputStream(writeToFile);
				byte[] buffer = new byte[1024];
				int bytesRead = cis.read(buffer);
	
				// The last padded block is only produced after the underlying stream ends, so
				// reading must continue until -1.
				while (bytesRead != -1) {
					fos.write(buffer, 0, bytesRead);
					bytesRead = cis.read(buffer);
				}
				fos.close();
				cis.close(); 
			}
			catch(Exception ex)
			{
				if (cat.isInfoEnabled()){cat.info("Failed write file " + writeToFile);}
				if (cat.isInfoEnabled()){cat.info("",ex);}
			}
	}
	
	/**
	 * read an cipher stream to a byte array
	 * @param cis - cipher input stream
	 */
	private static byte[] ReadString(CipherInputStream cis)
	{
			ByteArrayOutputStream fos = new ByteArrayOutputStream();
			try 
			{
				byte[] buffer = new byte[1024];

				int bytesRead = cis.read(buffer);
	
				while (bytesRead != -1) {
					fos.write(buffer, 0, bytesRead);
					bytesRead = cis.read(buffer);
				}
				fos.close();
				cis.close(); 
				// Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray
				// after close still returns all bytes.
				return fos.toByteArray();
			}
			catch(Exception e)
			{
				if (cat.isInfoEnabled()){
					cat.info("Failed ReadString ",e);
				}
				return null; 		
			}
	}

	
	public static void main(String[] args)
	{
		// prepare the default configuration, attach a console appender to the
		// root logger.
		Layout layout = new PatternLayout("<%d{HH:mm:ss.SSS}> [%-5p] [%t] (%F:%L) - %m%n");
		ConsoleAppender appender = new ConsoleAppender(layout);
		// DEBUG threshold makes the exception details logged at debug level in the catch blocks
		// visible.
		appender.setThreshold(Priority.DEBUG);
		BasicConfigurator.configure(appender);
		
		try 
		{
			// Fewer than four arguments throws here and is swallowed, so nothing is printed; the
			// usage text appears only for an unknown first argument.
			String whatToDo = args[0];
			String pathFromFile= args[1];
			String pathToFile= args[2];
			String key= args[3];
			
			if (whatToDo.equalsIgnoreCase("-e"))
			{
				JceUtil.encodeFile(pathFromFile,pathToFile,key);
			}
			else if (whatToDo.equalsIgnoreCase("-d"))
			{
				JceUtil.decodeFile(pathFromFile,pathToFile,key);
			}
			else
			{
				System.out.print(
     			 "Worng parameters:" +
                "argv[0]       -   -e or -d  (-e :encode  -d: decode)\n" +
                "argv[1]       -   path from file \n" +
				"argv[2]       -   path to file \n" + 
                "argv[3]       -   key with 8 character( '12Ac5l78')\n ");
			}
		}
		catch(Exception e)
		{
		}
	
	}
	
}
