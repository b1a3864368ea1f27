/*
 * Builds one ZoneEntry per record in TimeZoneData.recordTable, then builds 28 root TimeMaps from
 * chosen zone rule rows. Each TimeMap recursively builds its chain through the next-row link and
 * attaches the entries its row names, which sets their offset and mapping. The entries are then
 * sorted by name, copied in that order into list, and their sorted positions are stored in
 * TimeZoneData.recordSlots by id. buildIndex flattens every chain into sorted.
 */
package com.sonyericsson.wc3dsb;

import java.io.IOException;
import java.util.Vector;

// Builds table. Generates an entry in the table
// for each entry in the zone names table.

/**
 * ZoneTable contains a list of all ZoneEntry objects
 * and the time maps they are attached to.
 * The ZoneTable is build in 2 steps, first by creating
 * all entries, and then by building the time maps
 * which attach the entries.
 *
 */
public final class ZoneTable {

    /**
     * Indexed by record id until the constructor sorts it. After that, index i is the alphabetical
     * position.
     */
    public ZoneEntry[] zones;
    public Vector list;
    private Vector mainMaps;

    /**
     * Filled by buildIndex: each chain head is followed by its next nodes, in mainMaps order. The
     * total number of nodes must not exceed 37.
     */
    private TimeMap[] sorted;

    /**
     * @param timeZoneData The time zone data object with all data
     */
    public ZoneTable(final TimeZoneData timeZoneData) {
        // TimeZoneData.recordCount and recordTable must be loaded before construction.
        zones = new ZoneEntry[TimeZoneData.recordCount];
        sorted = new TimeMap[37];
        mainMaps = new Vector(27);
        list = new Vector(TimeZoneData.recordCount);

        int len = TimeZoneData.recordCount;

        // If an entry throws IOException, the loop stops and the remaining slots stay null.
        try {
            for (int i = 0; i < len; i++) {
                zones[i] = new ZoneEntry(timeZoneData,
                        TimeZoneData.recordTable[i], i);
            }
        } catch (final IOException err) {
            err.printStackTrace();
        }

        System.gc();

        // Create a list of default sets that can be
        // used as basis for timemaps.

        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[25], 25));
        // Construction order matters. attach sets an entry's offset only while it is still -1 but
        // always replaces its mapping, so an entry named by several rows keeps the first offset
        // and the last map built.
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[24], 24));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[33], 33));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[32], 32));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[31], 31));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[30], 30));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[29], 29));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[28], 28));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[27], 27));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[26], 26));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[23], 23));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[10], 10));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[11], 11));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[15], 15));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[16], 16));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[4], 4));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[17], 17));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[18], 18));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[3], 3));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[19], 19));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[20], 20));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[21], 21));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[22], 22));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[6], 6));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[12], 12));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[13], 13));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[14], 14));
        mainMaps.addElement(new TimeMap(timeZoneData,
                this, TimeZoneData.zoneRules[36], 36));

        System.gc();

        // Sorting must come after the time maps, because TimeMap looks entries up as zones[id] and
        // that index holds only before sorting.
        zones = sortZones(zones);
        for (int i = 0; i < len; i++) {
            list.addElement(zones[i]);
        }
        buildIndex();
    }

    /**
     * Walks each chain through next and stores the nodes consecutively, so the chain order is kept
     * within sorted.
     */
    private void buildIndex() {
        int idx = 0;
        int len = mainMaps.size();

        for (int i = 0; i < len; i++) {
            TimeMap q = (TimeMap) mainMaps.elementAt(i);
            while (q != null) {
                sorted[idx] = q;
                idx++;
                if (q.next != null) {
                    q = q.next;
                } else {
                    q = null;
                }
            }
        }
    }

    /**
     * Sort the time zones by name alphabetically
     */
    public final void refresh() {
        // Sorts zones in place again and overwrites list slot by slot. list keeps one element per
        // zone, so the sizes match.
        int len = list.size();
        zones = sortZones(zones);
        for (int i = 0; i < len; i++) {
            list.setElementAt(zones[i], i);
        }
    }

    /**
     * Exchange sort, O(n²), in place: curr holds the smallest name found so far for slot i.
     * String.compareTo compares UTF-16 code units, so upper case sorts before lower case. For
     * example, B, A swaps to A, B.
     */
    private static ZoneEntry[] sortZones(final ZoneEntry[] zone) {
        int len = zone.length;

        for (int i = 0; i < len; i++) {
            ZoneEntry curr = zone[i];
            for (int j = i + 1; j < len; j++) {
                // swap...
                ZoneEntry next = zone[j];
                if (curr.getName().compareTo(next.getName()) > 0) {
                    zone[i] = next;
                    zone[j] = curr;
                    curr = next;
                }
            }
        }

        // indexing the slots.
        for (int i = 0; i < zone.length; i++) {
            // Maps each record id to its sorted slot, so recordSlots must have a slot for every
            // id.
            TimeZoneData.recordSlots[zone[i].id] = i;
        }
        return zone;
    }
}
