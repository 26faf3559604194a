/*
 * Keeps one shared registry of the newest patch per name-and-signature key, filled from jar files
 * in an upload directory and from patches handed to downloadPatches. init must run first; it
 * builds the single instance, reads the application version from the version file and loads
 * patches for the application's own component. When patches newer than the application version
 * arrive, the wrapper or lax file is rewritten to put them on the class path, the version file
 * gets the new patch number, and the listeners registered for each affected component are told.
 * State lives in static fields that the instance methods read and replace.
 */
package dortanor.common.system.patchmgr;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.apache.log4j.Category;

public class PatchManager
{
	private static  String uploadDir;
	private static  String downloadDir;
	private static  String  wrapperFileName;
	private static  String versionFileName;
	/**
	 * Maps the versionHashCode key of a name and signature to the newest Patch seen for it.
	 */
	private static Hashtable newestPatches;
	/**
	 * Shared filter whose prefix is set just before each directory listing.
	 */
	private static PatchFilter patchFilter;
	private static  ArrayList components;
	/**
	 * Application version read from the version file; updateVersion changes its patch number in
	 * place.
	 */
	private Version version;

	private static final String SET_ENV = "set.PATCHES=";
	private static final String NEXT_ENV = "%PATCHES%";
	private static final String CLASSPATH_SEP = System.getProperty("path.separator");

	/**
	 * Single instance, created by the first init call only.
	 */
	private static PatchManager manager;
	/**
	 * Maps a component name to its list of PatchListener objects.
	 */
	private static Hashtable listeners;
	private static Category cat = Category.getInstance(PatchManager.class);


	/**
	 * Resets every static field, then reads the first line of the version file as the application
	 * version. Any failure, such as a missing file, is logged and the version falls back to the
	 * given name with signature "1.0.0" and patch 0.
	 */
	private PatchManager(String name,String download, String upload, String wrapperFile, String versionFile)
	{
		cat.info(new StringBuffer("Init patch manager").append(name)
						 .append(" ").append(download).append(" ")
						 .append(upload).append(" ").append(wrapperFile)
						 .append(" ").append(versionFile).toString());

		newestPatches = new Hashtable();
		components = new ArrayList();
		patchFilter = new PatchFilter();
		this.downloadDir = download;
		this.uploadDir = upload;
		this.wrapperFileName = wrapperFile;
		this.versionFileName = versionFile;
		listeners = new Hashtable(0);

		try
		{
			FileInputStream fio =  new FileInputStream(versionFileName);
			InputStreamReader isr = new InputStreamReader(fio);
			BufferedReader br = new BufferedReader(isr);
			this.version = new Version(br.readLine());
			br.close();
			isr.close();
			fio.close();
		}
		catch(Exception exception)
		{
			cat.error("Read the version file " , exception);
			this.version = new Version(name, "1.0.0", 0);
		}
	}

	public static void init(String name, String downloadDir, String uploadDir, String wrapperFile, String versionFile)
	{
		init(name, downloadDir, uploadDir, wrapperFile, versionFile, null);
	}

	/**
	 * Only the first call has any effect; later calls, including their listener, are ignored. The
	 * listener is registered before addComponent so that it can be told about patches found by the
	 * first load.
	 */
	public static void init(String name, String downloadDir,String uploadDir, String wrapperFile, String versionFile, PatchListener listener)
	{
		if (manager == null)
		{
			manager = new PatchManager(name, downloadDir, uploadDir, wrapperFile, versionFile);
			if (listener != null)
				manager.addPatchListener(name, listener);
			manager.addComponent(name);
		}
	}

	/**
	 * A duplicate name is not added again, but the newest patches for it are reloaded either way.
	 */
	public void addComponent(String component)
	{
		if (components.indexOf(component) == -1)
			components.add(component);
		else
		{
			if(cat.isDebugEnabled())
				cat.debug("component already exists");
		}

		loadNewestPatch(component);
	}

	public void removeComponent(String component)
	{
		components.remove(component);
	}

	public String getUploadDir(){return uploadDir;}
	public static String getDownloadDir(){return downloadDir;}
	public static String getWrapperFileName(){return wrapperFileName;}
	public static String getVersionFileName(){return versionFileName;}
	/**
	 * Throws IllegalStateException until init has run.
	 */
	public static PatchManager getInstance()
	{
		if (manager ==null)
			throw new IllegalStateException("init function should be called");

		return manager;
	}

	public Version getVersion()
	{
		return version;
	}

	public ArrayList getComponents()
	{
		return components;
	}

	public ArrayList getVersions(String name)
	{
		ArrayList versions = new ArrayList();
		Collection patches = newestPatches.values();

		boolean hasVersionForComponent = false;

		if (name.equals(version.getName())) hasVersionForComponent = true;

		for (Iterator iterator = patches.iterator(); iterator.hasNext(); )
		{
			Patch patch = (Patch) iterator.next();
			if (patch.getName().equals(name))
			{
				hasVersionForComponent = true;
				versions.add(new Version(name, patch.getSignature(), patch.getPatch()));
			}
		}
		if (!hasVersionForComponent)
		{
			versions.add(new Version(name, "0.0.0.0", 0));
		}
		return versions;
	}

	/**
	 * The HashSet collapses entries that Version's equals treats as the same, so the application
	 * version is not listed twice.
	 */
	public ArrayList getVersions()
	{
		HashSet versions = new HashSet();
		versions.add(version);
		for (Iterator iterator = components.iterator(); iterator.hasNext(); )
		{
			String component = (String) iterator.next();
			versions.addAll(getVersions(component));
		}
		return new ArrayList(versions);
	}

	/**
	 * sortPatches orders newest first, so element 0 is the newest patch; the result is a copy of
	 * currentVersion with that patch's number. The comparison below only logs and does not change
	 * the result.
	 */
	public static Version getVersion(Version currentVersion, Collection patches)
	{
		if (patches == null || patches.isEmpty())
			return currentVersion;

		LinkedList sortedPatches = sortPatches(patches);

		if (currentVersion.compareTo((Patch) sortedPatches.get(0)) != 1)
			if (cat.isDebugEnabled())
				cat.debug(new StringBuffer("oldest patches [")
						.append(sortedPatches).append("], than the current version [")
						.append(currentVersion).append("]")
						.toString());

		Patch lastPatch = (Patch) sortedPatches.get(0);
		Version newVersion = (Version) currentVersion.clone();
		newVersion.setPatch(lastPatch.getPatch());
		return newVersion;
	}

	/**
	 * Returns the patches newer than the given version, or null when there are none, and caches
	 * the newest of them.
	 */
	public LinkedList loadPatches(Version version)
	{
		LinkedList patches = null;
		Patch newestPatch = (Patch) newestPatches.get(versionHashCode(version));
		boolean isUnknownVersion = isUnknownVersion(version);

		// Only an unknown version or one older than the cached newest patch for its key triggers a
		// search.
		if (isUnknownVersion || (newestPatch != null && version.compareTo(newestPatch) < 0))
		{

			// Shortcut: when the cached patch has the same signature and is exactly one patch
			// ahead, for example cached patch 5 against version 4, it alone is returned without
			// reading the directory.
			if (newestPatch != null
					&& version.getSignature().equals(newestPatch.getSignature()) &&
					newestPatch.getPatch() - 1 == version.getPatch())
			{
				patches = new LinkedList();
				patches.add(newestPatch);
				return patches;
			}

			if (uploadDir != null)
			{
				File directory = new File(uploadDir);
				if (directory.exists())
				{

					// An unknown version matches any jar containing its name; otherwise the prefix
					// is the version's string form up to its last dot.
					if(isUnknownVersion)
					{
						patchFilter.setPrefix(version.getName());
					}
					else
						patchFilter.setPrefix(version.toString().substring(0,version.toString().lastIndexOf(".")));

					File[] patchFiles = directory.listFiles(patchFilter);
					// The prefix is cleared so that a later listing without its own prefix accepts
					// every jar.
					patchFilter.setPrefix(null);
					patches = new LinkedList();

					for (int i = 0; patchFiles != null && i < patchFiles.length; i++)
					{
						File nextPatchFile = patchFiles[i];
						Version nextVersion = new Version(nextPatchFile.getName());

						// Files whose data is empty or unreadable are logged and skipped rather
						// than returned.
						if(isUnknownVersion || version.compareTo(nextVersion) < 0)
						{
							try
							{
								Patch nextPatch = createPatch(nextPatchFile);
								if (nextPatch.getPatchData() != null && nextPatch.getPatchData().length != 0)
								{
									patches.add(nextPatch);
								}
								else
								{
									cat.error(new StringBuffer().append("Patch ").append(nextPatch).append(" is empty").toString());
								}
							}
							catch(IOException ioe)
							{

								cat.error(new StringBuffer().append("Create patch [")
										.append(nextPatchFile.getName())
										.append("] failure for prefix[")
										.append(version)
										.append("]").toString(), ioe );

							}
						}
					}
				}
				else
				{
					cat.error(new StringBuffer().append("Patch directory [")
							.append(version.getName()).append("] is not exist")
							.toString());
				}
			}
		}

		if (patches == null || patches.size() == 0)
			return null;

		// The newest of the found patches becomes the cached entry for its key.
		Patch patch = (Patch) sortPatches(patches).get(0);
		newestPatches.put(versionHashCode(patch), patch);
		return patches;
	}

	/**
	 * Writes each patch into the download directory, groups them by component, notifies listeners,
	 * and returns true only when the application itself moved to a newer patch.
	 */
	public boolean downloadPatches(Collection patches) throws IOException
	{
		boolean ret = false;

		if( patches != null && !patches.isEmpty())
		{
			String currentApplication = version.getName();
			if (this.downloadDir == null)
			{
				if (cat.isDebugEnabled()) cat.debug("download patches directory is not set");
				return ret;
			}

			File directory = new File(downloadDir);
			if (!directory.exists())
			{
				if (cat.isDebugEnabled()) cat.debug("create download patches directory");
				directory.mkdir();
			}

			Hashtable patchesByComponent = new Hashtable();

			for (Iterator iterator = patches.iterator(); iterator.hasNext(); )
			{
				Patch nextPatch = (Patch) iterator.next();
				String nextPatchHashCode = versionHashCode(nextPatch);
				// The file name comes from the patch's own text, so it is checked to resolve
				// inside the download directory before anything is written.
				File nextPatchFile = new File(directory, nextPatch.toString());
				if (!isInDirectory(directory, nextPatchFile))
				{
					cat.error(new StringBuffer("Patch [").append(nextPatch).append("] is outside the download directory").toString());
					continue;
				}
				// An existing file is kept only when the cache already holds an equal or newer
				// patch for its key; otherwise it is overwritten.
				if (!nextPatchFile.createNewFile())
				{
					Patch newestPatch = (Patch) newestPatches.get(nextPatchHashCode);
					if (newestPatch != null && newestPatch.compareTo(nextPatch) >= 0)
					{
						if (cat.isInfoEnabled()) cat.info(new StringBuffer("Patch [").append(nextPatch).append("] already exists").toString());
						continue;
					}
				}

				FileOutputStream fos = new FileOutputStream(nextPatchFile);
				fos.write(nextPatch.getPatchData());
				fos.close();

				// Patches are grouped by name so that each component's listeners get only their
				// own patches.
				LinkedList patches4component = (LinkedList) patchesByComponent.get(nextPatch.getName());
				if (patches4component == null)
				{
					patches4component = new LinkedList();
					patchesByComponent.put(nextPatch.getName(), patches4component);
				}

				patches4component.add(nextPatch);

				Patch newestPatch = (Patch) newestPatches.get(nextPatchHashCode);
				if (newestPatch == null || newestPatch.compareTo(nextPatch) < 0)
					newestPatches.put(nextPatchHashCode, nextPatch);

				if (cat.isInfoEnabled()) cat.info(new StringBuffer("Download patch [").append(nextPatch).append("]").toString());
			}

			Set componentSet = patchesByComponent.keySet();
			for (Iterator iterator = componentSet.iterator(); iterator.hasNext(); )
			{
				String nextComponent = (String) iterator.next();
				// The application's own component is left out here and handled below, after its
				// files are updated.
				if (!nextComponent.equals(currentApplication))
				{
					LinkedList nextPatches = (LinkedList) patchesByComponent.get(nextComponent);
					notifyPatchListeners(nextComponent, nextPatches);
				}
			}

			Patch latestPatch = (Patch) newestPatches.get(versionHashCode(version));
			// If this batch holds no patch named after the application, sortPatches returns null
			// and the update helpers and notification below do nothing.
			if (latestPatch != null && latestPatch.compareTo(version) > 0)
			{
				patches = sortPatches((LinkedList) patchesByComponent.get(currentApplication));
				updateWrapper(patches);
				updateVersion(patches);
				notifyPatchListeners(currentApplication, patches);
				ret=true;
			}
		}

		return ret;
	}

	/**
	 * Puts the patch jars on the launch class path. A file whose name ends in "lax" must already
	 * exist; each line starting with "lax.class.path" gets the patch paths placed before its old
	 * value, so "lax.class.path=lib/a.jar" becomes "lax.class.path=/d/p.jar:lib/a.jar" with
	 * download directory "/d" and ":" as separator. Every other wrapper file has a "set.PATCHES="
	 * line appended.
	 */
	private void updateWrapper(Collection patches) throws IOException
	{
		if (wrapperFileName != null && wrapperFileName.trim().length() > 0 && patches != null && !patches.isEmpty())
		{
			File wrapperFile = new File(wrapperFileName);

			//lax
			if(wrapperFileName.endsWith("lax"))
			{
				if(!wrapperFile.exists())
				{
					cat.error(new StringBuffer().append("File not found [").append(wrapperFileName).append("] ").toString());
					throw new FileNotFoundException(new StringBuffer().append("File not found [").append(wrapperFileName).append("] ").toString());
				}
				String patchesPath = toLaxString(patches);
				FileInputStream fin = new FileInputStream(wrapperFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(fin));
				String nextLine = null;
				ArrayList fileLines = new ArrayList();

				while((nextLine = br.readLine())!= null)
				{
					if(nextLine.startsWith("lax.class.path"))
					{
						nextLine = new StringBuffer().append("lax.class.path=")
											 .append(patchesPath)
											 .append(nextLine.substring(nextLine.indexOf("=")+1)).toString();

						if (cat.isDebugEnabled())
							cat.debug(new StringBuffer("set patches path [").append(nextLine).append("]").toString());
					}
					fileLines.add(nextLine);
				}
				fin.close();

				// The whole file is written back with "\n" after every line.
				FileWriter fos = new FileWriter(wrapperFile, false);

				for(Iterator iterator = fileLines.iterator(); iterator.hasNext();)
				{
					fos.write(new StringBuffer().append((String) iterator.next() ).append("\n").toString());
				}

				fos.close();
			}
			else
			{
				FileWriter fos = new FileWriter(wrapperFile, true);

				String patchesPath = toWrapperString(patches);
				if (!wrapperFile.exists())
					wrapperFile.createNewFile();

				fos.write(patchesPath);
				if (cat.isDebugEnabled())
					cat.debug(new StringBuffer("set patches path [").append(patchesPath).append("]").toString());

				fos.close();
			}
		}
	}

	/**
	 * Expects the patches newest first, as sortPatches returns them, so the first one supplies the
	 * new patch number written to the version file.
	 */
	private void updateVersion(Collection patches) throws IOException
	{
		if (versionFileName != null && versionFileName.trim().length() > 0 && patches != null && !patches.isEmpty())
		{

			FileWriter versionFile = new FileWriter(versionFileName);
			Patch lastPatch = (Patch) patches.iterator().next();

			this.version.setPatch(lastPatch.getPatch());
			versionFile.write(this.version.toString());
			versionFile.close();
		}

	}

	/**
	 * Returns true if the directory scan for any registered component loaded a new patch.
	 */
	public boolean loadNewestPatch()
	{
		boolean ret = false;

		for (Iterator iterator = components.iterator(); iterator.hasNext(); )
		{
			String component = (String) iterator.next();
			if (loadNewestPatch(component))
				ret = true;
		}
		return ret;
	}

	/**
	 * Jars are sorted oldest first so that each newer file replaces the cached entry for its key.
	 * A file is read only when the cache has no entry for its key or an older one.
	 */
	private boolean loadNewestPatch(String component)
	{
		if (cat.isInfoEnabled()) cat.info(new StringBuffer("Load patches for ").append(component).toString());
		boolean hasNewPatch = false;
		if (uploadDir == null) return hasNewPatch;
		File directory = new File(uploadDir);

		if (directory.exists())
		{
			patchFilter.setPrefix(component);
			File[] patchFiles = directory.listFiles(patchFilter);

			if (patchFiles != null)
			Arrays.sort(patchFiles, new Comparator()
			{
				public int compare(Object f, Object f1)
				{
					Version v1 = new Version(((File) f).getName());
					Version v2 = new Version(((File) f1).getName());
					return v1.compareTo(v2);
				}
			});

			if (patchFiles != null && patchFiles.length >= 1)
			{
				LinkedList patches = new LinkedList();

				for (int i = 0; patchFiles != null && i < patchFiles.length; i++)
				{
					File newestPatchFile = patchFiles[i];
					Version nextVersion = new Version(newestPatchFile.getName());

					Patch newestPatch = (Patch) newestPatches.get(versionHashCode(nextVersion));

					if (newestPatch == null || newestPatch.compareTo(nextVersion) < 0)
					{
						try
						{
							newestPatch = createPatch(newestPatchFile);
							if (newestPatch.getPatchData() != null && newestPatch.getPatchData().length != 0)
							{
								newestPatches.put(versionHashCode(newestPatch), newestPatch);

								if (cat.isDebugEnabled())
									cat.debug(new StringBuffer("load patch [").append(newestPatch).append("]").toString());
								hasNewPatch = true;
								patches.add(newestPatch);
							}
							else
							{
								cat.error(new StringBuffer().append("Patch ").append(newestPatch).append(" is empty").toString());
							}
						}
						catch (IOException ioe)
						{
							cat.error(new StringBuffer().append("Create patch [").append(newestPatchFile.getName()).append("] failure for prefix[")
									.append(newestPatch).append("]").toString(), ioe);
						}
					}
				}

				// For the application's own component the wrapper and version files are updated
				// and listeners told only when the cached patch is newer than the application
				// version; other components' listeners are told about whatever was loaded, and an
				// empty list notifies nobody.
				if (component.equals(this.version.getName()))
				{
					Patch latestPatch = (Patch) newestPatches.get(versionHashCode(this.version));
					if (latestPatch != null && latestPatch.compareTo(this.version) > 0)
					{
						try
						{
							patches = sortPatches(patches);
							updateWrapper(patches);
							updateVersion(patches);
						}
						catch (IOException exc)
						{
							cat.error("Cannot update file wrapper, version", exc);
						}
						notifyPatchListeners(component, patches);
					}
				}
				else
					notifyPatchListeners(component, patches);
			}
		}
		else
		{
			cat.error(new StringBuffer().append("Patch directory [").append(uploadDir).append("] does not exist").toString());
		}
		return hasNewPatch;
	}


	/**
	 * Returns a copy sorted newest first, by reversing the arguments of each patch's compareTo, or
	 * null for a null or empty collection.
	 */
	private static LinkedList sortPatches(Collection patches)
	{
		if (patches != null && !patches.isEmpty())
		{
			LinkedList sortedPatches = new LinkedList(patches);
	    Collections.sort(sortedPatches,new Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					return ((Comparable) o2).compareTo(o1);
				}
			});

			return sortedPatches;
		}
		else
		{
			if(cat.isDebugEnabled())
			cat.debug("sortPatches = empty");
		}
		return null;

	}

	/**
	 * With download directory "/d", patches "a.jar" and "b.jar" and ":" as separator this builds
	 * "set.PATCHES=/d/a.jar:/d/b.jar:%PATCHES%" plus a newline. When the download directory is
	 * null only "set.PATCHES=" is returned.
	 */
	private static String toWrapperString(Collection patches)
	{
		StringBuffer buf = new StringBuffer(SET_ENV);
		if( downloadDir!=null)
		{

			for (Iterator i = patches.iterator(); i.hasNext(); )
			{
				Object o = i.next();
				buf.append(new StringBuffer().append(downloadDir)
						.append(File.separator)
						.append(String.valueOf(o)).toString());

				boolean hasNext = i.hasNext();
				if (hasNext)
				{
					buf.append(CLASSPATH_SEP);
				}
			}
			buf.append(new StringBuffer().append(CLASSPATH_SEP).append(NEXT_ENV).toString());
			buf.append("\n");
		}

		return buf.toString();
	}

	private static String toLaxString(Collection patches)
	{
		StringBuffer buf = new StringBuffer();


	// On Windows a leading "/" is removed from the shared download directory field itself, so the
	// change stays for later calls.
	if((System.getProperty("os.name").indexOf("Windows") != -1) && downloadDir != null && (downloadDir.startsWith("/")))
    downloadDir = downloadDir.substring(1);
    if( downloadDir!=null)
    {

			for (Iterator i = patches.iterator(); i.hasNext(); )
			{
				Object o = i.next();
						buf.append(new StringBuffer().append(downloadDir)
									.append(File.separator)
									.append(String.valueOf(o)).toString());

				boolean hasNext = i.hasNext();
				if (hasNext)
					buf.append(CLASSPATH_SEP);
			}

			// The trailing separator divides the patch paths from the old class path value that
			// updateWrapper puts after them.
			buf.append(CLASSPATH_SEP);
    }

		return buf.toString();

	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first. The separator added to the
	 * base stops "/d2/x" from counting as inside "/d".
	 */
	private static boolean isInDirectory(File directory, File file) throws IOException
	{
		String base = directory.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * Reads the file one byte at a time into memory; the patch's version is parsed from the file
	 * name.
	 */
	private Patch createPatch(File file) throws FileNotFoundException, IOException
	{
		FileInputStream fis = new FileInputStream(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int b;
		while ((b = fis.read()) != -1)
			baos.write(b);
		fis.close();
		baos.close();
		return new Patch(file.getName(), baos.toByteArray());
	}


	/**
	 * Only name and signature enter the key, so all patch numbers of one line of versions share a
	 * cache slot. Each null part counts as 0: a name hash h and signature hash s give the decimal
	 * text of 29 * h + s, with int overflow wrapping.
	 */
	private static String versionHashCode(Version version)
	{
		// Key shared by all patches with the same name and signature
		int result;
		result = version.getName() != null ? version.getName().hashCode() : 0;
		result = 29 * result + (version.getSignature() != null ? version.getSignature().hashCode() : 0);
		return Integer.toString(result);
	}

	public void addPatchListener(String component, PatchListener listener)
	{
		ArrayList componentListeners = (ArrayList) listeners.get(component);
		if (componentListeners == null)
		{
			componentListeners = new ArrayList();
			listeners.put(component, componentListeners);
		}
		componentListeners.add(listener);
	}

	public void removePatchListener(String component, PatchListener listener)
	{
		ArrayList componentListeners = (ArrayList) listeners.get(component);
		if (componentListeners == null) return;
		componentListeners.remove(listener);
	}

	/**
	 * Does nothing for a null or empty patch collection or when the component has no listeners.
	 */
	protected void notifyPatchListeners(String component, Collection patches)
	{
		if (patches != null && patches.size() > 0)
		{
			Collection componentListeners = (Collection) listeners.get(component);
			if (componentListeners != null && componentListeners.size() > 0)
			{
				for (Iterator iterator = componentListeners.iterator(); iterator.hasNext(); )
				{
					PatchListener nextListener = (PatchListener) iterator.next();
					if (cat.isDebugEnabled())
						cat.debug(new StringBuffer("notify the ").append(component).append(" about the patches ").append(patches).toString());
					nextListener.patchAdded(patches);
				}
			}
		}
	}


	private static boolean isUnknownVersion(Version version)
	{
		return version.getSignature().equals("0.0.0.0");
	}

	public static interface PatchListener
	{
		void patchAdded(Collection patches);
	}

	private static class PatchFilter implements FilenameFilter
	{
		String prefix;
		public String getPrefix(){return prefix;}
		public void setPrefix(String prefix){this.prefix = prefix;}

		public boolean accept(File dir, String name)
		{
			// Accepts any jar whose name contains the prefix anywhere, not only at its start; a
			// null prefix accepts every jar.
			return (prefix == null || name.indexOf(prefix) != -1) && name.endsWith(Patch.SUFFIX);
		}

		public String toString()
		{
			return new StringBuffer().append(prefix).append("*").append(Patch.SUFFIX).toString();
		}
	}

	public static void main(String []args)
	{
    initPatchManager();
  }

	/**
	 * Uses the class path resource "patches" as both upload and download directory and
	 * "server/versions.properties" as the version file. A missing resource makes getPath fail;
	 * that error is caught below and logged.
	 */
	private static void initPatchManager()
	{
		try
		{
			URL downloadDirURL = Thread.currentThread().getContextClassLoader().getResource("patches");
			String downloadDir = URLDecoder.decode(downloadDirURL.getPath(), "UTF-8");

			String uploadDir = downloadDir;

			URL versionURL = Thread.currentThread().getContextClassLoader().getResource("server/versions.properties");
			String versionFile = URLDecoder.decode(versionURL.getPath(), "UTF-8");
			String wrapperFile = new StringBuffer().append(downloadDir).append(File.separator).append("WrapperServerPatch.conf").toString();
			init("SERVER", downloadDir, uploadDir, wrapperFile, versionFile, new PatchListener()
																										{
				public void patchAdded(Collection patches)
				{
					System.out.println(new StringBuffer().append("patches = ").append(patches).toString());
					// This runs again after a patch arrives; init then does nothing because the
					// instance exists, so only the version list is printed again.
					initPatchManager();
				}
			});

			System.out.println(new StringBuffer().append("PatchManager.getInstance().getVersions() = ").append(PatchManager.getInstance().getVersions()).toString());

		}
		catch (Throwable exc)
		{
			cat.error("Patch Manager", exc);
		}
	}


}
