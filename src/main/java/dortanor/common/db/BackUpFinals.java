package dortanor.common.db;

/** Manages and specify different names of directories and files used by backup* 
 classes */
interface BackUpFinals {
    // ---------------------------
    // Create directory tree :
    // --DataFiles
    // --ControlFiles
    // --RedoLogFiles
    // --ArchiveFiles
    // ---------------------------
    String DIR_DATA = "DataFiles";
    String DIR_CTRL = "ControlFiles";
    String DIR_REDO = "RedoLogFiles";
    String DIR_ARCH = "ArchiveFiles";

    String CTRL_FILE_NAME = "CONTROL.CTL";

    String XML_FILE_NAME = "bu.xml";

    String XML_EL_ROOT = "bu";
    String XML_EL_FILE = "file";
    String XML_EL_CTRL = "control";
    String XML_EL_DATA = "data";
    String XML_EL_REDO = "redolog";
    String XML_ATTR_ARCH_PATH = "archive_path";

    /**
     * Copy buffer size in bytes, about 1 MB per copyFile call.
     */
    int BUFFER_SIZE = 1000000;
}
