package com.sonyericsson.wc3dsb;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** The MIDlet started in MicroEmulator in this JVM, through its MIDlet class loader, and driven as a user would. */
final class Phone {

    static final String CANVAS = "com.sonyericsson.wc3dsb.WorldClockCanvas";

    final Common emulator;
    final MIDlet midlet;
    final Displayable canvas;

    /**
     * Starts the MIDlet with the device profile and JAD on a device set to language; store carries a record
     * store over from an earlier start.
     */
    Phone(String language, RecordStoreManager store) throws Exception {
        Locale.setDefault(new Locale(language));
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        emulator = (Common) field.get(headless);
        List<String> args = new ArrayList<>(Arrays.asList("--rms", "memory", "--device", "wc3dsb/device.xml", "--appclasspath", "target/test-classes",
                "com.sonyericsson.wc3dsb.WorldClock3DStandby", "--propertiesjad", "src/main/resources/WorldClock3DStandby.jad"));
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        if (store != null) {
            emulator.setRecordStoreManager(store);
        }
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        waitFor(() -> current() != null && current().getClass().getName().equals(CANVAS) && !commands().isEmpty());
        canvas = current();
        // the drawing thread first asks for the backlight, which puts the canvas in standby; it sleeps or
        // waits only after that
        waitFor(() -> {
            Thread thread = (Thread) field(canvas.getClass(), canvas, "thread");
            return thread != null && thread.getState() == Thread.State.TIMED_WAITING;
        });
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    Displayable current() {
        return display().getCurrent();
    }

    private Vector<?> shownCommands() {
        return (Vector<?>) invoke(Displayable.class, current(), "getCommands");
    }

    List<String> commands() {
        List<String> labels = new ArrayList<>();
        for (Object c : shownCommands()) {
            labels.add(((Command) c).getLabel());
        }
        return labels;
    }

    /** Presses the keys and waits until the display's event queue has handled them. */
    void key(int... codes) throws InterruptedException {
        for (int code : codes) {
            display().keyPressed(code);
        }
        CountDownLatch handled = new CountDownLatch(1);
        display().getDisplay().callSerially(handled::countDown);
        handled.await();
    }

    void command(String label) {
        for (Object c : shownCommands()) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, current());
                return;
            }
        }
        throw new AssertionError("no command " + label + " in " + commands());
    }

    /** What the canvas has drawn, as ARGB pixels. */
    int[] screen() {
        Image image = (Image) field(GameCanvas.class, canvas, "offscreenBuffer");
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    /** How many pixels of the canvas have that colour. */
    int count(int argb) {
        int n = 0;
        for (int pixel : screen()) {
            if (pixel == argb) {
                n++;
            }
        }
        return n;
    }

    /** Record 1 of "sbwc3d" as its four ints: language, then the three city ids; null without a store. */
    int[] saved() throws Exception {
        String[] stores = emulator.getRecordStoreManager().listRecordStores();
        if (stores == null || !Arrays.asList(stores).contains("sbwc3d")) {
            return null;
        }
        RecordStore rs = RecordStore.openRecordStore("sbwc3d", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        return new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
    }

    /** A class of the MIDlet's own, as its class loader loaded it. */
    Class<?> load(String name) throws ClassNotFoundException {
        return midlet.getClass().getClassLoader().loadClass("com.sonyericsson.wc3dsb." + name);
    }

    boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Ends the MIDlet and waits for its drawing thread, which saves last, to finish. */
    void exit() throws Exception {
        if (!ended()) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
        waitFor(() -> field(canvas.getClass(), canvas, "thread") == null);
    }

    static Object field(Class<?> type, Object target, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object invoke(Class<?> type, Object target, String name, Object... args) {
        try {
            for (Method m : type.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no method " + name);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
