package dortanor.server.guiresource;

import dortanor.common.system.defines.SystemParameters;
import dortanor.server.packaging.PackageDeployer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Category;

/**
 * Deploys package GUI resources as files under SystemParameters.GUI_RESOURCE_PATH.
 */
public class GuiResourceManager  implements PackageDeployer
{
  private static final int BUFFER_SIZE = 8192;
  static Category cat = Category.getInstance(GuiResourceManager.class);

  public GuiResourceManager()
  {
  }


  /**
   * installResource
   *
   * @param packageName String
   * @param subSystem String
   * @param resourcePath String[]
   * @param resourceName String
   * @param extention String
   * @param resourceBytes byte[]
   * @throws Exception
   */
  public void installResource(String packageName, String subSystem,
                 String[] resourcePath, String resourceName,
                 String extention, byte [] resourceBytes
                 ) throws Exception
  {
    // Install and update share one path: both overwrite the file with the given bytes.
    InputStream resource = new ByteArrayInputStream(resourceBytes);
    String rpath = findResourecPath(resourcePath, resourceName);
    addToGuiResource(rpath, resourceName, resource, extention);
  }

  /**
   * updateResource
   *
   * @param packageName String
   * @param subSystem String
   * @param resourcePath String[]
   * @param resourceName String
   * @param extention String
   * @param resourceBytes byte[]
   * @throws Exception
   */
  public void updateResource(String packageName, String subSystem,
                 String[] resourcePath, String resourceName,
                 String extention, byte [] resourceBytes
                 ) throws Exception
  {
    InputStream resource = new ByteArrayInputStream(resourceBytes);
    String rpath = findResourecPath(resourcePath, resourceName);
    addToGuiResource(rpath, resourceName, resource, extention);
  }


  /**
   * uninstallResource
   *
   * @param packageName String
   * @param subSystem String
   * @param resourcePath String[]
   * @param resourceName String
   * @param extention String
   * @param resourceBytes byte[]
   * @throws Exception
   */
  public void uninstallResource(String packageName, String subSystem,
                         String[] resourcePath, String resourceName,
                         String extention, byte [] resourceBytes
                         ) throws Exception
  {
  }


  /* (non-Javadoc)
   * @see dortanor.server.packaging.PackageDeployer#isReady(java.lang.String)
   */
  public final boolean isReady(String subsystem) {
      // Always ready; this deployer has no prerequisites to wait for.
      return true;
  }

  /**
   * addToGuiResource - copy the resource to the gui resource filesystem.
   *
   * @param fullPath String
   * @param resourceName String
   * @param resourceIS InputStream
   * @param extention String
   */
  private void addToGuiResource(String fullPath, String resourceName,
                                                 InputStream resourceIS, String extention)
  {
    // Failures are logged as fatal and never propagated, so callers of install or update cannot
    // see that writing failed.
    if(cat.isDebugEnabled())
        cat.debug("addToGuiResource fullPath="+fullPath + " resourceName="+resourceName + " extention="+extention);

    try{
      File directories = new File(fullPath);
      // fullPath already ends with "/", so for a directory "a/b/" name "x" and extension "png" the
      // file is "a/b/x.png".
      File newResource = new File(fullPath + resourceName + "." +
                                  extention);
      // The check runs before mkdirs so no directories are created for a path that escapes the
      // resource folder.
      checkInsideGuiResource(newResource);
      directories.mkdirs();
      FileOutputStream out = new FileOutputStream(newResource);
      byte [] buf = new byte[BUFFER_SIZE];
      int len;
      // read returns -1 at end of stream; a zero-length read just writes nothing.
      while((len=resourceIS.read(buf)) > -1){
         out.write(buf, 0, len);
      }
      out.close();

    }
    catch(Exception e){
      cat.fatal("GuiResourceManager.addToGuiResource failed !", e);
    }
  }

  /**
   * checkInsideGuiResource - verifies that the file lies under the gui resource folder.
   *
   * @param file File
   * @throws IOException
   */
  private void checkInsideGuiResource(File file) throws IOException
  {
    String base = new File(SystemParameters.GUI_RESOURCE_PATH).getCanonicalPath();
    // A trailing separator makes a sibling folder such as "guires2" fail the prefix match against
    // "guires/".
    if (!base.endsWith(File.separator))
      base += File.separator;
    // Canonical paths resolve ".." and links, so segments like "../" in resourcePath cannot slip
    // past the prefix check.
    String target = file.getCanonicalPath();
    if (!target.startsWith(base))
      throw new IOException("Resource path " + file.getPath() + " is outside of the gui resource folder");
  }

  /**
   * findResourecPath
   *
   * @param resourcePath String[]
   * @param resourceName String
   * @return String
   */
  private String findResourecPath(String[] resourcePath, String resourceName)
  {
    // Assumes GUI_RESOURCE_PATH ends with a separator; each segment gets a trailing "/", for
    // example {"a","b"} gives root + "a/b/".
    String root = SystemParameters.GUI_RESOURCE_PATH;
    for(int i=0; i<resourcePath.length;i++)
    {
      root += resourcePath[i] + "/";
    }

    if(cat.isDebugEnabled())
      cat.debug("path for:" + resourceName + " is:" + root );

    return root;
  }


  //for testing
  public static void main(String[] args)
  {
    System.out.println("start test");
    String[] path = {"alpha", "beta", "images", "mytest", "nono"};
    String name = "test2";
    String extention = "txt";

    GuiResourceManager manager = new GuiResourceManager();

    try
    {
      // Manual test that reads from a fixed drive path and writes into the configured resource
      // folder.
      FileInputStream is = new FileInputStream(new File("d:/" + name));
      String rpath = manager.findResourecPath(path, name);
      manager.addToGuiResource(rpath, name, is, extention);
      is.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    System.out.println("done !!!!!");
  }


}
