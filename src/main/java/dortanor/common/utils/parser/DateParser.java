package dortanor.common.utils.parser;

import dortanor.common.system.defines.SystemParameters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
* Utility class for parsing java.util.Date from String and
* String from java.util.Date in predefined format.
*/
public class DateParser {

    static org.apache.log4j.Category cat = org.apache.log4j.Category.getInstance(DateParser.class.getName());    
    public static final String DATE_STR = "yyyy.MM.dd_HH:mm:ss";
    public static final String DATE_SQL = "'YYYY.MM.DD_HH24:MI:SS'";
    public static final String CURRENT_DATE = "sysdate";
    
    public static final String FULL_FORMAT = "MM/dd/yyyy HH:mm:ss";
    public static final String TIME_FORMAT = "HH:mm:ss";
    public static final String DATE_FORMAT = "MM/dd/yyyy";
    
    public static final String DURATION_DAY = "day";
    public static final String DURATION_HOUR = "hour";
    public static final String DURATION_MINUTE = "minute";
    public static final String DURATION_SECOND = "second";
    
    /**
     * Formatters are cached per pattern and shared by all callers; SimpleDateFormat keeps state
     * while it works, so each use of one instance holds its lock.
     */
    private static Hashtable formatterTable = new Hashtable();

    /**
     * Formatter for the default format DATE_STR
     * */
    private static SimpleDateFormat defaultFormatter = null;
    
    static{
        // Non-lenient, so an out-of-range field such as month 13 fails instead of rolling over.
        defaultFormatter = getSimpleDateFotmatter(DATE_STR);
    }
    /**
     * Parse Date object to string using default format. <br>
     * If <code> date </code> is null, the method returns null.
     * */
    public static String parse(java.util.Date date) {

        if (date == null) {
            return null;
        }
        String dateStr = null;
        try {
            synchronized (defaultFormatter) { dateStr = defaultFormatter.format(date); }
        } catch (Exception ex) {
            cat.warn("Failed to pasre "+date + ": ",ex);
            // After a failure the cached formatter is replaced by a new one and the format is
            // tried once more; a second failure is thrown to the caller.
            defaultFormatter = rebuildSimpleDateFotmatter(DATE_STR);
            synchronized (defaultFormatter) { dateStr = defaultFormatter.format(date); }
        }
        return dateStr;
    }

    /**
     * Parse string to java Date using specified formatter.<br>
     * "sysdate" gives the current time.<br>
     * If <code>strDate</code> is null, empty or "null", <code>formatter</code> is null,
     * or parsing fails, the method returns null.
     */
    public static Date parse(String strDate, SimpleDateFormat formatter) {

        Date result = null;
        if (strDate != null && !strDate.equals("") && !strDate.equals("null") &&
            formatter != null) {

            // "sysdate" is matched ignoring case and returns the current time whatever the
            // formatter.
            if(strDate.equalsIgnoreCase(CURRENT_DATE)){

                result = new Date();

            }else{

                try{

                    synchronized (formatter) { result = formatter.parse(strDate); }

                }catch(Exception exOne){

    // retry once after a short pause
                    try{
                        // The parse is tried a second time after a 50 ms pause; if both tries
                        // fail, both stack traces are printed and null is returned.
                        Thread.sleep(50);
                    }catch(Exception tEx){
                        tEx.printStackTrace();
                    }
                    try{

                        synchronized (formatter) { result = formatter.parse(strDate); }

                    }catch(Exception exTwo){

                        exOne.printStackTrace();
                        exTwo.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Parse string to java Date using default format. <br>
     * If <code> string </code> is null, or <code>format</code> is invalid
     * the method returns null. */
    public static Date parse(String string) {

        return parse(string, defaultFormatter);
    }

    /**
     * Parse string to java Date using specified format. <br>
     * If <code> string </code> is null, or <code>format</code> is invalid
     * the method returns null. */
    public static Date parse(String string, String format) {

        return parse(string, getSimpleDateFotmatter(format));
    }

    /**
     * Sending duration amount and units ("second","minute","hour","day"),
     * this function returning object of type Date that represents current
     * time minus duration.
     * <br> Sample: passing duration=20 and unit="minute"
     * will return 20 minute earlier than current time.
     *
     * @param duration Int duration
     * @param unit String of time units (second,minute,hour,day)
     * @return Transformed Date object
     */

    public static Date parse(int duration, String unit) {
        // The cast to long before multiplying stops int overflow; for example 30 days is 30 *
        // 86,400,000 = 2,592,000,000 ms, which is above the int range.
        long durationTime = (long) duration * getUnits(unit);
        return new Date(System.currentTimeMillis() - durationTime);
    }

    /**
     * Sending duration amount in the units of SystemParameters.DURATION_UNITS,
     * this function returning object of type Date
     * that represents current time minus duration.
     *
     * @param duration Int duration
     * @return Transformed Date object
     */

    public static Date parse(int duration) {
        return parse(duration,SystemParameters.DURATION_UNITS);
    }


    /**
     * Any unit other than second, minute or hour, including a misspelt one, counts as a day; a
     * null unit throws NullPointerException.
     */
    public static int getUnits(String unit) {

        if (unit.equals(DURATION_SECOND)) {
            return 1000;
        }
        else if (unit.equals(DURATION_MINUTE)) {
            return 1000 * 60;
        }
        else if (unit.equals(DURATION_HOUR)) {
            return 1000 * 60 * 60;
        }
        else {
            return 1000 * 60 * 60 * 24;
        }
    }



    /**
     * Lookup and insert are not one atomic step, so two threads may each build a formatter for the
     * same pattern; the later put wins.
     */
    public static SimpleDateFormat getSimpleDateFotmatter(String strFormat) {

        SimpleDateFormat dateFormatter = null;
        dateFormatter = (SimpleDateFormat)formatterTable.get(strFormat);
        if (dateFormatter == null) {
            dateFormatter = new SimpleDateFormat(strFormat);
            dateFormatter.setLenient(false);
            formatterTable.put(strFormat, dateFormatter);
        }
        return dateFormatter;
    }

    private static SimpleDateFormat rebuildSimpleDateFotmatter(String strFormat) {

        SimpleDateFormat dateFormatter = new SimpleDateFormat(strFormat);
        dateFormatter.setLenient(false);
        formatterTable.put(strFormat, dateFormatter);
        return dateFormatter;
    }
    
    /**
     * Build two dates from specified label
     * @param format         Date format
     * @param label          Date label. The format should be "X - Y" which X represents a date and
     *                       y represents the second date. hence the two dates are separated by ' - '
     * @return               Array of 2 dates. First cell represents <x> date and the second
     *                       represents the <y> date from <label> parameter.
     */
    public static Date[] getDatesForSloReport(String format,String label)
    {
        try{
            // A new formatter on each call, with the default lenient parsing, unlike the cached
            // ones.
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            Date[] result = new Date[2];
            // The label is split on every '-', so a format that itself holds '-' breaks the split,
            // and only the first two tokens are used.
            StringTokenizer tokenizer = new StringTokenizer(label,"-");
            String from = tokenizer.nextToken();
            String to = tokenizer.nextToken();
            result[0] = formatter. parse(from);
            result[1] = formatter. parse(to);
            return result;
        }catch(Exception e){
            // Any failure, including fewer than two tokens, is logged and gives null.
            cat.fatal("DateParser.getDatesForSloReport failed !",e);
        }
        return null;
    }

    public static String GetLabelForSloReport(String format,Date from,Date to)
    {
        try{
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            String labelfrom = formatter.format(from);
            String labelto = formatter.format(to);
            // The label is built with " - " so that getDatesForSloReport can split it again, as
            // long as the formatted dates have no '-'.
            String label = labelfrom + " - "+labelto;
            return label;
        }catch(Exception e){
            cat.fatal("DateParser.GetLabelForSloReport failed !",e);
        }
        return null;
    }
    
    public static boolean isDateFormat(String string){
        
        try{
            
            // Uses the shared cached formatter directly, without the rebuild-and-retry used in
            // parse(Date).
            synchronized (defaultFormatter) { defaultFormatter.parse(string); }
            return true;
            
        }catch(Exception ex){
            
            return false;
        }
    }

}
