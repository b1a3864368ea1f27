/*
 * Runs each test against a live MIDlet through Phone, which starts MicroEmulator in this JVM, and
 * checks three things: command labels, counts of exact ARGB colours in the canvas buffer, and the
 * saved record (language, then three city ids). Every Phone made through start is kept so that
 * tearDown ends it, whether the test passed or failed. Key presses wait for the display's event
 * queue, so a check made right after a key sees its effect. Saved records use -1 for a language
 * that follows the device and for an empty city slot.
 */
package com.sonyericsson.wc3dsb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;

/** The jobs of JOBS.md, each through the MIDlet as MicroEmulator runs it. */
public class WorldClockTest {

    /**
     * Pixels are matched by exact ARGB value, so these must equal the canvas's colours; DAY plus
     * NIGHT counts the main view's background and MENU the menu's.
     */
    private static final int DAY = 0xff4682c8, NIGHT = 0xff14143c, MENU = 0xff282828;
    private static final int WHITE = 0xffffffff, BLACK = 0xff000000, RED = 0xffff0000;
    /**
     * Codes passed as they are to keyPressed; INTERACTIVE is the code after which the second
     * command reads Back rather than Exit.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CLEAR = -8, INTERACTIVE = -9999;

    /**
     * Every Phone started in a test, so tearDown can exit each one; exit returns only once the
     * canvas's drawing thread field is null.
     */
    private final List<Phone> phones = new ArrayList<>();

    /**
     * A non-null store is the record store manager of an earlier Phone, so this start reads what
     * that one saved.
     */
    private Phone start(String language, RecordStoreManager store) throws Exception {
        Phone phone = new Phone(language, store);
        phones.add(phone);
        return phone;
    }

    private Phone interactive() throws Exception {
        Phone phone = start("en", null);
        phone.key(INTERACTIVE);
        return phone;
    }

    /** Menu, Language, Up (which wraps from following the device to Deutsch), Select. */
    private static void chooseGerman(Phone phone) throws InterruptedException {
        phone.command("Menu");
        phone.key(DOWN);
        phone.command("Select");
        phone.key(UP);
        phone.command("Select");
    }

    /**
     * Callers treat more than 48,000 such pixels (240 * 200) as the main view covering the screen.
     */
    private static int mainView(Phone phone) {
        return phone.count(DAY) + phone.count(NIGHT);
    }

    /** White pixels of the main view's message, from the fullest of a few frames. */
    private static int message(Phone phone) throws Exception {
        // Takes the most white pixels over five frames 50 ms apart, so one sparse frame does not
        // lower the figure that later checks compare against.
        Phone.waitFor(() -> mainView(phone) > 240 * 200 && phone.count(WHITE) > 200);
        int most = 0;
        for (int i = 0; i < 5; i++) {
            most = Math.max(most, phone.count(WHITE));
            Thread.sleep(50);
        }
        return most;
    }

    /** Whether a red fill of the canvas's buffer stays, that is, the canvas draws nothing. */
    private static boolean drawingHeld(Phone phone) throws InterruptedException {
        // A red fill that survives a 300 ms wait means nothing was drawn in that time; a single
        // pixel drawn over the red makes the result false.
        Thread.sleep(300);
        Image buffer = (Image) Phone.field(GameCanvas.class, phone.canvas, "offscreenBuffer");
        Graphics g = buffer.getGraphics();
        g.setColor(RED);
        g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        Thread.sleep(300);
        return phone.count(RED) == buffer.getWidth() * buffer.getHeight();
    }

    @After
    public void tearDown() throws Exception {
        for (Phone phone : phones) {
            phone.exit();
        }
        // The flip property is JVM-wide, so clearing it keeps a closed flip from reaching later
        // tests.
        System.clearProperty("com.sonyericsson.flipopen");
    }

    @Test
    public void startShowsExitMenuAndTheOutOfRangeMessage() throws Exception {
        Phone phone = start("en", null);
        assertEquals(Arrays.asList("Menu", "Exit"), phone.commands());
        // today lies outside 2004..2014: white text on a black shadow over the background
        Phone.waitFor(() -> phone.count(WHITE) > 200 && phone.count(BLACK) > 200 && mainView(phone) > 240 * 200);
        // a word too wide for a line is cut into lines that fit, losing no letter
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        String text = "Donaudampfschifffahrtsgesellschaft Kapitän";
        // wrapText is static, so it is invoked with a null target and a width of 100 pixels.
        String[] lines = (String[]) Phone.invoke(phone.canvas.getClass(), null, "wrapText", text, 100, font);
        for (String line : lines) {
            assertTrue(font.stringWidth(line) <= 100);
        }
        // Comparing with all spaces removed lets lines break at spaces while still requiring every
        // letter, in order.
        assertEquals(text.replace(" ", ""), String.join("", lines).replace(" ", ""));
    }

    @Test
    public void standbyDrawsOnlyTheMainViewAndSavesNothing() throws Exception {
        Phone phone = start("en", null);
        phone.command("Menu");
        Thread.sleep(300);
        assertTrue(mainView(phone) > 240 * 200);
        // Leaving the menu in standby writes no record, so saved finds no "sbwc3d" store.
        phone.command("Back");
        assertNull(phone.saved());
    }

    @Test
    public void keyMinus9999SwitchesToInteractiveModeWithBackForExit() throws Exception {
        Phone phone = interactive();
        assertEquals(Arrays.asList("Menu", "Back"), phone.commands());
    }

    @Test
    public void menuOpensAndWrapsDownToItsFirstItem() throws Exception {
        Phone phone = interactive();
        phone.command("Menu");
        assertEquals(Arrays.asList("Select", "Back"), phone.commands());
        Phone.waitFor(() -> phone.count(MENU) > 240 * 200);
        // Three steps down from the first item wrap back to it, so Select opens the city
        // selection; the second Select saves the defaults.
        phone.key(DOWN, DOWN, DOWN);
        phone.command("Select"); // Select city
        phone.command("Select"); // saves the cities
        assertArrayEquals(new int[] {-1, 54, 44, 79}, phone.saved());
        phone.command("Back");
        Phone.waitFor(() -> mainView(phone) > 240 * 200);
    }

    @Test
    public void citySelectionStepsClearsJumpsSavesAndBackDrops() throws Exception {
        Phone phone = interactive();
        phone.command("Menu");
        phone.command("Select");
        phone.key(RIGHT);
        phone.command("Back"); // nothing saved yet: the defaults stand
        phone.command("Select");
        phone.command("Select");
        assertArrayEquals(new int[] {-1, 54, 44, 79}, phone.saved());
        phone.command("Select");
        phone.key(RIGHT); // New York -> Novosibirsk
        phone.key(DOWN, CLEAR); // London -> empty
        phone.key(DOWN, Canvas.KEY_NUM9, Canvas.KEY_NUM9); // Tokyo -> Warsaw -> (no X) Yekaterinburg
        phone.key(LEFT); // Washington
        phone.command("Select");
        assertArrayEquals(new int[] {-1, 55, -1, 82}, phone.saved());
        phone.command("Select");
        // The city typed into the empty slot is dropped by Back, so reopening and selecting saves
        // the same record as before.
        phone.key(UP, Canvas.KEY_NUM2); // Algiers in the empty slot
        phone.command("Back");
        phone.command("Select");
        phone.command("Select");
        assertArrayEquals(new int[] {-1, 55, -1, 82}, phone.saved());
    }

    @Test
    public void cityStepsPastEitherEndOfTheListEmptyTheSlot() throws Exception {
        Phone phone = interactive();
        phone.command("Menu");
        phone.command("Select");
        phone.key(CLEAR, RIGHT); // first city: Algiers
        phone.key(DOWN, CLEAR, LEFT); // last city: Yekaterinburg
        phone.command("Select");
        assertArrayEquals(new int[] {-1, 0, 83, 79}, phone.saved());
        phone.command("Select");
        // As the expected record shows, RIGHT on Yekaterinburg and, after UP, LEFT on Algiers each
        // step past the end of the list and empty their slots.
        phone.key(RIGHT, UP, LEFT);
        phone.command("Select");
        assertArrayEquals(new int[] {-1, -1, -1, 79}, phone.saved());
    }

    @Test
    public void languageSelectAppliesAndSavesItAndBackDropsIt() throws Exception {
        Phone phone = interactive();
        chooseGerman(phone);
        assertEquals(Arrays.asList("Auswählen", "Zurück"), phone.commands());
        // The language is saved as soon as it is selected; 1 is German here.
        assertEquals(1, phone.saved()[0]);
        phone.command("Zurück");
        // The white-pixel count of the German message, which is the baseline for the final check.
        int german = message(phone);
        phone.command("Menü");
        phone.command("Auswählen");
        // Down wraps to English, but Back drops that choice, so the labels stay German.
        phone.key(DOWN); // wraps to English
        phone.command("Zurück");
        assertEquals(Arrays.asList("Auswählen", "Zurück"), phone.commands());
        // the city list follows the German names, sorted anew: C finds Canberra, as Cairo is Kairo, which
        // comes after Kabul
        phone.key(UP);
        phone.command("Auswählen");
        phone.key(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, DOWN, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        phone.command("Auswählen");
        assertArrayEquals(new int[] {1, 16, 38, 79}, phone.saved());
        // the message too stays German after a list was left with Back
        phone.command("Zurück");
        Phone.waitFor(() -> phone.count(WHITE) == german);
    }

    @Test
    public void exitEndsTheMidletSavingOnlyInInteractiveMode() throws Exception {
        Phone standby = start("en", null);
        standby.command("Exit");
        // Exit in standby ends the MIDlet without creating the record store.
        Phone.waitFor(standby::ended);
        assertNull(standby.saved());

        Phone phone = interactive();
        phone.command("Menu");
        phone.key(UP); // wraps to Exit
        phone.command("Select");
        // Both are awaited because the record is written by the drawing thread, which saves last,
        // and the MIDlet may end first.
        Phone.waitFor(() -> phone.ended() && phone.saved() != null);
        assertArrayEquals(new int[] {-1, 54, 44, 79}, phone.saved());
    }

    @Test
    public void backInTheMainViewSavesAndKeepsTheMidletRunning() throws Exception {
        Phone phone = interactive();
        phone.command("Back");
        assertArrayEquals(new int[] {-1, 54, 44, 79}, phone.saved());
        assertFalse(phone.ended());
    }

    @Test
    public void aRestartLoadsTheSavedLanguageAndCities() throws Exception {
        Phone first = interactive();
        chooseGerman(first);
        first.key(UP);
        first.command("Auswählen");
        first.key(RIGHT);
        first.command("Auswählen"); // Nowosibirsk
        // exit waits for that final save, so the record store handed to the next start already
        // holds German and Nowosibirsk.
        first.exit();

        Phone phone = start("en", first.emulator.getRecordStoreManager());
        // The device is set to English, yet the labels are German, so the saved language wins over
        // the device locale.
        assertEquals(Arrays.asList("Menü", "Beenden"), phone.commands());
        phone.key(INTERACTIVE);
        phone.command("Menü");
        phone.command("Auswählen");
        phone.command("Auswählen");
        assertArrayEquals(new int[] {1, 55, 44, 79}, phone.saved());
    }

    @Test
    public void withNoSavedLanguageTheDeviceLocalePicksTheLocaleFile() throws Exception {
        assertEquals(Arrays.asList("Menü", "Beenden"), start("de", null).commands());
        // French has no locale file of its own here and gets the English labels.
        assertEquals(Arrays.asList("Menu", "Exit"), start("fr", null).commands());
    }

    @Test
    public void hideNotifyPausesDrawingAndShowNotifyResumesIt() throws Exception {
        Phone phone = start("en", null);
        Displayable canvas = phone.current();
        // Showing a Form hides the canvas; once the canvas is shown again, the red disappearing
        // proves that drawing resumed.
        phone.display().setCurrent(new Form("elsewhere"));
        assertTrue(drawingHeld(phone));
        phone.display().setCurrent(canvas);
        Phone.waitFor(() -> phone.current() == canvas);
        Phone.waitFor(() -> phone.count(RED) == 0);
        // the host pausing the MIDlet pauses the drawing every time, also after the host started it again
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        access.pauseApp();
        access.startApp();
        // drawingHeld is retried until a fill is painted over, since drawing may take a moment to
        // resume after startApp.
        Phone.waitFor(() -> !drawingHeld(phone));
        access.pauseApp();
        assertTrue(drawingHeld(phone));
    }

    @Test
    public void aClosedFlipHoldsTheDrawingUntilItOpens() throws Exception {
        System.setProperty("com.sonyericsson.flipopen", "0");
        Phone phone = start("en", null);
        // The flip is closed before the start, so no background pixel may appear; opening it must
        // let drawing begin without a restart.
        Thread.sleep(500);
        assertEquals(0, mainView(phone));
        System.setProperty("com.sonyericsson.flipopen", "1");
        Phone.waitFor(() -> mainView(phone) > 240 * 200);
    }
}
