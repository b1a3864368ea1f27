package com.sonyericsson.wc3dsb;

import java.io.IOException;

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
        for (int i = 0; i < TimeZoneData.invertedDstIds.length; i++) {
            // inverted is true only when id matches an entry in invertedDstIds.
            if (id == TimeZoneData.invertedDstIds[i]) {
                inverted = true;
            }
        }
    }
}
