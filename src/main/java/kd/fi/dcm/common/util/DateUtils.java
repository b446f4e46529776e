package kd.fi.dcm.common.util;

import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * @description 日期工具类
 */
public class DateUtils {

    /**
     * Whole calendar days from the day of from to the day of to, whatever the time of day: a date
     * of yesterday gives 1.
     */
    public static int getDiffDays(Date from, Date to) {
        ZoneId zone = ZoneId.systemDefault();
        return (int) ChronoUnit.DAYS.between(from.toInstant().atZone(zone).toLocalDate(),
                to.toInstant().atZone(zone).toLocalDate());
    }
}
