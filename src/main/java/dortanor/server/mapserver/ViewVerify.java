/*
 * Package verifier for view resources. Install and update checks both pass the resource stream and
 * info table to one private verifyView step, then return that same info table. getVerifyInstance
 * builds a fresh verifier on each call, and the class keeps no state of its own.
 */
package dortanor.server.mapserver;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.server.packaging.PackageVerifier;

import java.io.InputStream;
import java.util.Hashtable;

public class ViewVerify implements PackageVerifier {
  
  
  public ViewVerify() {
  }
  
  
  /**
   * The returned table is the same object that was passed in as i_Info; the package name,
   * subsystem, resource names, file name and type are not read here.
   */
  public Hashtable verifyInstallResource(String i_PackageName , String i_Subsystem , String i_ResName[] ,String i_FileName ,String i_Type,InputStream i_Stream ,Hashtable i_Info) throws DortanorException {
	  
	  verifyView(i_Stream,i_Info);
	  return i_Info;
  }
  
  /**
   * Update verification runs the same step as install, so both paths accept and reject the same
   * inputs.
   */
  public Hashtable verifyUpdateResource(String i_PackageName , String i_Subsystem , String i_ResName[] ,String i_FileName ,String i_Type,InputStream i_Stream ,Hashtable i_Info) throws DortanorException {
	  
	  verifyView(i_Stream,i_Info);
	  return i_Info;
  }
  
  public PackageVerifier getVerifyInstance() throws DortanorException {
    return new ViewVerify();
  }

  private void verifyView(InputStream i_Stream , Hashtable i_Info) throws DortanorException{
	 
		//TODO: implement !!!!!!!
	  System.out.println("feature not supported !!!");
	  
  } 
  
  
}
