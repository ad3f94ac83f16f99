/*
 * Parses a "MM/dd/yyyy hh:mm:ss" string once, shifts it by the default zone's raw offset and
 * daylight time, and keeps it; toString then reports how long before now that was. A failed parse
 * leaves the date null, which toString turns into an empty string. Static helpers format dates
 * with the same shared formatter.
 */
package com.fenrotix.chaxter.framework;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PrettyDate {
	private Date date;
	private Calendar cal ;
	private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
	public PrettyDate(String strDate)
	{
		Date mtdate = null;
		try
		{
			DATE_FORMATTER.setTimeZone(TimeZone.getDefault());
			// Raw offset in seconds: a zone at UTC+2 gives 7200000 / 1000 = 7200.
			int offset = (TimeZone.getDefault().getRawOffset() / 1000);
			mtdate = DATE_FORMATTER.parse(strDate);
			// the 12-hour pattern ignores the AM/PM marker, so add it by hand
			if(strDate.lastIndexOf("PM") != -1)
			{
				// A time of 03:15:00 PM parses as 03:15 and becomes 15:15; 12:xx PM parses as hour
				// 0 and becomes 12.
				mtdate.setHours(mtdate.getHours()+12);
			}
			// shift by the local raw offset and daylight saving time
			mtdate.setSeconds(mtdate.getSeconds() + offset);
			if(TimeZone.getDefault().inDaylightTime(mtdate))
			{
				mtdate.setHours(mtdate.getHours()+1);
			}
			cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, offset);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		date = mtdate;
	}
	
	@Override
	public String toString()
	{
		if(date == null)
		{
			return "";
		}
		Date today = new Date();
		DATE_FORMATTER.format(today);
		// Elapsed seconds; each threshold below is strict, so exactly 3600 seconds falls to the
		// minutes branch as "60 minutes ago".
		long diff = (today.getTime() - date.getTime()) / 1000;
		int amount = 0;
		String what = "";
		try
		{
			// Years are 365 days and months 30 days; integer division truncates, so a diff of 7300
			// reaches the hours branch and gives 2.
			if(diff > 31536000)
			{
				amount =(int)(diff/31536000);
				what = " years ago";
			}
			else if(diff > 2592000)
			{
				amount =(int)(diff/2592000);
				what = " months ago";
			}
			else if(diff > 604800)
			{
				amount = (int)(diff/604800);
				what = " weeks ago";
			}
			else if(diff > 86400)
			{
				amount =(int)(diff/86400);
				what = " days ago";
			}
			else if(diff > 3600)
			{
				amount =(int) (diff/3600);
				what = " hours ago";
			}
			else if(diff > 60)
			{
				amount = (int)(diff/60);
				what = " minutes ago";
			}
			else
			{
				amount = (int) diff;
				what = " second ago";
				// Under six seconds, including a negative diff from a future date, the result is "
				// Just now" with its leading space.
				if(amount < 6)
				{
					return " Just now"; 
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return String.valueOf(amount) + what;
	}
	
	@SuppressWarnings("unused")
	private String GetMonthName(int monthIndex,int day)
	{
		// Index 0 is January; only days 1, 2, 3 and 31 get st, nd or rd, every other day gets th.
		String[] month = new String[]{"January",
				"February",
				"March",
				"April",
				"May",
				"June",
				"July",
				"August",
				"September",
				"October",
				"November",
				"December"
				};
		if(day == 1 || day == 31)
		{
			return month[monthIndex] + " "+day+"st";
		}else if(day == 2)
		{
			return month[monthIndex]+ " "+day+"nd";
		}
		else if(day == 3)
		{
			return month[monthIndex]+ " "+day+"rd";
		}else{
			return month[monthIndex]+ " "+ day+"th";
		}
	}
	
	@SuppressWarnings("unused")
	private String GetDayName(int weekDay, int day)
	{
		// Index 0 is Sunday; the day suffixes follow the same rules as GetMonthName.
		String[] daysInWeek = new String[]{
				"Sunday",   
			  "Monday",
			  "Tuesday",
			  "Wednesday",
			  "Thursday",
			  "Friday",
			  "Saturday"                        
			};
		if(day ==1 || day ==31)
		{
			return daysInWeek[weekDay] + " "+day+"st";
		}else if(day == 2)
		{
			return daysInWeek[weekDay]+ " "+day+"nd";
		}
		else if(day == 3)
		{
			return daysInWeek[weekDay]+ " "+day+"rd";
		}else{
			return daysInWeek[weekDay]+ " "+ day+"th";
		}
	}
	
	public static String getDateString(Date date)
	{
		return DATE_FORMATTER.format(date);
	}
	
	public static String getDateFromTimeStamp(long timestamp)
	{
		Calendar cal = Calendar.getInstance();
		// Takes milliseconds since the epoch.
		cal.setTimeInMillis(timestamp);
		Date date = cal.getTime();
		return DATE_FORMATTER.format(date);
	}
}
