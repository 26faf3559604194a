/*
 * Backs up a working directory into its BACKUP subdirectory, then rewrites every XML file below it
 * in place through a SpecificFileConverter named on the command line. main validates both
 * arguments, instantiates the converter into the shared static field, copies the tree, and only
 * then calls processFiles. Each file flows through readFile, convertFile and writeFile. Names
 * containing the ignore string are skipped when copying and when converting, which keeps the
 * backup out of its own copy and unconverted.
 */
package dortanor.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * this class is given a directory and a class that implements file converter
 * then all xml files in the specified directory and its sub-dirs are converted. A backup dir is created in this dir
 * and then recursive of all of its and any sub-dir content is copied there
 */
public class FileConverter {

  /**
   * Stays null until main instantiates the converter; processFile dereferences it, so files can
   * only be processed after that.
   */
  private static SpecificFileConverter actualConverter = null;

  public static void main(String [] args) {

      System.out.println("MAM General File Converter");

      //use the two arguments as dir and class name
      String strWorkDir = null;
      String clsConverter = null;

      // showUsageAndExit never returns, since it calls System.exit, so later lines can rely on
      // these checks having passed.
      if(args.length < 2) {
          showUsageAndExit("command argument not specified");
      }

      strWorkDir = args[0];
      if(strWorkDir == null) {
          showUsageAndExit("no working dir argument found");
      }

      clsConverter = args[1];
      if(clsConverter == null) {
          showUsageAndExit("no specific file converter found");
      }

      File workDirFile = new File(strWorkDir);
      if(workDirFile == null || (!workDirFile.isDirectory()) || (!workDirFile.exists())) {
          showUsageAndExit("Problem with working dir. Either not a dir, or not found");
      }

     // checking we have a object of type SpecificFileConverter:
      try {
          Class clazz = Class.forName(clsConverter);

          // This check keeps the cast below from throwing ClassCastException; newInstance still
          // needs an accessible no-argument constructor, otherwise a catch block exits.
          if (!SpecificFileConverter.class.isAssignableFrom(clazz)) {
              showUsageAndExit("second argument must be a class that implements SpecificFileConverter");
          }

          actualConverter = (SpecificFileConverter)clazz.newInstance();

          System.out.println("Running: " + actualConverter.getTitle());

      } catch (ClassNotFoundException e) {
          e.printStackTrace();
          showUsageAndExit("File converter class not found, check classpath");
      } catch (IllegalAccessException e) {
          e.printStackTrace();
          showUsageAndExit("Failed creating instance of converter");
      } catch (InstantiationException e) {
          e.printStackTrace();
          showUsageAndExit("Failed creating instance of converter");
      }

      //create a backup directory
      File backupDir = new File(workDirFile.getAbsolutePath() + "\\BACKUP");
      // This mkdir is what creates the top-level backup, because copyDirectory declines to create
      // a destination whose own name contains the ignore string.
      try {
          backupDir.mkdir();
          System.out.println("Creating backup directory...");
          copyDirectory(workDirFile, backupDir,"BACKUP");
      } catch (IOException e) {
          e.printStackTrace();
          System.out.println("Failed creating backup dir. Continue?");
          BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

          String input = null;
          while (input == null) {
              try {
                  input = in.readLine();
                  // Only Y, in any case and with surrounding spaces ignored, continues without a
                  // full backup; any other answer exits.
                  if(input.trim().equalsIgnoreCase("Y")) {
                      break;
                  }
                  else {
                      showUsageAndExit("Failed creating backup dir - exited at user's request");
                  }
              } catch (IOException e1) {
                  e1.printStackTrace();
                  break;
              }
          }
      }
      //process each file in turn
      processFiles(workDirFile, "BACKUP");
  }

    private static void processFiles(File workDirFile, String ignore) {

        File [] files = workDirFile.listFiles(new XMLFileFilter());
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            try {
                if(file.isFile()) {
                    processFile(file);
                }
                else {
                    // Directories whose names contain the ignore string are not entered. Files are
                    // tested first, so an XML file with BACKUP in its name is still converted. An
                    // IOException on one file is printed and the loop goes on.
                    if(file.getName().indexOf(ignore) < 0)
                     processFiles(file, ignore);
                }
            } catch (IOException iox) {
                System.out.println("error processing file:" + file.getAbsolutePath());
                iox.printStackTrace();
            }

        }
    }

    private static void processFile(File file) throws IOException {

        System.out.println("converting file:" + file.getName());
        StringBuffer sb = new StringBuffer((int)file.length());
        readFile(file, sb);

        String strFile = actualConverter.convertFile(sb);

        writeFile(file, strFile);
    }

    public static void writeFile(File file, String strFile) throws IOException {
        FileWriter fileWriter = new FileWriter(file);
        PrintWriter printWriter = new PrintWriter(fileWriter);
        printWriter.print(strFile);
        printWriter.flush();
        printWriter.close();
    }

    /**
     * Lines are rejoined with '\n', so CRLF endings come back as LF and a final line without a
     * newline gains one.
     */
    public static void readFile(File file, StringBuffer sb) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(file));
        String nextLine = null;
        while((nextLine = br.readLine()) != null) {
                sb.append(nextLine);
                sb.append('\n');
        }

        br.close();
    }

    public static void copyDirectory(File srcDir, File dstDir, String ignore) throws IOException {
        if (srcDir.isDirectory()) {
            if (!dstDir.exists()) {
                if(dstDir.getName().indexOf(ignore) < 0)
                dstDir.mkdir();
            }

            String[] children = srcDir.list();
            for (int i=0; i<children.length; i++) {
                // Children whose names contain the ignore string are skipped, files included, so a
                // rerun does not copy the old backup into the new one.
                if(children[i].indexOf(ignore) < 0)
                    copyDirectory(new File(srcDir, children[i]),
                   new File(dstDir, children[i]), ignore);
            }
        } else {
            copyFile(srcDir,dstDir);
        }
    }

 public static void copyFile(File src, File dst) throws IOException
  {
    InputStream in = new FileInputStream(src);
    OutputStream out = new FileOutputStream(dst);

    // Transfer bytes from in to out
    byte[] buf = new byte[1024];
    int len;
    // read returns -1 at end of stream, which ends the loop; each pass copies up to 1024 bytes.
    while ((len = in.read(buf)) > 0) {
      out.write(buf, 0, len);
    }
    in.close();
    out.close();
  }

    private static void showUsageAndExit(String error) {

        System.out.println("FileConverter utility converts files in a general way while keeping backup of old ones\n" +
                "Just plug in the correct specific file convertor.");
        System.out.println("ERROR: " + error);
        System.out.println("usage: FileConverter directory converterClass");
        // Exits with status 0 even for errors.
        System.exit(0);
    }

  private static class XMLFileFilter implements FileFilter {
        public boolean accept(File f) {
            if(f.isDirectory())
                return true;

            String name = f.getName().toLowerCase();
            // Directories always pass so processFiles can recurse; Data.XML matches, and so does a
            // name like notxml with no dot.
            return name.endsWith("xml");
        }
    }
}
