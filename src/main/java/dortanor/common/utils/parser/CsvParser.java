package dortanor.common.utils.parser;

import dortanor.common.system.types.vectors.StringVector;

public class CsvParser {

    public static final String COLUMN_SEPARATOR = ",";
    public static final String ROW_SEPARATOR = "\n";

    
    /**
     * Converts the rows fromIndex (inclusive) to toIndex (exclusive)
     * of a StringVector array to string.<p>
     * Format: each row is a StringVector and each column is a 
     * String value separated with ',' 
     * 
     * */
    public static String toCsv(StringVector[] data, int fromIndex, int toIndex){

        StringBuffer csv = new StringBuffer();
        if(data!=null){
            // Both bounds are taken as given; values outside 0..data.length throw
            // ArrayIndexOutOfBoundsException.
            for(int i=fromIndex; i<toIndex; i++){
                if(data[i]!=null){
                    csv.append(data[i].toLongString(COLUMN_SEPARATOR));
                }
                // A null row still adds a row separator, so an empty line keeps its place, and
                // every row, the last one too, ends with "\n".
                csv.append(ROW_SEPARATOR);
            }
        }
        return csv.toString();
    }
    
    
    /**
     * Converts two dimensional StringVector array to string.<p>
     * Format: each row is a StringVector and each column is a 
     * String value separated with ',' 
     * 
     * */
    public static String toCsv(StringVector[] data){

        String csv = null;
        if(data!=null){

            csv = toCsv(data,0,data.length);

        }else{

            // A null array gives an empty string, never null.
            csv = toCsv(data,0,0);
        }
            return csv;
    }    
}
