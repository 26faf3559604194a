package dortanor.common.utils.misc;

import dortanor.common.system.exceptions.DortanorException;

import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Category;

/**
 * Shares its simple name with java.security.MessageDigest, so that class is written fully
 * qualified here.
 */
public class MessageDigest
{
  static Category cat = Category.getInstance(MessageDigest.class);

  /*
   * This method converts a plain text String to an MD5 hashed, base-64 encoded String.
   *
   * @param     txtPassword - plain-text password String
   * @return hashed String, or null if txtPassword is null
   */
  public final static String hashPassword(String txtPassword)
  {

    String encyptedPassword=null;

    if(txtPassword != null)
    {
    try{
    java.security.MessageDigest mDigest = java.security.MessageDigest.getInstance("MD5");

    mDigest.update(txtPassword.getBytes());

    BASE64Encoder b64 = new BASE64Encoder();

    // No salt is used: equal passwords give equal strings, as the repeated calls in main show.
    encyptedPassword = b64.encode(mDigest.digest());
    
    
    }
    catch(NoSuchAlgorithmException ex)
    {
    }
    }
    // Null when the input is null or MD5 is unavailable.
    return encyptedPassword;
  }

  /*
   * This method decrypts an encrypted password String to plain text String.
   *
   * @param     hashedPassword - encrypted password String
   * @return    plain-text String
   * @throws    NullPointerException
   */
  public final static String unHashPasswordFromDB(String hashedPassword)
  {
      String str = null;
      try{
      Encryptor en = new Encryptor();
      // Expects output of the default Encryptor's encryptStr, not of hashPassword. Returns null on
      // failure.
      str = en.decryptStr(hashedPassword);
      }catch(DortanorException te)
      {
        te.printStackTrace();
      }
     return (str);
  }

 
  public final static boolean comparePassword(String pass1, String pass2)
   {
    // pass1 must not be null.
    if (pass1.equals(pass2)) return true;

    return false;
  }

  public static void main( String args[] )
  {
    System.out.println("testuser: "+ hashPassword("testuser"));
    System.out.println("testuser: "+ hashPassword("testuser"));
    System.out.println("testuser: "+ hashPassword("testuser"));
    System.out.println("testuser: "+ hashPassword("testuser"));

        
  }

}
