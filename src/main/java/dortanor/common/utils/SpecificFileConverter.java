package dortanor.common.utils;

/**
*
* There can be a class which are used for asociation reason between some of the classes type
* to the specifical way which they should be preseneted as a JSP
*/
public interface SpecificFileConverter {
    
    /**
    * convert the data of the files and present them with special way
    */
   public String convertFile(StringBuffer fileContainerData);

   /**
    * Get the tile of the file 
    */
   public String getTitle();
}//end of public interface SpecificFileConverter
