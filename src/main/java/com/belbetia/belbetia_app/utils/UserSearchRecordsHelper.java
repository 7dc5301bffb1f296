/*
 * Reads UserSearchRecord rows through the DatabaseService singleton and sets their tracked flag.
 * getNotTrackedRecords filters the whole table in memory. setRecordsAsTracked writes the flag back
 * one record at a time through setRecordAsTracked, so the two methods pair up as fetch-then-mark.
 */
package com.belbetia.belbetia_app.utils;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.database.tables.UserSearchRecord;
import com.belbetia.belbetia_service.system.DatabaseService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class UserSearchRecordsHelper {

    /**
     * Get all of the user's search records, or an empty list on failure
     */
    public static List<UserSearchRecord> getAllRecords() {
        List<UserSearchRecord> recordList = new ArrayList<>();
        try {
            recordList = DatabaseService.getInstance().getAll(UserSearchRecord.class);
        } catch (Exception ex) {
            Log.e(ex);
        }
        return recordList;
    }

    /**
     * Get all records not yet tracked
     */
    public static List<UserSearchRecord> getNotTrackedRecords() {
        List<UserSearchRecord> recordList = new ArrayList<>();
        // This read sits outside the try, so a database exception here reaches the caller instead
        // of being logged as in getAllRecords.
        List<UserSearchRecord> allRecords = DatabaseService.getInstance().getAll(UserSearchRecord.class);
        try {
            recordList.addAll(CollectionUtils.select(allRecords, userSearchRecord -> !userSearchRecord.getIsTracked()));
            Log.d(UserSearchRecordsHelper.class.getSimpleName(), "Non tracked user searches %s / %s",
                    recordList.size(), allRecords.size());
        } catch (Exception ex) {
            Log.e(ex);
        }
        return recordList;
    }

    /**
     * Mark multiple records as tracked
     */
    public static void setRecordsAsTracked(List<UserSearchRecord> recordList) {
        // Each record is saved on its own; a failed save is logged inside setRecordAsTracked and
        // the loop goes on with the rest.
        for(UserSearchRecord rec : recordList) {
            setRecordAsTracked(rec);
        }
    }

    /**
     * Mark a record as tracked and save it
     */
    public static void setRecordAsTracked(UserSearchRecord rec) {
        try {
            // The flag is set on the in-memory object before saving, so if addOrUpdate throws, the
            // object still reads as tracked while the stored row may not.
            rec.setIsTracked(true);
            DatabaseService.getInstance().addOrUpdate(rec);
        } catch (Exception ex) {
            Log.e(ex);
        }
    }

}
