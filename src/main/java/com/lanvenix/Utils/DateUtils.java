/*
 * Formats how long ago a date was, relative to the current time, as a short label.
 */
package com.lanvenix.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    public static String dateStringIdentifier(Date realDate){
        long currentTime = nowInMillis();
        long messageDateTime = realDate.getTime();
        long diffInSec = (currentTime - messageDateTime) / 1000;

        String identifier;
        // A date in the future gives a negative difference and is shown as just now.
        if (diffInSec < 0)
            identifier = "just now";
        else {
            int min = (int) (diffInSec / 60);
            int hr = min / 60;
            int dy = hr / 24;
            // Months are whole 30-day blocks and years are whole 365-day blocks, checked from
            // largest to smallest. For example, 90,000 seconds gives 1500 minutes, 25 hours and 1
            // day, so the label is 1d ago.
            int mnth = dy / 30;
            int yrs = dy / 365;

            if (yrs > 0)
                identifier = yrs + "y ago";
            else if (mnth > 0) {
                identifier = mnth + "m ago";
            } else {
                if (dy > 0)
                    identifier = dy + "d ago";
                else if (hr > 0)
                    identifier = hr + "h ago";
                else if (min > 0)
                    identifier = min + "m ago";
                else
                    identifier =  "just now";
            }
        }

        return identifier;
    }

    public static Date now() {
        return new Date(nowInMillis());
    }

    private static long nowInMillis() {
        // Epoch milliseconds do not depend on the time zone, so the GMT calendar gives the same
        // instant as any other calendar.
        return Calendar.getInstance(TimeZone.getTimeZone("gmt")).getTimeInMillis();
    }
}
