package com.sonyericsson.wc3dsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the clock view rests on, through the public members of the classes the MIDlet loaded. */
public class ClockRulesTest {

    private static final int CLOCK = 0xffdcdcdc, SUN = 0xffffc800, MOON = 0xffe6e6ff;

    private static Phone phone;
    private static Class<?> data;
    private static Object strings;
    private static Vector<?> list;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone("en", null);
        data = phone.load("TimeZoneData");
        strings = data.newInstance();
        call(strings, "loadStrings", (Object) new String[] {"en"});
        Object table = phone.load("ZoneTable").getConstructor(data).newInstance(strings);
        list = (Vector<?>) Phone.field(table.getClass(), table, "list");
    }

    @AfterClass
    public static void stop() throws Exception {
        phone.exit();
    }

    private static Object call(Object target, String name, Object... args) {
        return Phone.invoke(target.getClass(), target, name, args);
    }

    private static Object city(String name) {
        for (Object entry : list) {
            if (call(entry, "getName").equals(name)) {
                return entry;
            }
        }
        throw new AssertionError(name);
    }

    private static int offset(String name) {
        Object entry = city(name);
        return (Integer) Phone.field(entry.getClass(), entry, "offset");
    }

    /** The month of a DST bound, which counts 10-second units since 1970. */
    private static String month(Object bound) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date((Long) bound * 10000));
    }

    @Test
    public void zoneTableSortsTheCitiesByNameWithTheirUtcOffsets() {
        assertEquals(93, list.size());
        int[] slots = (int[]) Phone.field(data, null, "recordSlots");
        for (int i = 0; i < list.size(); i++) {
            Object entry = list.get(i);
            if (i > 0) {
                assertTrue(((String) call(list.get(i - 1), "getName")).compareTo((String) call(entry, "getName")) < 0);
            }
            assertEquals(i, slots[(Integer) Phone.field(entry.getClass(), entry, "id")]);
        }
        assertEquals(0, offset("London"));
        assertEquals(-5 * 3600000, offset("New York"));
        assertEquals(9 * 3600000, offset("Tokyo"));
        // an offset of the city's own comes before that of its zone's row (Tehran's 3.5 hours)
        assertEquals(16200000, offset("Kabul"));
    }

    @Test
    public void zoneEntriesGiveYearlyDstBoundsNorthAndSouth() throws Exception {
        Object london = city("London");
        assertEquals(3600000L, call(london, "getOffset"));
        assertEquals("2004-03", month(call(london, "getStart", 0)));
        assertEquals("2004-10", month(call(london, "getEnd", 0)));
        assertEquals("2013-03", month(call(london, "getStart", 9)));
        assertFalse((Boolean) call(london, "isInverted"));
        // in the south a period runs from spring into the next year, so it counts from the year before
        Object sydney = city("Sydney");
        assertEquals("2004-10", month(call(sydney, "getStart", 0)));
        assertEquals("2005-03", month(call(sydney, "getEnd", 0)));
        assertTrue((Boolean) call(sydney, "isInverted"));
        // a city with a transition table of its own reads it rather than its zone's, which starts in March
        assertEquals("2004-04", month(call(city("Jerusalem"), "getStart", 0)));
        // -1: no DST from 2008 on
        assertEquals(-1L, call(city("Baghdad"), "getStart", 4));
        // a zone row that is off has no transition table: no DST, as the other getters say
        Object off = phone.load("TimeMap").getConstructors()[0].newInstance(strings, null, new int[] {0, 0, 0, -1, -1}, 0);
        Object entry = phone.load("ZoneEntry").getConstructors()[0].newInstance(strings, new int[] {0, 1, 1, -1, 0, 0, 0, 0}, 0);
        call(entry, "attach", off);
        assertEquals(0L, call(entry, "getOffset"));
    }

    @Test
    public void stringsKeepALastLineWithNoLineBreak() throws Exception {
        Object unterminated = data.newInstance();
        call(unterminated, "loadStrings", (Object) new String[] {"unterminated"});
        assertEquals("first", call(unterminated, "getString", 0));
        assertEquals("last", call(unterminated, "getString", 1));
    }

    private static Object renderer() throws Exception {
        Object renderer = phone.load("BackgroundRenderer").newInstance();
        call(renderer, "setLabel", "Tokyo");
        return renderer;
    }

    /** Paints the renderer on a white 240x320 screen. */
    private static int[] paint(Object renderer) {
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 320);
        call(renderer, "paint", g);
        int[] pixels = new int[240 * 320];
        screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    /** Left, top and right of the clock face on the screen, or null where none is seen. */
    private static int[] face(int[] pixels) {
        int[] box = null;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == CLOCK) {
                int x = i % 240, y = i / 240;
                box = box == null ? new int[] {x, y, x} : new int[] {Math.min(box[0], x), box[1], Math.max(box[2], x)};
            }
        }
        return box;
    }

    private static boolean slide(Object renderer) {
        for (int frame = 0; frame < 200; frame++) {
            call(renderer, "update", 12, 0, 0);
            if (!(Boolean) call(renderer, "isAnimating")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rendererSlidesTheClockInToTheCentreAndOutToTheLeft() throws Exception {
        Object renderer = renderer();
        call(renderer, "startTransition");
        assertTrue((Boolean) call(renderer, "isAnimating"));
        assertTrue(slide(renderer));
        int[] face = face(paint(renderer));
        assertEquals(120, (face[0] + face[2]) / 2, 2);
        call(renderer, "startSlideOut");
        assertTrue(slide(renderer));
        assertNull(face(paint(renderer)));
    }

    /** Draws the clock for a time: eight updates run the seven drawing steps and swap the buffers. */
    private static int[] clockAt(Object renderer, int hours, int minutes, int seconds) {
        for (int i = 0; i < 8; i++) {
            call(renderer, "update", hours, minutes, seconds);
        }
        int[] pixels = paint(renderer);
        int[] face = face(pixels);
        return new int[] {pixels[(face[1] + 60) * 240 + face[0] + 60], pixels[(face[1] + 80) * 240 + face[0] + 60]};
    }

    @Test
    public void rendererPicksTheHandImagesAndSunOrMoonFromTheTime() throws Exception {
        Object renderer = renderer();
        call(renderer, "startTransition");
        slide(renderer);
        // seconds 10 fold back to hand image 5 (with the mirrored frames); 3 stays image 3
        int[] morning = clockAt(renderer, 8, 20, 10);
        assertEquals(0xff000096, morning[0]);
        assertEquals(SUN, morning[1]);
        assertTrue((Boolean) call(renderer, "isNight"));
        int[] evening = clockAt(renderer, 20, 40, 3);
        assertEquals(0xff000082, evening[0]);
        assertEquals(MOON, evening[1]);
        assertFalse((Boolean) call(renderer, "isNight"));
    }
}
