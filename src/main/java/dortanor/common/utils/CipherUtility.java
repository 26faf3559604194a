/*
 * Encrypts and decrypts byte arrays with DESede under one static key shared by all callers.
 * seteKey sets the key, and the public encrypt and decrypt throw until it is set. generateKey
 * derives a fixed key from a class name. main is a command line tool: it checks a fixed first
 * argument, then encrypts text or decrypts text in the form AttributeStateHolder.stringToBytes
 * reads.
 */
package dortanor.common.utils;

import dortanor.common.system.types.AttributeStateHolder;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtility
{
  /**
   * Process-wide key used by the public encrypt and decrypt; it is null until seteKey is called
   * and is replaced on each later call.
   */
  private static byte[] key = null;
  
  static Class objectStateHolderVectorClass;
  
  /**
   * Derives the key from the fully qualified name of ObjectStateHolderVector, so the key changes
   * if that class is renamed or moved. The name is hashed with SHA, the JCA alias for SHA-1, which
   * gives a 20-byte digest.
   */
  public static byte[] generateKey()
    throws Exception
  {
    String key = (objectStateHolderVectorClass == null ? (objectStateHolderVectorClass = loadClass("dortanor.common.system.types.vectors.ObjectStateHolderVector")) : objectStateHolderVectorClass).getName();
    
    MessageDigest md = MessageDigest.getInstance("SHA");
    
    md.update(key.getBytes());
    byte[] b = md.digest();
    
    // Place the digest into a 24-byte DESede key, starting at offset 2
    byte[] bytes = new byte[24];
    // The 20 digest bytes fill positions 2 to 21, leaving bytes 0, 1, 22 and 23 as zero.
    System.arraycopy(b, 0, bytes, 2, b.length);
    return bytes;
  }
  
  /**
   * Rejects only null. A key of the wrong length is accepted here and fails only when the cipher
   * is initialised.
   */
  public static void seteKey(byte[] key)
  {
    if (key == null)
    {
      throw new RuntimeException("Cripto key is null");
    }
    CipherUtility.key = key;
  }
  
  public static byte[] encrypt(byte[] clearText)
    throws Exception
  {
    if (key == null)
    {
      throw new RuntimeException("Cripto key is null, call seteKey(byte[] key) first.");
    }
    return encrypt(key, clearText);
  }
  
  public static byte[] decrypt(byte[] encriptedText)
    throws Exception
  {
    if (key == null)
    {
      throw new RuntimeException("Cripto key is null, call seteKey(byte[] key) first.");
    }
    return decrypt(key, encriptedText);
  }
  
  private static byte[] encrypt(byte[] key, byte[] clearText)
    throws Exception
  {
    SecretKeySpec skeySpec = new SecretKeySpec(key, "DESede");
    
    Cipher cipher = Cipher.getInstance("DESede");
    // Mode 1 is Cipher.ENCRYPT_MODE. A new Cipher is created on each call, so calls share no
    // cipher state.
    cipher.init(1, skeySpec);
    return cipher.doFinal(clearText);
  }
  
  private static byte[] decrypt(byte[] key, byte[] encriptedText)
    throws Exception
  {
    SecretKeySpec skeySpec = new SecretKeySpec(key, "DESede");
    
    Cipher cipher = Cipher.getInstance("DESede");
    // Mode 2 is Cipher.DECRYPT_MODE. The input must be the complete output of encrypt under the
    // same key.
    cipher.init(2, skeySpec);
    return cipher.doFinal(encriptedText);
  }
  
  /**
   * With no arguments it calls itself twice, first encrypting and then decrypting a fixed sample.
   * Otherwise it needs exactly three arguments, and the first must equal pass.
   */
  public static void main(String[] args)
  {
    try
    {
      String pass = "logomania";
      byte[] key = generateKey();
      seteKey(key);
      if (args.length == 0)
      {
        System.out.println("CipherUtility -e logomania ");
        main(new String[] { "logomania", "-e", pass });
        pass = "22,-8,116,-119,-107,64,49,93,-69,57,-13,-123,-32,-114,-88,-61";
        System.out.println("CipherUtility -d '22,-8,116,-119,-107,64,49,93,-69,57,-13,-123,-32,-114,-88,-61'");
        main(new String[] { "logomania", "-d", pass });
        return;
      }
      if (args.length != 3)
      {
        usage();
        return;
      }
      if (pass.equals(args[0]))
      {
        byte[] bytes = null;
        String action = args[1];
        String inputStr = args[2];
        
        String returnStr = null;
        // Only the second character of the flag is checked, so -e and xe both encrypt. A flag
        // shorter than two characters throws, and the catch prints the stack trace.
        switch (action.charAt(1))
        {
        case 'e': 
          bytes = encrypt(inputStr.getBytes());
          // The cipher bytes become text through AttributeStateHolder.bytesToString, and the
          // decrypt branch reverses this with stringToBytes.
          returnStr = AttributeStateHolder.bytesToString(bytes);
          break;
        case 'd': 
          bytes = AttributeStateHolder.stringToBytes(inputStr);
          bytes = decrypt(bytes);
          // new String uses the platform default charset, the same charset getBytes uses in the
          // encrypt branch.
          returnStr = new String(bytes);
          break;
        // After usage, returnStr is still null, so null is printed.
        default: 
          usage();
        }
        System.out.println(returnStr);
        return;
      }
      usage();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  private static void usage()
  {
    System.out.println("Usage: java CipherUtility [-e | -d] [<input string>]");
    System.out.println("\t -e: encrypt input string");
    System.out.println("\t -d: decrypt input string");
  }
  
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
