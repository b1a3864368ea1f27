package com.sonyericsson.wc3dsb;

import java.io.IOException;

/**
 * ZoneEntry contains a time zone entry including a more detailed
 * time zone transition set. 
 *
 */
public final class ZoneEntry {
    public boolean hasDst;
    private DstTable dstTable;
    private boolean usesTimeMap;
    private TimeMap mapping;
    public int offset;
    public int id;
    private int nameIndex;
    private boolean unused;
    private TimeZoneData data;

    /*
     * A time zone entry constructor
     * @param timeZoneData The time zone data object containing all data
     * @param city Array containing data about the city
     * @param id Numeric identifier for this zone
     */
    public ZoneEntry(final TimeZoneData timeZoneData, final int[] city, final int id) throws IOException {
        this.id = id;
        data = timeZoneData;
        // Record layout: [0] name index, [1] has-DST flag, [2] use-time-map flag, [3] transition
        // table index or -1, [6] explicit offset or 0.
        nameIndex = city[0];
        unused = false;
        dstTable = null;

        // dstTable stays null when city[3] is -1. The getters read dstTable whenever usesTimeMap is
        // false, so such records need city[2] set to 1.
        if (city[3] != -1) {
            dstTable = new DstTable(TimeZoneData.getZoneTransitions(city[3]), nameIndex);
        }

        if (city[1] == 1) {
            hasDst = true;
        } else {
            hasDst = false;
        }

        if (city[2] == 1) {
            this.usesTimeMap = true;
        } else {
            this.usesTimeMap = false;
        }

        // city[6] holds an explicit offset; otherwise it is
        // taken from the time map on attach.
        if (city[6] != 0) {
            offset = city[6];
        } else {
            // -1 marks that no explicit offset was given, so attach can fill one in. An explicit
            // offset of 0 cannot be expressed.
            offset = -1;
        }
    }

    /*
     * Returns the start value of the given dst period
     */
    public final long getStart(final int which) {
        // Periods are stored as start/end pairs: period n starts at values[2n] and ends at
        // values[2n+1]. For example, period 3 reads indices 6 and 7.
        if (usesTimeMap) {
            // attach must have run first. A disabled map reports 0 and no DST.
            if (mapping.enabled) {
                return mapping.dst.values[(which << 1)];
            } else {
                return 0;
            }
        } else {
            return dstTable.values[(which << 1)];
        }
    }

    /*
     * Returns the end value of the given dst period
     */
    public final long getEnd(final int which) {
        if (usesTimeMap) {
            if (mapping.enabled) {
                return mapping.dst.values[(which << 1) + 1];
            } else {
                return 0;
            }
        } else {
            return dstTable.values[(which << 1) + 1];
        }
    }

    /*
     * Does the daylight saving period run over the new year?
     */
    public final boolean isInverted() {
        if (usesTimeMap) {
            if (mapping.enabled) {
                return mapping.dst.inverted;
            } else {
                return false;
            }
        } else {
            return dstTable.inverted;
        }
    }

    /*
     * Returns the name of the city
     */
    public final String getName() {
        return data.getString(nameIndex);
    }

    /*
     * Attaches this entry to a time map; the map's standard offset
     * becomes the offset if none was given.
     */
    public final void attach(final TimeMap m) {
        // Only the first attach can set the offset. A later map replaces mapping but keeps the
        // offset.
        if (offset == -1) {
            offset = m.offset;
        }
        mapping = m;
    }

    /*
     * Returns the standard offset of this timezone
     */
    public final long getOffset() {
        if (usesTimeMap) {
            // A disabled map, whose rule row has no transition table, reports 0 and no DST.
            if (mapping.enabled) {
                return mapping.dst.offset;
            } else {
                return 0;
            }
        } else {
            return dstTable.offset;
        }
    }
}
