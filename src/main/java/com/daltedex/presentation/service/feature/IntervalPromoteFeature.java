/*
 * Matches a feature against configured daily time windows: the constructor parses "HH:mm,HH:mm"
 * pairs into Interval objects, and matchSpecial checks the current clock time against them. A
 * window matches only when now lies inside it and the feature's last recorded click did not
 * already fall inside that same window on the same day.
 */
package com.daltedex.presentation.service.feature;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.history.PresentHistoryManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class IntervalPromoteFeature extends PresentFeature {
    private Set<Interval> timePoints;

    private class Interval {
        private Date mStartTime, mEndTime;
        public Interval(String startTime, String endTime) throws ParseException {
            // Parsing only hours and minutes puts each bound on 1 January 1970 in the default time
            // zone, which is why the checks below rebuild each timestamp on that same day before
            // comparing.
            DateFormat formatter = new SimpleDateFormat("HH:mm");
            mStartTime = formatter.parse(startTime);
            mEndTime = formatter.parse(endTime);
        }
        // True when both timestamps fall on the same day and inside this interval.
        public boolean inSameInterval(long datetime1, long datetime2) {
            Date date1 = new Date(datetime1), date2 = new Date(datetime2);
            if (date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth()
                && date1.getDate() == date2.getDate()) {
                Date time1 = new Date(70, 0, 1, date1.getHours(), date1.getMinutes());
                Date time2 = new Date(70, 0, 1, date2.getHours(), date2.getMinutes());
                // after and before are strict, so for "09:00,12:00" the minutes 09:00 and 12:00
                // are outside and 09:01 through 11:59 are inside; seconds are dropped by the
                // rebuild.
                return (time1.after(mStartTime) && time1.before(mEndTime) &&
                    time2.after(mStartTime) && time2.before(mEndTime));
            }
            return false;
        }
        public boolean inThisInterval(long datetime) {
            Date date = new Date(datetime);
            Date time = new Date(70, 0, 1, date.getHours(), date.getMinutes());
            return time.after(mStartTime) && time.before(mEndTime);
        }
    }

    public IntervalPromoteFeature(XmlPullParser parser) throws IllegalArgumentException {
        super(parser);
        timePoints = new HashSet<Interval>();

        // Expected form is "start,end;start,end"; an entry that does not split into exactly two
        // parts, or whose times fail to parse, is skipped silently.
        String timePointsStr = parser.getAttributeValue(null, "timePoints");
        if (timePointsStr != null) {
            String[] timePointsArr = timePointsStr.split(";");
            for (String timePoint : timePointsArr) {
                String[] separateTime = timePoint.split(",");
                if (separateTime.length == 2) {
                    try {
                        timePoints.add(new Interval(separateTime[0], separateTime[1]));
                    } catch (NumberFormatException e) {
                        continue;
                    } catch (ParseException e) {
                        continue;
                    }
                }
            }
        }
    }

    @Override
    protected void dumpSpecial() {
    }

    @Override
    protected boolean matchSpecial(String dateTime) {
        if (timePoints.size() == 0)
            return false;

        long lastClickTime = PresentationSystem.getInstance().getHistoryManager().getFeatureSettingLong(
                featureId, PresentHistoryManager.LAST_CLICK_TIMESTAMP);
        long currentTime = System.currentTimeMillis();

        for (Interval interval : timePoints) {
            // Checked before inThisInterval so that a click earlier today in this window blocks
            // it; HashSet order is unspecified, so with overlapping windows the first one visited
            // decides.
            if (interval.inSameInterval(lastClickTime, currentTime))
                return false;
            if (interval.inThisInterval(currentTime))
                return true;
        }
        return false;
    }
}
