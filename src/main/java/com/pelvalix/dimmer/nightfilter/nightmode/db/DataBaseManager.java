/*
 * Gives the app one shared access point to TimeRecord rows. It fetches a day's record by date, or
 * makes a new one, and saves it back through the DAO taken from BaseApplication's session.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvalix.dimmer.nightfilter.nightmode.application.BaseApplication;

import java.util.List;

public class DataBaseManager {
    private TimeRecordDao mTimeRecordDao;
    private SQLiteDatabase db;

    private static DataBaseManager sDataBaseManager;

    /**
     * The instance is built on first call and kept for the process. The application must be a
     * BaseApplication, or the constructor's cast throws.
     */
    public static DataBaseManager getInstance(Context context) {
        if (sDataBaseManager == null) {
            sDataBaseManager = new DataBaseManager(context.getApplicationContext());
        }
        return sDataBaseManager;
    }

    private DataBaseManager(Context context) {
        mTimeRecordDao =((BaseApplication) context.getApplicationContext()).getDaoSession().getTimeRecordDao();
        db = ((BaseApplication)context.getApplicationContext()).getDatabase();
    }

    public TimeRecord getTimeRecord(String date, long startTime) {
        // DATE is not unique, so when several rows match, only the first one returned is used.
        List<TimeRecord> timeRecords = mTimeRecordDao.queryBuilder().where(TimeRecordDao.Properties.Date.eq(date)).list();
        if (timeRecords.size() > 0){//有当天的记录
            return timeRecords.get(0);
        } else {
            // The new record is not saved here. Its null id makes updateTimeRecord insert it as a
            // new row.
            return new TimeRecord(null, date, 0L, 0L, startTime);//创建当天的记录
        }
    }

    public void updateTimeRecord(TimeRecord timeRecord) {
        mTimeRecordDao.insertOrReplace(timeRecord);
    }
}
