/*
 * Draws a clock face into two off-screen buffers made from a vertically flipped copy of the static
 * background. It redraws the back buffer one step at a time and swaps the buffers when a pass
 * ends. update() takes the time, lets computeImageBounds choose image indices and transforms,
 * steps advanceFrame, and moves the clock along a slide path whose y follows a parabola around
 * halfRadius. paint() then draws the front buffer, a mirrored strip with a precomputed fading
 * alpha mask, and a three-pass label. The static images, transforms, radius and setRadius must be
 * set first, because the constructor and update read them.
 */
package com.sonyericsson.wc3dsb;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws the clock face, its mirrored strip and label, and
 * handles the slide in and out animation.
 *
 */
public final class BackgroundRenderer {

    /**
     * Shared by every instance. It must be loaded before the first constructor call, because its
     * size sets the buffer, strip and icon dimensions.
     */
    public static Image background = null;
    /**
     * Indexed by the phases 0..7 that computeImageBounds produces, so each array needs eight
     * loaded images.
     */
    public static Image[] secondImages = new Image[8];
    public static Image[] minuteImages = new Image[8];
    public static Image[] hourImages = new Image[8];
    public static Image sunImage = null;
    public static Image moonImage = null;

    /**
     * Filled only by the first instance that is constructed. Later instances reuse both arrays,
     * which keep the size taken from the background at that time.
     */
    private static int[] stripPixels, bgPixels;
    private static int stripHeight = 0;
    private static int iconSize, iconOffset;
    public static int radius;
    private static int halfRadius;
    /**
     * Indexed by the frames 0..7 that computeImageBounds produces. Each entry is passed to
     * drawRegion as a Sprite transform.
     */
    public static int[] transforms;

    /**
     * Two images swapped by index: paint shows frontBuffer while advanceFrame redraws backBuffer.
     */
    private Image[] buffers;
    private String label;
    private boolean slidingIn;
    private boolean slidingOut;
    private int hourImage, minuteImage, secondImage;
    private int hourFrame, minuteFrame, secondFrame;
    private int xPos, yPos;
    private int width, height;
    private int centerX;
    private int celestialY;
    private int hourX, minuteX, secondX;
    private int minute, second, hour12, hourOfDay;
    private int frontBuffer, backBuffer;
    /**
     * Step of advanceFrame. It is 0 right after a time change, 1..7 during a pass, and 8 or more
     * when no pass is pending.
     */
    private int phase;
    private int slideSpeed;
    private Graphics graphics;

    public BackgroundRenderer() {
        slidingIn = false;
        slidingOut = false;
        hourImage = minuteImage = secondImage = 0;
        frontBuffer = 0;
        backBuffer = 1;
        hourFrame = minuteFrame = secondFrame = 0;
        centerX = celestialY = 0;
        // Phase 8 means no redraw pass is pending, so advanceFrame only counts upward until update
        // sees a time change.
        phase = 8;
        slideSpeed = 4;
        buffers = new Image[2];

        // Parks the clock off the left edge until startTransition moves it.
        xPos = -200;

        // buffers was just allocated, so this branch always runs, and both buffers start as the
        // vertically flipped background.
        if (buffers[0] == null) {
            buffers[0] = DirectUtils.createImage(background.getWidth(), background.getHeight(), 0);
            buffers[1] = DirectUtils.createImage(background.getWidth(), background.getHeight(), 0);

            DirectGraphics dg1 = DirectUtils.getDirectGraphics(buffers[0].getGraphics());
            dg1.drawImage(background, 0, 0, 0, DirectGraphics.FLIP_VERTICAL);

            DirectGraphics dg2 = DirectUtils.getDirectGraphics(buffers[1].getGraphics());
            dg2.drawImage(background, 0, 0, 0, DirectGraphics.FLIP_VERTICAL);
        }

        iconSize = secondImages[0].getHeight();
        // Centres the square icon across the buffer width. The same offset serves as both x and y
        // in advanceFrame.
        iconOffset = (buffers[0].getWidth() - iconSize) / 2;
        width = buffers[0].getWidth();
        height = buffers[0].getHeight();
        // For example, a height of 110 puts the sun or moon centre at y 70.
        celestialY = height * 7 / 11;
        centerX = width / 2;
        // For example, a background 100 pixels high gives (200)/5 = 40 strip rows.
        stripHeight = (background.getHeight() << 1) / 5; // 2/5 of the background height

        // Only the first instance builds the mask. Later instances skip this block and reuse the
        // static arrays.
        if (stripPixels == null) {
            stripPixels = new int[stripHeight * width];
            bgPixels = new int[stripHeight * width];

            // Copies the bottom stripHeight rows of the background, row by row with background
            // width as the scanline, so indices match stripPixels.
            background.getRGB(bgPixels, 0, background.getWidth(),
                    0, background.getHeight() - stripHeight, background.getWidth(), stripHeight);

            Random random = new Random();
            // Integer division: stripHeight 40 gives 3. A strip over 128 rows gives 0, and
            // stripHeight must be above 0 (a background at least 3 pixels tall).
            int riseFactor = 128 / stripHeight;

            // build a fading alpha mask from the bottom strip of the background
            for (int y = 0; y < stripHeight; y++) {
                int yOff = y * width;

                for (int x = 0; x < width; x++) {
                    // Alpha only, with zero RGB: y times riseFactor plus a random 0..7 in the top
                    // byte. For example, y 10, factor 3 and random 5 give 35 << 24.
                    int riseOff = (y * riseFactor + Math.abs(random.nextInt() % 8)) << 24;
                    int alpha = bgPixels[x + yOff] >>> 24;

                    // Where the source is more opaque than 2*y, the pixel gets the rising random
                    // alpha. Otherwise it keeps its own alpha with RGB cleared, so bgPixels ends
                    // up as a pure alpha mask that case 6 ORs into mirrored colours.
                    if (alpha > y << 1) {
                        bgPixels[x + yOff] = riseOff;
                    } else {
                        bgPixels[x + yOff] &= ~(0xffffff);
                    }
                }
            }
        }
    }

    /**
     * True between 6 and 18 o'clock.
     * @return boolean
     */
    public final boolean isNight() {
        // hourOfDay is the last hour passed to update. It is 0 before the first call, so this
        // returns false until then. paint uses the result to choose the label colours.
        if (hourOfDay >= 6 && hourOfDay < 18) {
            return true;
        } else {
            return false;
        }
    }

    public final void reset() {
        slidingIn = false;
        slidingOut = false;
        // update compares its arguments with hourOfDay, minute and second. 25 makes the next call
        // start a redraw unless the minute and second are both 25 and the hour is unchanged.
        second = minute = hour12 = 25;
        // Drops any redraw pass in progress and restores the buffer roles set at construction.
        phase = 8;
        frontBuffer = 0;
        backBuffer = 1;
        xPos = -200;
    }

    /**
     * Sets the label and resets the animation state.
     * @param label_ the label text
     */
    public final void setLabel(final String label_) {
        // Unlike setLabelText, this also stops both slides and parks the clock off screen.
        label = label_;
        slidingIn = false;
        slidingOut = false;

        second = minute = hour12 = 25;
        xPos = -200;
    }

    /**
     * Start an enter transition
     */
    public final void startTransition() {
        slidingIn = true;
        // Starts to the right and slides left. For example, halfRadius 60 starts xPos at 121.
        xPos = 2 * halfRadius + 1;
        slideSpeed = 4;
    }

    /**
     * Starts sliding the clock out to the left.
     */
    public final void startSlideOut() {
        // The speed is not reset here. After a finished slide-in it is 0, so update moves the
        // clock by 0, 1, 2, and so on, up to 10 pixels per call.
        slidingOut = true;
    }

    /**
     * Update the background positions and frames for the given time.
     * @param hours int hours
     * @param minutes int minutes
     * @param seconds int seconds
     * @return boolean repaint needed.
     */
    public final boolean update(final int hours, final int minutes, final int seconds) {
        // Cases 3 to 5 of advanceFrame draw through this field without fetching it again.
        graphics = buffers[backBuffer].getGraphics();
        boolean repaintNeeded = false;
        if (hours != hourOfDay || minutes != minute || seconds != second) {
            // The empty loop repeats only while advanceFrame returns true, which happens only at
            // phase 7. So it runs one step of a pending pass, or two calls when phase is 7, before
            // the phase restarts.
            while (advanceFrame()) {
            }
            hourOfDay = hours;
            hour12 = hours % 12;
            minute = minutes;
            second = seconds;
            // With phase 0, the following advanceFrame call and the next seven update calls run
            // phases 0..7. The buffers swap on the eighth step.
            computeImageBounds(hour12, minute, second);
            phase = 0;
        }

        if (advanceFrame()) {
            // Makes the just-finished back buffer the front one. For example, front 0 and back 1
            // become back 0 and front 1.
            backBuffer = frontBuffer;
            frontBuffer = (backBuffer + 1) % 2;
            repaintNeeded = true;
        }

        // Slide-out accelerates by 1 per call up to 10 and ends once the right edge is past x 0.
        if (slidingOut) {
            xPos -= slideSpeed;
            if (slideSpeed < 10) {
                slideSpeed++;
            }

            if (xPos + width < 0) {
                slidingOut = false;
            }
        } else if (slidingIn) {
            // Slide-in brakes by 1 per call, never below 1, once the clock centre is within
            // 4*slideSpeed of halfRadius. With width 100, halfRadius 60 and speed 4, braking
            // starts when xPos drops below 26. It stops with speed 0 once within slideSpeed.
            if (xPos + (width / 2) < halfRadius + (slideSpeed << 2)) {
                if (slideSpeed > 1) {
                    slideSpeed--;
                }
            }
            xPos -= slideSpeed;

            if (xPos + (width / 2) < halfRadius + slideSpeed) {
                slideSpeed = 0;
                slidingIn = false;
            }
        }

        // Runs on every call, not only while sliding. The clock centre's distance from halfRadius,
        // squared and divided by 700, lifts the clock above radius. For example, a distance of 70
        // gives 4900/700 = 7, so yPos is radius minus 7, and a distance of 0 gives yPos equal to
        // radius.
        int distanceFromCenter = xPos + width / 2 - halfRadius;
        int yOff = distanceFromCenter * distanceFromCenter / 700;

        yPos = radius - yOff;
        return repaintNeeded;
    }

    /**
     * Check if an effect is still running
     * @return boolean
     */
    public final boolean isAnimating() {
        return slidingIn || slidingOut;
    }

    public final void setLabelText(final String label_) {
        label = label_;
    }

    /**
     * Draw the state of the instance into the graphics context
     * @param g Graphics graphics instance.
     */
    public final void paint(final Graphics g) {
        try {
            DirectGraphics fg = DirectUtils.getDirectGraphics(g);
            fg.drawImage(buffers[frontBuffer], xPos, yPos, Graphics.TOP | Graphics.LEFT, 0);
            // The mirrored strip sits directly below the buffer. It is drawn with alpha
            // processing, so the mask built in the constructor fades it.
            g.drawRGB(stripPixels, 0, buffers[0].getWidth(), xPos, yPos + buffers[0].getHeight(), buffers[0].getWidth(), stripHeight, true);

            // The label is centred on the clock and its top is placed at yPos plus width.
            if (isNight()) {
                fg.setARGBColor(0x80ffffff);
                // The label is drawn three times: shadow at +2,
                // outline at +1, then the text. The colours swap between the two branches.
                g.drawString(label, (xPos + (width / 2)) + 2, (yPos + width) + 2, Graphics.TOP | Graphics.HCENTER);

                g.setColor(0xffffff);
                g.drawString(label, (xPos + (width / 2)) + 1, (yPos + width) + 1, Graphics.TOP | Graphics.HCENTER);

                g.setColor(0x00);
                g.drawString(label, (xPos + (width / 2)), (yPos + width), Graphics.TOP | Graphics.HCENTER);
            } else {
                fg.setARGBColor(0x80000000);
                g.drawString(label, (xPos + (width / 2)) + 2, (yPos + width) + 2, Graphics.TOP | Graphics.HCENTER);

                g.setColor(0x00);
                g.drawString(label, (xPos + (width / 2)) + 1, (yPos + width) + 1, Graphics.TOP | Graphics.HCENTER);

                g.setColor(0xffffff);
                g.drawString(label, (xPos + (width / 2)), (yPos + width), Graphics.TOP | Graphics.HCENTER);
            }
        } catch (Exception e) {
            // Any exception, such as drawString rejecting a label that was never set, is printed
            // here, so paint does not throw.
            e.printStackTrace();
        }
    }

    /**
     * Sets the half radius used to position the clock.
     * @param r int radius
     */
    public static void setRadius(final int r) {
        // Integer halving, so 121 gives 60. radius itself is a public field set separately.
        halfRadius = r / 2;
    }

    /**
     * Performs one step of redrawing the back buffer, based on
     * the current time.
     * @return boolean true when the back buffer is complete
     */
    public final boolean advanceFrame() {
        // Each call does one step and moves to the next phase. Phases 1..6 draw into the back
        // buffer, 7 reports completion, and anything above 7 only counts upward.
        switch (phase) {
            case 0:
                break;
            case 1: // remove old icons from background
                graphics = buffers[backBuffer].getGraphics();
                // TRANS_MIRROR_ROT180 equals a vertical flip. The restored square therefore
                // matches the flipped background copied into the buffer at construction.
                graphics.drawRegion(background, iconOffset, iconOffset, iconSize, iconSize, //
                                Sprite.TRANS_MIRROR_ROT180, iconOffset, iconOffset, Graphics.TOP | Graphics.LEFT);
                break;

            case 2: // if appropriate for time, paint a sunMan or moonMan
                // Fetched again because the buffers may have swapped since update last fetched
                // graphics.
                graphics = buffers[backBuffer].getGraphics();
                if (hourOfDay < 12) {
                    graphics.drawImage(sunImage, centerX, celestialY, //
                                    Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.drawImage(moonImage, centerX, celestialY, //
                                    Graphics.HCENTER | Graphics.VCENTER);
                }
                break;

            case 3: // if appropriate for time, paint an hourMan
                // The phase picks the image and the frame picks transforms[hourFrame], which
                // rotates or mirrors it.
                graphics.drawRegion(hourImages[hourImage], 0, 0, hourImages[secondImage].getWidth(), //
                                hourImages[secondImage].getHeight(), transforms[hourFrame], hourX, hourX, Graphics.TOP | Graphics.LEFT);
                break;

            case 4: // if appropriate for time, paint a minuteMan
                graphics.drawRegion(minuteImages[minuteImage], 0, 0, minuteImages[secondImage].getWidth(), //
                                minuteImages[secondImage].getHeight(), transforms[minuteFrame], minuteX, minuteX, Graphics.TOP | Graphics.LEFT);
                break;

            case 5:
                // if appropriate for time, paint a secondMan
                graphics.drawRegion(secondImages[secondImage], 0, 0, //

                        secondImages[secondImage].getWidth(), secondImages[secondImage].getHeight(), //

                        transforms[secondFrame], secondX, secondX, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                // mirror the bottom strip of the back buffer and apply the alpha mask
                try {
                    int imageWidth = buffers[0].getWidth();
                    // Reads the bottom stripHeight rows of the finished back buffer, before the
                    // swap makes it visible.
                    buffers[backBuffer].getRGB(stripPixels, 0, imageWidth, 0, buffers[0].getHeight() - stripHeight, //

                            imageWidth, stripHeight);

                    // Swaps row y with row stripHeight-1-y to mirror the strip, while each pixel
                    // takes its alpha from the mask at its new position. For an odd stripHeight,
                    // the middle row is not visited and keeps its original alpha.
                    for (int y = 0; y < stripHeight >> 1; y++) {
                        int c = y * imageWidth;
                        int yOff = (stripHeight - y - 1) * imageWidth;
                        int col;

                        // Unrolled by four, so the image width is expected to be a multiple of 4.
                        for (int x = 0; x < imageWidth; x += 4) {
                            col = stripPixels[c];
                            stripPixels[c] = (stripPixels[yOff] & 0xffffff) | bgPixels[yOff];
                            stripPixels[yOff] = (col & 0xffffff) | bgPixels[c];
                            c++;
                            yOff++;
                            col = stripPixels[c];
                            stripPixels[c] = (stripPixels[yOff] & 0xffffff) | bgPixels[yOff];
                            stripPixels[yOff] = (col & 0xffffff) | bgPixels[c];
                            c++;
                            yOff++;
                            col = stripPixels[c];
                            stripPixels[c] = (stripPixels[yOff] & 0xffffff) | bgPixels[yOff];
                            stripPixels[yOff] = (col & 0xffffff) | bgPixels[c];
                            c++;
                            yOff++;
                            col = stripPixels[c];
                            stripPixels[c] = (stripPixels[yOff] & 0xffffff) | bgPixels[yOff];
                            stripPixels[yOff] = (col & 0xffffff) | bgPixels[c];
                            c++;
                            yOff++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 7:
                // Returns before the shared increment, so phase still ends at 8 and update swaps
                // the buffers.
                phase++;
                return true;

            default:
                break;
        }
        phase++;

        return false;
    }

    /**
     * Computes the image positions, images and frames for the given time.
     * @param hour int hour.
     * @param minute int minute.
     * @param second_ int seconds
     */
    private void computeImageBounds(final int hour, final int minute, final int second_) {
        // Each image set is centred by the width of its first image.
        hourX = (background.getWidth() - hourImages[0].getWidth()) / 2;
        minuteX = (background.getWidth() - minuteImages[0].getWidth()) / 2;
        secondX = (background.getWidth() - secondImages[0].getWidth()) / 2;

        // hour*5 + minute/12 places the hour on a 60-step dial, and modulo 15 gives the step
        // within a quarter. For example, 4:30 gives 22 % 15 = 7 with frame 4/3 = 1, while 5:00
        // gives 10, which folds to phase 5 with frame 1+4 = 5.
        int hourPhase = ((hour * 5) + (minute / 12)) % 15;

        hourFrame = hour / 3;
        if (hourPhase > 7) {
            hourFrame += 4;
            hourPhase = 15 - hourPhase;
        }
        // Phases 8..14 fold back to 7..1 using frames 4-7, so transforms needs at least 8 entries.
        // For example, minute 40 gives phase 5 and frame 6.
        minuteFrame = minute / 15;
        int minPhase = minute % 15;
        if (minPhase > 7) {
            minPhase = 15 - minPhase;
            minuteFrame += 4;
        }
        // Same folding as the minutes. For example, second 59 gives frame 3, phase 14, which folds
        // to phase 1 and frame 7.
        secondFrame = second_ / 15;
        int secPhase = second_ % 15;
        if (secPhase > 7) {
            secPhase = 15 - secPhase;
            secondFrame += 4;
        }
        // The stored phases are 0..7, matching the eight-slot image arrays.
        hourImage = hourPhase;
        minuteImage = minPhase;
        secondImage = secPhase;
    }
}
