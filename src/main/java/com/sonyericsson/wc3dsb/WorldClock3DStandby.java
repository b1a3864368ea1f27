package com.sonyericsson.wc3dsb;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The WorldClock3DStandby midlet starts the WorldClockCanvas, which shows a
 * world clock with a sun and moon environment.
 * @see WorldClockCanvas
 *
 */
public class WorldClock3DStandby extends MIDlet {

    private WorldClockCanvas canvas;
    private Display display;
    private boolean visible = true;
    private boolean started = false;

    protected void destroyApp(final boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
    }

    protected void pauseApp() {
        // visible is cleared by startApp() and resume(), so the canvas is paused at most once per
        // start and repeated pause calls do nothing.
        if (!visible) {
            visible = true;
            if (canvas != null) {
                canvas.pause();
            }
        }
    }

    protected final void resume() {
        // resume the entire program
        if (visible) {
            visible = false;
            if (canvas != null) {
                canvas.start();
            }
        }
    }

    protected void startApp() {
        // The canvas and display are created only on the first call. Later calls, such as after a
        // pause, only restart the existing canvas.
        if (!started) {
            canvas = new WorldClockCanvas(this);
            display = Display.getDisplay(this);
            canvas.initialize(display);
            display.setCurrent(canvas);
            started = true;
        }
        visible = false;
        canvas.start();
    }

    public final void exit() {
        // The canvas is stopped before notifyDestroyed reports that the midlet has finished.
        destroyApp(true);
        notifyDestroyed();
    }
}
