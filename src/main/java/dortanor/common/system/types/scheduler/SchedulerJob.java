/*
 * Holds the definition of a scheduled job: identity and ownership fields, trigger settings (start
 * and end times, cron-style field strings, a delay with units, an occurrence count) and the
 * actions to invoke with their states. The cron field setters pass each string through
 * checkTriggerSubValue, which accepts only "*" or comma-separated integers and ranges inside the
 * field's bounds, so those fields are either null or have passed that check. getCronExpression
 * turns the fields into a six-field Quartz expression, filling empty fields with defaults. The
 * ObjectStateHolder constructor and toObjectStateHolder convert to and from an attribute holder
 * keyed by the JOB_ and TRIGGER_ constants, and clone gives the copy its own dates and action
 * objects.
 */
package dortanor.common.system.types.scheduler;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.ActionInvocationData;
import dortanor.common.system.types.vectors.ActionInvocationDataVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

public class SchedulerJob implements Cloneable {

	//Constants
	public static final String  NOT_DEFINED = "*";
	public static final int REPEAT_INDEFINITELY = -1;

	// Types's triggers
	public static final int ONCE = 0;
	public static final int DELAY = 1;
	public static final int DAILY = 2;
	public static final int WEEKLY = 3;
	public static final int MONTHLY = 4;

	/**
	 * Unit codes reuse the numbers 0 to 4 of the trigger type codes above, so an int alone does
	 * not say which set it belongs to; the units field starts at 0, the SECONDS code.
	 */
	public static final int SECONDS = 0;
	public static final int MINUTES = 1;
	public static final int HOURS = 2;
	public static final int DAYS = 3;
	public static final int WEEKS = 4;

	// Range's triggers
	public static final int MIN_SECONDS = 0;
	/**
	 * Inclusive bounds that the matching setters pass to checkTriggerSubValue; seconds, minutes
	 * and hours start at 0, while day of month, month and day of week start at 1.
	 */
	public static final int MAX_SECONDS = 59;
	public static final int MIN_MINUTES = 0;
	public static final int MAX_MINUTES = 59;
	public static final int MIN_HOURS = 0;
	public static final int MAX_HOURS= 23;
	public static final int MIN_DAYS = 1;
	public static final int MAX_DAYS = 31;
	public static final int MIN_MONTHS = 1;
	public static final int MAX_MONTHS = 12;
	public static final int MIN_DAYS_OF_WEEK = 1;
	public static final int MAX_DAYS_OF_WEEK = 7;

	// Default's triggers
	private static final String DEFAULT_SECONDS = "0";
	/**
	 * getCronExpression writes the same fallbacks as literals: "0" for seconds and minutes, and
	 * "*" for hours and months.
	 */
	private static final String DEFAULT_MINUTES = "0";
	private static final String DEFAULT_HOURS = NOT_DEFINED;
	private static final String DEFAULT_DAYS = NOT_DEFINED;
	private static final String DEFAULT_MONTHS = NOT_DEFINED;

	// objects' definitions
	private String name=null;
	/**
	 * 0 is the ONCE code, which is also what clearTrigger restores.
	 */
	private int triggerType=0;
	private String owner=null;
	private String description=null;
	private Date lastFireTime=null;
	private Date nextFireTime=null;
	private boolean isActive=true;
	private boolean isInternal=false;

	// specific parameters
	private Date startTime=null;
	private Date endTime=null;
	// cron fields
	private String seconds=null;
	private String minutes=null;
	private String hours=null;
	private String days=null;
	private String months=null;
	private String daysOfWeek=null;
	private int delay=0;
	private int units=0;
	/**
	 * Starts at -1, the same number as REPEAT_INDEFINITELY; clearTrigger sets it back to -1.
	 */
	private int occurrence = -1;
	// Actions ...
	private ActionInvocationDataVector actions = new ActionInvocationDataVector();
	/**
	 * setActionStates never stores null here, because a null argument empties this vector instead.
	 */
	private StringVector actionStates = new StringVector();

	// constants definitions
	public static final String JOB_CLASS = "schedulerjob";
	public static final int JOB_SUBSYSTEM = 1;
	/**
	 * Attribute keys for the holder conversion; all of them except JOB_ACTIONSTATES carry the
	 * JOB_CLASS prefix, and the constructor and toObjectStateHolder must use the same key for a
	 * field for its value to survive a round trip.
	 */
	public static final String JOB_ACTIONS = JOB_CLASS + "_actionlist";
	public static final String JOB_ACTIONSTATES = "actionstates";
	public static final String JOB_NAME = JOB_CLASS + "_name";
	private static final String JOB_OWNER = JOB_CLASS + "_owner";
	private static final String JOB_DESCRIPTION = JOB_CLASS + "_description";
	public static final String JOB_LASTFIRETIME = JOB_CLASS + "_lastfiretime";
	public static final String JOB_NEXTFIRETIME = JOB_CLASS + "_nextfiretime";
	private static final String JOB_ISACTIVE = JOB_CLASS + "_isactive";
	private static final String TRIGGER_TYPE = JOB_CLASS + "_triggertype";
	public static final String TRIGGER_START_TIME = JOB_CLASS + "_starttime";
	public static final String TRIGGER_END_TIME = JOB_CLASS + "_endtime";
	private static final String TRIGGER_SECONDS = JOB_CLASS + "_seconds";
	private static final String TRIGGER_MINUTES = JOB_CLASS + "_minutes";
	private static final String TRIGGER_HOURS = JOB_CLASS + "_hours";
	private static final String TRIGGER_DAYS = JOB_CLASS + "_days";
	private static final String TRIGGER_MONTHS = JOB_CLASS + "_months";
	private static final String TRIGGER_DAYSOFWEEK = JOB_CLASS + "_daysofweek";
	private static final String TRIGGER_OCCURENCE = JOB_CLASS + "_occurence";
	private static final String TRIGGER_DELAY = JOB_CLASS + "_delay";
	private static final String TRIGGER_DELAY_UNITS = JOB_CLASS + "_delayunits";

	public static final String JOB_ISINTERNAL = JOB_CLASS + "_isinternal";

	/**
	 * Default empty constructor
	 */
	public SchedulerJob() {
		super();
	}

	/**
	 * Creates a job with the given name and trigger type.
	 */
	public SchedulerJob( String name, int triggerType ) {
		super();
		setName( name );
		setTriggerType( triggerType);
	}
	
	/**
         * Converts the specified ObjectStateHolder object in SchedulerJob and returns it
 * @throws DortanorException
 */
public SchedulerJob( ObjectStateHolder osh ) throws DortanorException {
        super();

        if (osh==null)
			throw new DortanorIllegalParameterException("Parameter is null");
        
        // Only holders whose object class equals JOB_CLASS exactly are accepted; the error message
        // embeds the holder's XML form.
        if (osh.getObjectClass()==null || osh.getObjectClass().equals(SchedulerJob.JOB_CLASS) == false)
        	    
        	throw new DortanorIllegalParameterException("Illegal object class: "+osh.toXmlString());

		// Each attribute is copied only when both the attribute and its value are non-null, so a
		// missing key leaves the field at its declared default; values are cast directly, so a
		// value stored under another type raises ClassCastException.
		AttributeStateHolder attrSH = osh.getAttribute( JOB_NAME);
		if (attrSH != null && attrSH.getValue() != null) {
			setName((String)attrSH.getValue());
		}

		attrSH = osh.getAttribute( TRIGGER_TYPE);
		if (attrSH != null && attrSH.getValue() != null) {
			setTriggerType(((Integer)attrSH.getValue()).intValue());
		}

		attrSH = osh.getAttribute( JOB_OWNER);
		if (attrSH != null && attrSH.getValue() != null) {
			setOwner((String)attrSH.getValue());
		}

		attrSH = osh.getAttribute( JOB_DESCRIPTION);
		if (attrSH != null && attrSH.getValue() != null) {
			setDescription((String)attrSH.getValue());
		}

		attrSH = osh.getAttribute( JOB_LASTFIRETIME);
		if (attrSH != null && attrSH.getValue() != null) {
			setLastFireTime((Date)attrSH.getValue());
		}

		attrSH = osh.getAttribute( JOB_NEXTFIRETIME);
		if (attrSH != null && attrSH.getValue() != null) {
			setNextFireTime((Date)attrSH.getValue());
		}

		attrSH = osh.getAttribute( JOB_ISACTIVE);
		if (attrSH != null && attrSH.getValue() != null) {
			setActive(((Boolean)attrSH.getValue()).booleanValue());
		}
		
		attrSH = osh.getAttribute( JOB_ISINTERNAL);
		if (attrSH != null && attrSH.getValue() != null) {
			setInternal(((Boolean)attrSH.getValue()).booleanValue());
		}

		attrSH = osh.getAttribute( TRIGGER_START_TIME);
		if (attrSH != null && attrSH.getValue() != null) {
			setStartTime((Date)attrSH.getValue());
		}

		attrSH = osh.getAttribute( TRIGGER_END_TIME);
		if (attrSH != null && attrSH.getValue() != null) {
			setEndTime((Date)attrSH.getValue());
		}

		// Cron strings go through the validating setters, so a stored value such as "5-2" makes
		// this constructor throw DortanorIllegalParameterException instead of returning a job.
		attrSH = osh.getAttribute( TRIGGER_SECONDS);
		if (attrSH != null && attrSH.getValue() != null) {
			setSeconds((String)attrSH.getValue());
		}

		attrSH = osh.getAttribute( TRIGGER_MINUTES);
		if (attrSH != null && attrSH.getValue() != null) {
			setMinutes((String)attrSH.getValue());
		}

		attrSH = osh.getAttribute( TRIGGER_HOURS);
		if (attrSH != null && attrSH.getValue() != null) {
			setHours((String)attrSH.getValue());
		}

		attrSH = osh.getAttribute( TRIGGER_DAYS);
		if (attrSH != null && attrSH.getValue() != null) {
			setDays((String)attrSH.getValue());
		}

		attrSH = osh.getAttribute( TRIGGER_MONTHS);
		if (attrSH != null && attrSH.getValue() != null) {
			setMonths((String)attrSH.getValue());
		}

		attrSH = osh.getAttribute( TRIGGER_DAYSOFWEEK);
		if (attrSH != null && attrSH.getValue() != null) {
			setDaysOfWeek((String)attrSH.getValue());
		}

		attrSH = osh.getAttribute( TRIGGER_OCCURENCE);
		if (attrSH != null && attrSH.getValue() != null) {
			setOccurrence(((Integer)attrSH.getValue()).intValue());
		}

		// Delay and units are collected first because setDelay takes both at once; if either is
		// absent it becomes 0.
		int delay = 0;
		int units = 0;
		attrSH = osh.getAttribute( TRIGGER_DELAY);
		if (attrSH != null && attrSH.getValue() != null) {
			delay = ( ((Integer)attrSH.getValue()).intValue());
		}
		attrSH = osh.getAttribute( TRIGGER_DELAY_UNITS);
		if (attrSH != null && attrSH.getValue() != null) {
			units = ( ((Integer)attrSH.getValue()).intValue());
		}
		setDelay(delay, units);

		attrSH = osh.getAttribute( JOB_ACTIONS);
		if (attrSH != null && attrSH.getValue() != null){
			ObjectStateHolderVector actionVector = (ObjectStateHolderVector)attrSH.getValue();
			// An empty vector leaves the default empty actions in place; a non-empty one is
			// converted into an ActionInvocationDataVector.
			if (!actionVector.isEmpty()){
					setActions(new ActionInvocationDataVector(actionVector));
			}
		}

		attrSH = osh.getAttribute( JOB_ACTIONSTATES);
		if (attrSH != null && attrSH.getValue() != null){
			setActionStates((StringVector)attrSH.getValue());
		}

	}

	/**
	 * Returns the unique name of the SchedulerJob.
	 *
	 * @return  String - name of the SchedulerJob
	 */
	public String getName() {
		return name;
	}

	/**
	 * Specifies the unique name of the SchedulerJob.
	 *
	 * @param name - name of the SchedulerJob
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the triggerType of the SchedulerJob.
	 *
	 * @return  int - triggerType of the SchedulerJob
	 */
	public int getTriggerType() {
		return triggerType;
	}

	/**
	 * Specifies the triggerType of the SchedulerJob.
	 *
	 * @param type - triggerType of the SchedulerJob
	 */
	public void setTriggerType(int type) {
		this.triggerType = type;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean active) {
		isActive = active;
	}

	public boolean isInternal() {
		return isInternal;
	}

	public void setInternal(boolean isInternal) {
		this.isInternal = isInternal;
	}
	
	public Date getLastFireTime() {
		return lastFireTime;
	}

	public void setLastFireTime(Date lastFireTime) {
		this.lastFireTime = lastFireTime;
	}

	public Date getNextFireTime() {
		return nextFireTime;
	}

	public void setNextFireTime(Date nextFireTime) {
		this.nextFireTime = nextFireTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}


	public String getSeconds() {
		return seconds;
	}

	public void setSeconds(String seconds)
		throws DortanorIllegalParameterException  {
		// The check runs before the assignment, so a rejected string leaves the previous value in
		// place; null passes the check and clears the field.
		checkTriggerSubValue(seconds, MIN_SECONDS, MAX_SECONDS);
		this.seconds = seconds;
	}

	public String getMinutes() {
		return minutes;
	}

	public void setMinutes(String minutes) 
		throws DortanorIllegalParameterException {

		checkTriggerSubValue(minutes, MIN_MINUTES, MAX_MINUTES);
		this.minutes = minutes;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours)
		throws DortanorIllegalParameterException {

		checkTriggerSubValue(hours, MIN_HOURS, MAX_HOURS);
		this.hours = hours;
	}
	public String getDays() {
		return days;
	}

	public void setDays(String days)
		throws DortanorIllegalParameterException {

		// Only the 1 to 31 bound is checked here; the length of any particular month is not
		// considered.
		checkTriggerSubValue(days, MIN_DAYS, MAX_DAYS);
		this.days = days;
	}

	public String getMonths() {
		return months;
	}

	public void setMonths(String months)
		throws DortanorIllegalParameterException  {
		
		checkTriggerSubValue(months, MIN_MONTHS, MAX_MONTHS);

		this.months = months;
	}
	public String getDaysOfWeek() {
		return daysOfWeek;
	}

	public void setDaysOfWeek(String daysOfWeek)
		throws DortanorIllegalParameterException {
		
		checkTriggerSubValue(daysOfWeek, MIN_DAYS_OF_WEEK, MAX_DAYS_OF_WEEK);
		this.daysOfWeek = daysOfWeek;
	}

    /**
     * @return int
     */
    public int getDelay() {
        return delay;
    }

    /**
     * @return int
     */
    public int getUnits() {
        return units;
    }

    /**
     * @param delay
     * @param units
     */
    public void setDelay(int delay, int units) {
        // Both values are replaced together; neither is range-checked.
        this.delay = delay;
        this.units = units;
    }

    /**
     * @return int
     */
    public int getOccurrence() {
        return occurrence;
    }

    /**
     * @param occurrence
     */
    public void setOccurrence(int occurrence) {
        this.occurrence = occurrence;
    }

    /**
     * @param actions
     */
    public void setActions(ActionInvocationDataVector actions) {
        // Stores the caller's vector itself, so later changes made through that reference show up
        // in this job; null is stored as given.
        this.actions = actions;
    }

    public ActionInvocationDataVector getActions() {
        return actions;
    }

    public void setActionStates(StringVector states){
        // With null, the current vector is cleared in place, so any caller that still holds it
        // from getActionStates sees it become empty.
        if (states!= null)
            actionStates= states;
        else
            actionStates.clear();
    }
    
    public StringVector getActionStates(){
        return actionStates;
    }

    /**
     * Create a trigger Cron expression used by Quartz.
     * @return String
     */
    public String getCronExpression(){

//      Field Name   Allowed Values    Allowed Special Characters
//    	Seconds      0-59               , - * /
//    	Minutes      0-59               , - * /
//    	Hours        0-23               , - * /
//    	Day-of-month 1-31               , - * ? / L W
//    	Month        1-12 or JAN-DEC    , - * /
//    	Day-of-Week  1-7 or SUN-SAT     , - * ? / L #
//    	Year         1970 - 2099        , - * /

        String NOT_DEFINED_DAYS = "?";

        // Builds "seconds minutes hours day-of-month month day-of-week", separated by single
        // spaces. For example, minutes "30", hours "8", daysOfWeek "2-6" and the other fields null
        // give "0 30 8 ? * 2-6"; setting days to "1,15" instead gives "0 30 8 1,15 * ?".
        StringBuffer cronExpr = new StringBuffer();

        String subStr = getSeconds();
        // Both null and an empty string count as unset; the setters reject empty strings, so in
        // practice only null reaches the fallback.
        if (subStr == null || subStr.length() == 0)
            cronExpr.append("0");
            else
                cronExpr.append(subStr);

            cronExpr.append(' ');

            subStr = getMinutes();
            if (subStr == null || subStr.length() == 0)
                cronExpr.append("0");
                else
                    cronExpr.append(subStr);

                cronExpr.append(' ');

                subStr = getHours();
                if (subStr == null || subStr.length() == 0)
                    cronExpr.append("*");
                    else
                        cronExpr.append(subStr);

                    cronExpr.append(' ');

                    // Stays true when day-of-month holds a value or "*", which makes day-of-week
                    // "?"; it becomes false only when days is unset and daysOfWeek is set. Quartz
                    // does not accept values in both day fields, so exactly one of the two ends up
                    // as "?".
                    boolean daysDefined = true;

                    subStr = getDays();
                    if (subStr == null || subStr.length() == 0){
                        // When neither day field is set, the expression runs on every day of the
                        // month: "*" here and "?" for the day of week.
                        if (getDaysOfWeek() == null ||  getDaysOfWeek().length() == 0){
                            cronExpr.append("*");
                        }
                        else{
                            //replace day of Month by ?
                            cronExpr.append(NOT_DEFINED_DAYS);
                            daysDefined = false;
                        }
                    }
                    else
                        cronExpr.append(subStr);


                    cronExpr.append(' ');

                    subStr = getMonths();
                    if (subStr == null || subStr.length() == 0)
                        cronExpr.append("*");
                        else
                            cronExpr.append(subStr);

                        cronExpr.append(' ');
                        // Day of week
                        if (daysDefined ){
                            cronExpr.append(NOT_DEFINED_DAYS);
                        }
                        else{
                            // Reached only when daysOfWeek was found non-empty above, so a real
                            // value is appended.
                            cronExpr.append(getDaysOfWeek());
                        }

                        return cronExpr.toString();

    }
    /** 
     * convert to DB ObjectStateHolder
     */
    public ObjectStateHolder toDb()
    {
        
        // Starts from the full holder and then sets the actions attribute again from
        // getActions().toDb().
        ObjectStateHolder osh = toObjectStateHolder();
        
        try {
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.JOB_ACTIONS,
                    getActions().toDb(),
                    14,
                    "actioninvocationdata"));
        
        }
        catch (DortanorException ex) {
            // A failure is only printed, and the holder is returned either way.
            ex.printStackTrace();
        }
         return osh;
    }
    
    /** 
     * convert Object to OSH
     */
   public ObjectStateHolder toObjectStateHolder()
    {
        
        // Writes one attribute per field under the same keys the holder constructor reads; the
        // numeric and type-name arguments are passed through to AttributeStateHolder unchanged.
        ObjectStateHolder osh = new ObjectStateHolder(JOB_CLASS, JOB_SUBSYSTEM);

        // If any setAttribute throws, the remaining attributes are skipped, the trace is printed
        // and the partially filled holder is still returned.
        try {
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.JOB_NAME, getName()));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.TRIGGER_TYPE, new Integer(getTriggerType()), 0));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.JOB_OWNER, getOwner(),0,"String"));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.JOB_DESCRIPTION, getDescription(),0,"String"));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.JOB_LASTFIRETIME, getLastFireTime(),0, "Date"));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.JOB_NEXTFIRETIME, getNextFireTime(),0, "Date"));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.JOB_ISACTIVE, Boolean.valueOf(isActive()), 0));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.TRIGGER_START_TIME, getStartTime(),0, "Date"));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.TRIGGER_END_TIME, getEndTime(),0, "Date"));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.TRIGGER_SECONDS, getSeconds(),0, "String"));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.TRIGGER_MINUTES, getMinutes(),0, "String"));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.TRIGGER_HOURS, getHours(),0,"String"));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.TRIGGER_DAYS, getDays(),0,"String"));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.TRIGGER_MONTHS, getMonths(),0,"String"));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.TRIGGER_DAYSOFWEEK, getDaysOfWeek(),0,"String"));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.TRIGGER_OCCURENCE, new Integer(getOccurrence()), 0));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.TRIGGER_DELAY, new Integer(getDelay()), 0));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.TRIGGER_DELAY_UNITS, new Integer(getUnits()), 0));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.JOB_ACTIONS,
                    getActions().toDb(),
                    14,
                    "actioninvocationdata"));
            // The action-state vector is put in as the object itself rather than a copy.
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.JOB_ACTIONSTATES,getActionStates()));
            osh.setAttribute(new AttributeStateHolder(SchedulerJob.JOB_ISINTERNAL, Boolean.valueOf(isInternal()), 14));
        } 
	catch (DortanorException ex) {
           ex.printStackTrace();
        }
        return osh;
    }

    
    
	public String toString(){
		return null;
	}

	/**
	 * Validation hook for the job's values; currently performs no checks.
	 * 
	 * @throws DortanorIllegalParameterException
	 *             if at least one value is not valid
	 */
	public void checkValidity() throws DortanorIllegalParameterException {
	}

	/**
	 * Checks if the input is in between the limits.
	 *
	 */
	public static void checkTriggerSubValue (String subValue, int minValue, int maxValue)
	throws DortanorIllegalParameterException {

		// A null value is accepted, which lets setters clear a field.
		if (subValue == null )
			return;

		// An empty string is rejected here, before the "*" test.
		if (subValue.length() == 0)
			throw new DortanorIllegalParameterException("The value is empty");

		// "*" on its own is the only non-numeric value accepted; a "*" inside a list reaches
		// Integer parsing and fails.
		if (subValue.equals(NOT_DEFINED))
			return;
		// StringTokenizer skips empty tokens, so without these checks "1,,2" or "3-" would
		// tokenize without complaint; rejecting doubled, leading and trailing separators up front
		// catches them.
		if (subValue.startsWith(",")
		|| subValue.startsWith("-")
		|| subValue.endsWith(",")
		|| subValue.endsWith("-")
		|| subValue.indexOf(",,")!= -1
		|| subValue.indexOf("--")!= -1)
			throw new DortanorIllegalParameterException("Bad format: <" + subValue+">");

		// Guards against callers passing reversed bounds; every setter in this class passes min <=
		// max.
		if ((maxValue-minValue) < 0)
			throw new DortanorIllegalParameterException("Bad range definition ["
			+ minValue + ":" + maxValue +"]");

		// Collects every value covered so far, so overlapping entries are detected across the
		// whole list.
		HashSet checkSet = new HashSet(maxValue-minValue);
		String range;
		// Each comma-separated token is either a single value or a "low-high" range. For minutes,
		// "1-3,5" adds 1, 2, 3 and 5 and passes, while "1-3,2" fails when 2 is added a second
		// time.
		StringTokenizer commaToken = new StringTokenizer(subValue,",");
		while (commaToken.hasMoreTokens()) {
			range = commaToken.nextToken();
			StringTokenizer rangeToken = new StringTokenizer(range, "-");
			// Each end must parse as a plain integer within the bounds; characters such as "/",
			// "?" or "L" make parsing fail and produce the illegal value error.
			Integer firstValue = getSecureInt(rangeToken.nextToken(),
				minValue,
				maxValue);
				Integer secondValue = null;
				if (rangeToken.hasMoreTokens()) {
					secondValue = getSecureInt(rangeToken.nextToken(),
						minValue,
						maxValue);
						// A third part, as in "1-2-3", is rejected.
						if (rangeToken.hasMoreElements())
							throw new DortanorIllegalParameterException("Bad format: " + range);
							// Ranges must ascend; "5-2" is refused, while "5-5" is allowed and
							// covers a single value.
							if (firstValue.intValue() > secondValue.intValue())
								throw new DortanorIllegalParameterException("Bad format: illegal range definition <" + range+">");
				} else {
					secondValue = firstValue;
				}
				// A single value is handled as the range from that value to itself, so its
				// duplicate check works the same way.
				for (int i = firstValue.intValue(); i <= secondValue.intValue(); i++) {
					if (!checkSet.add(new Integer(i)))
						throw new DortanorIllegalParameterException("Bad format: value is already defined <" + range+">");
				}
		}
	}

	private static Integer getSecureInt(String strValue, int minValue, int maxValue)
	throws DortanorIllegalParameterException  {

		try {
			// Parsing through the Integer constructor turns any non-numeric text into
			// NumberFormatException, which is caught below and reported as a
			// DortanorIllegalParameterException.
			Integer intValue = new Integer(strValue);
			if (intValue.intValue() < minValue || intValue.intValue() > maxValue) {
				throw new DortanorIllegalParameterException("Bad format: value is out of range "
				+ strValue);
			}
			return intValue;
		} catch (NumberFormatException ex) {
			throw new DortanorIllegalParameterException("Bad format: illegal value <" + strValue+">");
		}
	}	

	public Object clone(){
		
		SchedulerJob cloned = null;

		try{

			// Starts from a field-by-field shallow copy; the Strings and primitives need no
			// further work, and the Date fields and actions are replaced below.
			cloned = (SchedulerJob) super.clone();
			
			// Deep-copy the mutable dates
			if (getStartTime()!=null)
				cloned.setStartTime((Date) getStartTime().clone());
			
			if (getEndTime()!=null)
				cloned.setEndTime((Date) getEndTime().clone());

			if (getLastFireTime()!=null)
				cloned.setLastFireTime((Date) getLastFireTime().clone());

			if (getNextFireTime()!=null)
				cloned.setNextFireTime((Date) getNextFireTime().clone());

			// Each ActionInvocationData is cloned into a new vector, so changes to the copy's
			// actions do not reach this job. actionStates is not replaced, so both objects share
			// the same StringVector.
			if (getActions()!=null){
				ActionInvocationDataVector thisActions = getActions();
				ActionInvocationDataVector cloneActions = new ActionInvocationDataVector();
				for (Iterator iter = thisActions.values().iterator(); iter.hasNext();) {
					cloneActions.add( (ActionInvocationData) ((ActionInvocationData)iter.next()).clone());
				}
				cloned.setActions(cloneActions);
			}

        }catch (java.lang.CloneNotSupportedException e){  
            // no chance to be here ...
		}
		return cloned ;
	}
	
	public void clearTrigger(){
	    // Resets only the trigger settings to their initial values; name, owner, description, fire
	    // times, the active and internal flags, actions and action states are kept.
	    this.triggerType = ONCE;
	    this.startTime=null;
		this.endTime=null;
		this.seconds=null;
		this.minutes=null;
		this.hours=null;
		this.days=null;
		this.months=null;
		this.daysOfWeek=null;
		this.delay=0;
		this.units=0;
		this.occurrence=-1;
	}

	public int hashCode(){
		// The hash depends only on the name, so jobs with equal names share a hash code whatever
		// their triggers.
		return getName().hashCode();
	}

}//End class
