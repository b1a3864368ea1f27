package com.sonyericsson.wc3dsb;

import java.io.IOException;
import java.util.Vector;

// Tree structure of time zone mapping
// and dst time values

/**
 * A time map contains a link to the next time map node
 * and a dst table, and attaches zone entries to itself.
 *
 */
public final class TimeMap {

    public int offset;
    private int endIndex;

    public DstTable dst;
    public TimeMap next;

    private Vector children;

    public boolean enabled;
    private TimeZoneData data;
    private int tableIndex;

    /**
     * @param timeZoneData The time zone data object containing all data
     * @param zoneTable The ZoneTable instance for this TimeMap
     * @param mapRow A row from the zone rules table
     * @param tableIndex Index of this row in the zone rules table
     */
    public TimeMap(final TimeZoneData timeZoneData, final ZoneTable zoneTable, final int[] mapRow, final int tableIndex) {
        data = timeZoneData;
        children = new Vector(10);
        this.tableIndex = tableIndex;
        // Row layout: [0] standard offset, [1] end index, [2] enabled flag (1 means on), [3]
        // transition table index or -1, [4] next rule row or -1, [5] onward the ids of the zones
        // to attach.
        offset = mapRow[0];
        endIndex = mapRow[1];
        if (mapRow[2] == 1) {
            enabled = true;
        } else {
            enabled = false;
        }

        // If the transition table cannot be read, dst stays null and construction carries on.
        try {
            // Dst rules
            if (mapRow[3] != -1) {
                dst = new DstTable(TimeZoneData.zoneTransitions[mapRow[3]], this.tableIndex);
            }
        } catch (final IOException e) {
            System.out.println("TimeMap(): Couldn't create dsttable!");
            e.printStackTrace();
        }

        // next set
        if (mapRow[4] != -1) {
            // Each linked row builds its own TimeMap recursively, so a chain of rows must not link
            // back to an earlier row.
            next = new TimeMap(data, zoneTable,
                    TimeZoneData.zoneRules[mapRow[4]], mapRow[4]);
        }

        // attach children
        final int l = mapRow.length;
        for (int j = 5; j < l; j++) {
            // zoneTable.zones must already be filled. attach gives entries that have no explicit
            // offset this map's standard offset.
            zoneTable.zones[mapRow[j]].attach(this);
            children.addElement(zoneTable.zones[mapRow[j]]);
        }
    }
}
