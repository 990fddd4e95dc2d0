/*
 * Converts between Date, LocalDate and LocalDateTime, parses and formats date strings, and derives
 * calendar values such as the start of a day, the month, the year and the last day of a month.
 * Every conversion from a Date to a local value and back goes through the three bridge methods at
 * the bottom. All of them use the zone held in DEFAULT_ZONE, so truncation, month and year agree
 * with each other for the same instant.
 */
package kd.bd.gbs.plugin.largeboard.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

import kd.bos.script.annotations.KSObject;

/**
* 日期工具类
*
*/
@KSObject
public class DateUtils {

	public final static String FORMAT_YMD = "yyyy-MM-dd";
    public final static String FORMAT_YMDHMS = "yyyy-MM-dd HH:mm:ss";
	
	public DateUtils(){}

	/** 按指定格式解析字符串，解析失败时返回null */
	public static Date stringToDate(String date, String formatStr) {
		// Stays null when the text does not match formatStr, so callers get null back instead of a
		// ParseException.
		Date parsedDate = null;
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
		try {
			parsedDate = formatter.parse(date);
		} catch (ParseException ex) {
		}
		return parsedDate;
	}
	
	/**
	 * 获取当前系统日期
	 * @return 当前系统的日期
	 */
	public static Date getCurrentDate() {
	    // localDate2Date takes the start of the day, so the result is midnight of today in
	    // DEFAULT_ZONE.
	    LocalDate localDate = LocalDate.now();
	    return localDate2Date(localDate);
	}

	/** 去除时分秒（将时分秒置零） */
    public static Date truncateDate(Date dt) {
    	if(dt == null) {
    		return null;
    	}
		// Drops the time by going to a LocalDate in DEFAULT_ZONE and back to that day's start, so
		// the day kept is the one seen in the system zone.
		return localDate2Date(date2LocalDate(dt));
    }
    
    /**
     * 将日期Date转换为指定格式的字符串
     *
     * @param date       需要进行转换的日期
     *
     * @param forPattern 指定的字符串转换格式
     */
    public static String formatString(Date date, String forPattern) {
        SimpleDateFormat simpleDate = new SimpleDateFormat(forPattern);
        return simpleDate.format(date);
    }
    
    /**
     * 获取日期字段的月份，注意从1开始
     */
    @SuppressWarnings("deprecation")
    public static int getMonth(Date date) {
        return date2LocalDate(date).getMonthValue();
    }
    
    /**
     * 返回日期的年份字段
     */
    public static int getYear(Date date) {
        return date2LocalDate(date).getYear();
    }
    
    /** 获取偏移指定月数后所在月份的最后一天 */
    public static Date getLastDateOfAnyMonth(Date date, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding months first clamps the day when the target month is shorter; for example, day 31
        // plus one month into a 30-day month gives day 30. The next line then moves to that
        // month's last day, and the time of day is kept.
        calendar.add(Calendar.MONTH, offset);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

	/**
	 * Read once when the class loads, so later changes to the JVM default zone are not seen by
	 * these conversions.
	 */
	private static final ZoneId DEFAULT_ZONE = ZoneId.systemDefault();
	 
    public static Date localDate2Date(LocalDate localDate) {
        return Date.from(localDate.atStartOfDay().atZone(DEFAULT_ZONE).toInstant());
    }
    public static LocalDate date2LocalDate(Date date) {
        return date2LocalDateTime(date).toLocalDate();
    }
    public static LocalDateTime date2LocalDateTime(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), DEFAULT_ZONE);
    }
}
