package dortanor.common.utils.tools;

import dortanor.common.system.defines.SystemParameters;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SloReportDateUtil {
	
	/**
	 * BEGIN_OF_DAY is read as "HH:MM:SS"; setDefaultTime takes characters 0-1, 3-4 and 6-7, so a
	 * shorter value throws StringIndexOutOfBoundsException and non-digits throw
	 * NumberFormatException.
	 */
	private static String BEGIN_OF_DAY = SystemParameters.SLO_BEGIN_OF_DAY;
	private static final int BEGIN_OF_WEEK = SystemParameters.SLO_BEGIN_OF_WEEK;
	private static final int BEGIN_OF_MONTH = SystemParameters.SLO_BEGIN_OF_MONTH;
	

	/**
	 * Moves the calendar to the configured start-of-day time on the same date, with milliseconds
	 * cleared.
	 */
	private static void setDefaultTime(GregorianCalendar defualtTime) {
		String h =  BEGIN_OF_DAY.substring(0,2);
		int hour = Integer.valueOf(h); 
		
		String m = BEGIN_OF_DAY.substring(3,5);
		int min = Integer.valueOf(m);
		
		String s = BEGIN_OF_DAY.substring(6,8);
		int sec = Integer.valueOf(s);
		
		defualtTime.set(Calendar.HOUR_OF_DAY, hour);
		defualtTime.set(Calendar.MINUTE, min);
		defualtTime.set(Calendar.SECOND, sec);
		defualtTime.set(Calendar.MILLISECOND, 0);
	}


	/**
	 * 
	 * @param _incorrectDate the date to correct
	 * @param rollDateBack means roll back from current incorrect date to previous day correct date 
	 * @return the corrected date
	 */
	public static Date getCorrectdateForDayReport(Date _incorrectDate, boolean rollDateBack){
		// The calendar uses the default time zone, so the start of day is local time.
		GregorianCalendar incorrectDate = new GregorianCalendar();
		incorrectDate.setTime(_incorrectDate);
		GregorianCalendar correctdate = (GregorianCalendar)incorrectDate.clone();
		
		setDefaultTime(correctdate);
		// A date exactly at the boundary counts as "not before", so it is kept forward and rolled
		// back a day when rollDateBack is set.
		if(correctdate.before(incorrectDate)){
			if(!rollDateBack){
				// Moves forward one day, so that "2:00 with a 6:00 boundary" goes to 6:00 today,
				// while "8:00" goes to 6:00 tomorrow.
				correctdate.add(Calendar.DAY_OF_WEEK,1);
			}
		}else{
			if(rollDateBack){
				correctdate.add(Calendar.DAY_OF_WEEK,-1);
			}
		}
		
		return correctdate.getTime();
	}
	
	/**
	 * 
	 * @param _incorrectDate the date to correct
	 * @param rollDateBack means roll back from current incorrect date to previous week correct date
	 * @return the corrected date
	 */
	public static Date getCorrectdateForWeekReport(Date _incorrectDate, boolean rollDateBack){
		GregorianCalendar incorrectDate = new GregorianCalendar();
		incorrectDate.setTime(_incorrectDate);
		GregorianCalendar correctdate = (GregorianCalendar)incorrectDate.clone();
		
		setDefaultTime(correctdate);
		// Moves to the configured weekday inside the current calendar week, which may be earlier
		// or later than the input day.
		correctdate.set(Calendar.DAY_OF_WEEK,BEGIN_OF_WEEK);
		if(correctdate.before(incorrectDate)){
			if(!rollDateBack){
				// Adding to WEEK_OF_MONTH moves the date by seven days and carries into the next
				// month when needed.
				correctdate.add(Calendar.WEEK_OF_MONTH,1);
			}
		}else{
			if(rollDateBack){
				correctdate.add(Calendar.WEEK_OF_MONTH,-1);
			}
		}
		
		return correctdate.getTime();
	}
	
	/**
	 * 
	 * @param _incorrectDate the date to correct
	 * @param rollDateBack means roll back from current incorrect date to previous month correct date
	 * @return the corrected date
	 */
	public static Date getCorrectdateForMonthReport(Date _incorrectDate, boolean rollDateBack){
		GregorianCalendar incorrectDate = new GregorianCalendar();
		incorrectDate.setTime(_incorrectDate);
		GregorianCalendar correctdate = (GregorianCalendar)incorrectDate.clone();
		
		setDefaultTime(correctdate);
		// BEGIN_OF_MONTH past the length of a short month is carried into the next month by the
		// lenient calendar.
		correctdate.set(Calendar.DAY_OF_MONTH,BEGIN_OF_MONTH);
		if(correctdate.before(incorrectDate)){
			if(!rollDateBack){
				// Adding a month keeps the day of month unless it does not exist, in which case it
				// clamps to the last day.
				correctdate.add(Calendar.MONTH,1);
			}
		}else{
			if(rollDateBack){
				correctdate.add(Calendar.MONTH,-1);
			}
		}
		
		return correctdate.getTime();
	}
	
	/**
	 * reportInterval must be exactly 86400000 (one day), 604800000 (seven days) or -2 (month); any
	 * other value returns the input instant unchanged.
	 */
	public static Date getCorrectDateForReport(Date incorrectDate, boolean rollDateback, long reportInterval){
		// day, week (in milliseconds) and -2 for month
		if(reportInterval == 86400000L){
			return SloReportDateUtil.getCorrectdateForDayReport(incorrectDate, rollDateback);
		}else if(reportInterval == 604800000L){
			return SloReportDateUtil.getCorrectdateForWeekReport(incorrectDate, rollDateback);
		}else if(reportInterval == -2L){
			return SloReportDateUtil.getCorrectdateForMonthReport(incorrectDate, rollDateback);
		}
		// Returns a new Date holding the same instant as the input.
		GregorianCalendar res = new GregorianCalendar();
		res.setTime(incorrectDate);
		return res.getTime();
	}

}
