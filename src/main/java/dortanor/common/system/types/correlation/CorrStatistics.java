/*
 * Accumulates counts and timings of one rule's correlation performs and writes them as a single
 * padded debug line. Each addEvent call adds its sent events to the running total. It then sends
 * the time either into the non-retroactive count, average and maximum, or into the retroactive
 * count, event total and maximum. printStatistics only reads this shared state, and only when
 * debug logging is on for its category.
 */
package dortanor.common.system.types.correlation;

import org.apache.log4j.Category;

public class CorrStatistics
{

	// number of trigger events
	private int gotEvents = 0; 
	// number of corr events, retroactive ones included
	private int sentEvents = 0;
	
	// transaction times of the non retroactive events
	private long transactionAverageTime = 0;
	private long transactionMaxTime = 0; 

	private String ruleName;

	// number of retroactive performs
	private int retroactive = 0;
	/**
	 * Largest time among retroactive performs; it is kept apart from transactionMaxTime, so
	 * retroactive times never affect the normal average or maximum.
	 */
	private long retroMaxTime = 0;

	// number of corr events sent in retroactive performs
	private int retroSentEvents = 0;


	/**
	 * Widths in characters that padWithBlanks fills each field of the debug line up to.
	 */
	public static final int NAME_LENGTH = 45; // fill nameLength chars
	public static final int TIME_LENGTH = 6; // fill timeLength chars
	public static final int COUNT_LENGTH = 4; // fill countLength chars
	public static final int OBJECTS_LENGTH = 5; // fill objectsLength chars
	public static final int MESSAGE_LENGHT = 40;
	
	/**
	 * log4j category named "CorrStatistics"; printStatistics writes to it at debug level only.
	 */
	static final Category catStat = Category.getInstance("CorrStatistics");

	public CorrStatistics(String name)
	{
		this.ruleName = name;
	}
	
	/**
	 * eventsAmount always counts into sentEvents, while totalTransTime goes to exactly one of the
	 * two branches below, since they test opposite values of retro.
	 */
	public void addEvent(int eventsAmount, long totalTransTime, boolean retro)
	{
		sentEvents += eventsAmount;
		if (!retro)
		{
			// gotEvents must be raised before calcAverageTime runs, because that method divides by
			// it and treats it minus one as the earlier count; in the other order the first call
			// would divide by zero.
			gotEvents ++;
			calcAverageTime(totalTransTime);
			setMaxTime(totalTransTime);
		}
		if (retro)
		{
			retroactive ++;
			retroSentEvents += eventsAmount;
			setRetroMaxTime(totalTransTime);
		}
	}
	
	public int getReceivedEvents()
	{
		return gotEvents;
	}
	
	public int getSentEvents()
	{
		return sentEvents;
	}
	
	public long getAverageTime()
	{
		return transactionAverageTime;
	}
	
	public long getMaxTime()
	{
		return transactionMaxTime;
	}
	
	public long getRetroMaxTime()
	{
		return retroMaxTime;
	}
	
	public void setAverageTime(long time)
	{
		transactionAverageTime = time;
	}
	
	private void calcAverageTime(long totalTransTime)
	{
		// Rebuilds the earlier total from the stored average, which integer division has already
		// truncated, so rounding builds up: times 3 and then 4 give an average of 3, then
		// (3*1+4)/2 = 3.
		long allTransTimeTillNow = getAverageTime() * (getReceivedEvents() - 1);
		long allTransTime = allTransTimeTillNow + totalTransTime;
		setAverageTime( allTransTime / getReceivedEvents());
	}
	
	private String getRuleName()
	{
		return this.ruleName;
	}
	
	/**
	 * The maximum starts at 0, so zero or negative times never replace it.
	 */
	private void setMaxTime(long totalTransTime)
	{
		if (getMaxTime() < totalTransTime)
		{
			transactionMaxTime = totalTransTime;
		}
	}
	
	private void setRetroMaxTime(long totalTransTime)
	{
		if (getRetroMaxTime() < totalTransTime)
		{
			retroMaxTime = totalTransTime;
		}
	}
	
	private int getRetroCount()
	{
		return this.retroactive;
	}
	
	private int getRetroEvents()
	{
		return this.retroSentEvents;
	}
	
	public void printStatistics()
	{
		// Skips all formatting when debug output is off, so the padding and string building cost
		// nothing in that case.
		if (catStat.isDebugEnabled())
		{
			String name = padWithBlanks(getRuleName(), NAME_LENGTH);
			String amountOfEvents = padWithBlanks(Integer.toString(getReceivedEvents()), COUNT_LENGTH);
			String amountOfAffecteds = padWithBlanks(Integer.toString(getSentEvents()), COUNT_LENGTH);
			String averageTime = padWithBlanks(Long.toString(getAverageTime()), TIME_LENGTH);
			String maxTime = padWithBlanks(Long.toString(getMaxTime()), TIME_LENGTH);
			String retro = padWithBlanks(Long.toString(getRetroCount()), COUNT_LENGTH);
			String retroEvents = padWithBlanks(Long.toString(getRetroEvents()), TIME_LENGTH);
			String retroTime = padWithBlanks(Long.toString(getRetroMaxTime()), TIME_LENGTH);
			catStat.debug(
			new StringBuffer().append("Rule name: ").append(name)
				.append("Total trigger events: ").append(amountOfEvents)
				.append("Total corr events: ").append(amountOfAffecteds)
				.append("Average time: ").append(averageTime)
				.append("Max time: ").append(maxTime)
				.append("Total retroactive perform: ").append(retro)
				.append("Total retro corr event (inside total)): ").append(retroEvents)
				.append("Max retor time: ").append(retroTime)
					.toString());
		}
	}
	
	/**
	 * Appends blanks on the right until the string reaches length, so "12" with width 4 becomes
	 * "12  ". Longer strings come back unchanged, not cut, and a null str throws
	 * NullPointerException.
	 */
	String padWithBlanks(String str, int length)
	{
		int dif = length - str.length();
		if (dif > 0)
		{
			for (int i=0; i<dif; i++)
			{
				str =  new StringBuffer().append(str).append(" ").toString();
			}
		}
		return str;
	}
}
