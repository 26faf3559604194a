/*
 * Carries one patch archive's bytes together with its name, signature and patch number. Its string
 * form, the version text plus ".jar", is the file name PatchManager writes and filters on.
 */
package dortanor.common.system.patchmgr;

import java.io.Serializable;

import org.apache.log4j.Category;

public class Patch extends Version implements Serializable
{
	public static final String SUFFIX=".jar";
	private byte[] patchData ;
	protected static Category cat = Category.getInstance(Patch.class);


	public Patch(String name, String signature, int patch, byte[] patchData)
	{
		super(name,signature,patch);
		this.patchData = patchData;
	}


	/**
	 * Parses the version from text; PatchManager passes a patch file's name here.
	 */
	public Patch(String version, byte[] patchData)
	{
		super(version);
		this.patchData = patchData;
	}

	public Patch(Version version, byte[] patchData)
	{
		super(version.getName(),version.getSignature(),version.getPatch());
		this.patchData = patchData;
	}



	public byte[] getPatchData(){return patchData;}
	public void setPatchData(byte[] patchData){this.patchData = patchData;}


	/**
	 * For example, a version whose text is "X" yields "X.jar".
	 */
	public String toString()
	{
		return  new StringBuffer(super.toString()).append(SUFFIX).toString();
	}

}
