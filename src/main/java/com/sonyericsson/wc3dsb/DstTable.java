package com.sonyericsson.wc3dsb;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A DstTable holds the daylight saving values of a zone
 * and its standard offset.
 *
 */
public final class DstTable {

    // offset default one hour.
    public long offset = 0x36ee80L;
    public int[] values;
    public boolean inverted = false;

    /**
     * @param table the daylight saving values
     * @param id the name index or rule row compared with TimeZoneData.invertedDstIds
     */
    public DstTable(final int[] table, final int id) throws IOException {
        // The caller's array is stored without copying, so values shares that table.
        values = table;
        // GMT Time
        Calendar ctz = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        int currYear = ctz.get(Calendar.YEAR);
        // This is the number of years since 2004, clamped to 0..10: 2003 gives 0, 2009 gives 5,
        // 2020 gives 10.
        int localYear = currYear - 2004;
        // clamp the year offset to 0..10
        if (localYear < 0) {
            localYear = 0;
        } else {
            if (localYear > 10) {
                localYear = 10;
            }
        }
        for (int i = 0; i < TimeZoneData.invertedDstIds.length; i++) {
            // inverted is true only when id matches an entry in invertedDstIds.
            if (id == TimeZoneData.invertedDstIds[i]) {
                inverted = true;
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                calendar.get(Calendar.MONTH);
                calendar.get(Calendar.YEAR);
            }
        }
    }
}
