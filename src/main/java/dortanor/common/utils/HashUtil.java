/*
 * Produces a one-way SHA-1 digest of a string as Base64 text, plus a main that prints the hashes
 * of two strings, each computed twice.
 */
package dortanor.common.utils;

import dortanor.common.system.exceptions.DortanorException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import dortanor.common.utils.misc.BASE64Encoder;

public class HashUtil 
{
	
	static final String aloritm = "SHA-1";
	static final String  encoding = "UTF-8";
	
	public static String encrypt(String plaintext) throws DortanorException 
	{
		MessageDigest md = null;
		
		try
		{
			// A missing algorithm or charset is rethrown as DortanorException carrying only the
			// original message, so callers handle one checked type.
			md = MessageDigest.getInstance(aloritm);
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new DortanorException(e.getMessage());
		}
		 
	    try
	    {
	    	// Hashing the UTF-8 bytes makes the result independent of the platform default
	    	// charset; a null plaintext fails here with NullPointerException.
	    	md.update(plaintext.getBytes(encoding));
	    }
	    catch(UnsupportedEncodingException e)
	    {
	    	throw new DortanorException(e.getMessage());
	    }
	    	
	    byte raw[] = md.digest();

	    // The 20-byte SHA-1 digest is Base64-encoded; equal inputs always yield equal text, which
	    // is why each pair printed by main matches.
	    String hash = new BASE64Encoder().encode(raw);
	    
	    return hash;
	}
	
	public static void main(String []args)
	{
		try
		{
			System.out.println("begin !!");
			String s = null;
			String m = null;
			String ss = null;
			String mm = null;
			Date d = new Date();
			String sss =   d.toString() + " 15_this_15/8/2004 is a test to see how long is the " + 
			" 84_string we are going to hide" + " i dont 91  know if the " +
			"string is long enough or what is the this " + "now lets add some text here to " +
			"see if we get error ";
			
			s  = HashUtil.encrypt(sss);
			System.out.println("s=" + s);
			
			m  = HashUtil.encrypt(sss); 
			System.out.println("m=" + m);
			
			 ss = HashUtil.encrypt("this is my sting");
			System.out.println("ss=" + ss);
			
			 mm = HashUtil.encrypt("this is my sting");
			System.out.println("mm=" + mm);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
