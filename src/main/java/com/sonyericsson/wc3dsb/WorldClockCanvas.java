/*
 * Drives a standby world clock on a full-screen game canvas that shows up to three cities. Setup
 * runs in this order: initialize loads locale codes, images, wrapped strings and the zone list;
 * showNotify then calls reloadLocale, which reads the saved settings and fills the slot tables
 * through loadSlots. A separate drawing thread in run waits while suspended or while the flip is
 * closed. Each frame it works out every shown city's wall time from UTC plus its offset and DST
 * hour, rotates between cities every 4000 ms, paints either the clock or a menu, and sleeps to
 * hold a 30 ms frame. Commands and keys change the shared view state, city choices and language,
 * which are stored as four ints in the record store "sbwc3d".
 */
package com.sonyericsson.wc3dsb;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Implements both the drawing loop and the command listener, so the fields below are read by the
 * drawing thread and written by key and command callbacks.
 */
public final class WorldClockCanvas extends GameCanvas implements Runnable, CommandListener {

	/**
	 * Set in initialize when the flip property exists and is not "-1"; run then polls that
	 * property every frame.
	 */
	private boolean flipOpen = false;
	/**
	 * First character of the flip property; run blocks while it reads '0'.
	 */
	private char flipState = '1';

	/**
	 * Recomputed each main-view frame: true when the GMT year lies outside 2004..2014, the span
	 * covered by the 11 DST entries, and paintFrame then shows the wrapped message instead of
	 * clocks.
	 */
	private boolean dateOutOfRange = false;

	private static final int slotCount = 3;
	/**
	 * Number of slots that have a city; loadSlots packs them at the front, so citySelect
	 * {54,-1,79} gives activeCount 2 with slots 0 and 1 holding ids 54 and 79.
	 */
	private int activeCount = 0;
	private BackgroundRenderer slots[] = new BackgroundRenderer[slotCount];

	private String slotNames[];
	/**
	 * Milliseconds added to UTC for each packed slot.
	 */
	private long slotTimeOffsets[] = new long[slotCount];
	/**
	 * Only tested for being above zero; the DST shift applied in updateSlotTime is always exactly
	 * one hour.
	 */
	private long slotDstOffset[] = new long[slotCount];
	/**
	 * Eleven yearly entries per slot, indexed by the year minus 2004 (2007 -> 3). Values are in the
	 * same 10-second units as tenSeconds in updateSlotTime.
	 */
	private long slotDstStarts[][] = new long[slotCount][11];
	/**
	 * Parallel to slotDstStarts: the DST end for the same slot and year index.
	 */
	private long slotDstEnds[][] = new long[slotCount][11];
	/**
	 * When set, updateSlotTime reads the previous year's DST entry, except in 2004, which has no
	 * earlier entry.
	 */
	private boolean slotInverted[] = new boolean[slotCount];

	/**
	 * Once a transition finishes, run advances this index, so during the 4000 ms wait it names the
	 * slot that comes in next while previousSlot names the one on screen.
	 */
	private int activeSlotIndex = 0;
	/**
	 * Locale whose first two letters match the device locale; 0 when none matches.
	 */
	private int activeLocaleIndex;
	private String localeProperties[];
	private int localeCount;
	/**
	 * Language picked by the user and persisted; -1 means follow the device. In the language view
	 * it also serves as the highlighted row.
	 */
	private int savelocale = -1;

	/**
	 * True while the day/night overlay is fading in; paintFrame clears it once fade reaches 240.
	 */
	private boolean animating = false;
	private int previousSlot = -1;
	/**
	 * Milliseconds the last frame took, added to timeOnSlot while a slot is steady.
	 */
	private long timeDelta = 0;

	private WorldClock3DStandby midlet;
	private Thread thread;

	private Graphics g;
	private Display display;

	/**
	 * Alpha of the day/night overlay, moved in steps of 16 between 0 and 240.
	 */
	private int fade = 0;
	/**
	 * True while showNotify reloads settings; run skips the time update and paintFrame skips the
	 * clocks until it clears.
	 */
	private boolean notReady = true;
	private Date date = new Date();
	/**
	 * Scratch outputs of updateSlotTime, read right after each call by the slot's update.
	 */
	private int hours, minutes, seconds;
	private Calendar gmtCalendar;
	/**
	 * UTC milliseconds captured once per frame, so every slot's DST check uses the same instant.
	 */
	private long utcMS;

	private boolean suspended = true;
	private boolean stopRequested = false;
	/**
	 * Set by key code -9999; the main view then offers Back instead of Exit.
	 */
	private boolean keyTap = false;
	/**
	 * True when the backlight cannot be flashed; the canvas is then held on the main view and
	 * settings are not saved.
	 */
	private boolean noBacklightFlash = true;

	/**
	 * Target frame length in milliseconds.
	 */
	private int frameTime = 30;
	private long realCurrentTime = -1;
	private long realLastTime = -1;

	private Image bgImage;
	private Image bgNightImage;
	private Image optionsBackground;

	private Image menuLeftImage;
	private Image menuRightImage;

	private Image menuLeftArrowImage;
	private Image menuRightArrowImage;

	private Image menuMiddleImage;

	private int menuIndex = 0;
	/**
	 * String ids of the menu rows in display order; commandAction maps 99 to the city view, 57 to
	 * the language view and 42 to exit.
	 */
	private static final int itemIds[] = {
			99, 57, 42
	};
	/**
	 * Milliseconds the current slot has been steady; at 4000 the next slot's transition begins.
	 */
	private int timeOnSlot = 4000;

	private int viewState = 0;

	static final private int mainView = 0;
	static final private int menuView = 1;
	static final private int citySelectView = 2;
	static final private int languageSelectView = 4;

	/**
	 * True from the start of a slot switch until both slots stop animating; timeOnSlot does not
	 * advance during that time.
	 */
	private boolean immediateTransition = true;

	private int strWidth;
	/**
	 * Indexed by letterIndex when number keys jump through city names.
	 */
	private char letters[] = {
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
			'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
	};

	private Font plainFont;
	private Font boldFont;
	private String wrappedText[][];
	private String wrappedLocale[];

	private Command menuCommand;
	private Command exitCommand;
	private Command selectCommand;
	private Command backCommand;

	private int height = 0;
	private int width = 0;
	private int lineHeight;

	/**
	 * Four x values followed by four y values of the full-screen fade rectangle.
	 */
	private int poly[] = new int[8];

	/**
	 * Ends of the underline drawn under menu titles: a quarter and three quarters of the screen
	 * width.
	 */
	private static int startX, endX;
	/**
	 * Record id per slot, -1 for an empty slot; these three defaults are also restored when
	 * nothing has been saved.
	 */
	private int citySelect[] = {
			54, 44, 79
	};

	/**
	 * Row highlighted in the city view, 0..slotCount-1.
	 */
	private int selectedSlot;
	private TimeZoneData tzd = new TimeZoneData();
	private int listSize;
	/**
	 * Language currently applied; it differs from savelocale only while the user is browsing the
	 * language list.
	 */
	private int localeIndex = -1;
	private int letterIndex = -1;
	/**
	 * Starts true so the first reloadLocale applies a language; set again after a language is
	 * selected.
	 */
	private boolean languageChanged = true;

	private static ZoneTable timeZoneList;
	/**
	 * Alias of timeZoneList.list taken in initialize; loadSlots reads through it.
	 */
	private Vector list;

	/**
	 * Counts in-range frames so that garbage collection runs every 150 of them.
	 */
	private int frames = 0;

	/**
	 * Passing false keeps key events flowing to keyPressed; lineHeight spaces every menu row.
	 */
	public WorldClockCanvas(WorldClock3DStandby midlet) {
		super(false);

		lineHeight = Font.getDefaultFont().getHeight();

		this.midlet = midlet;
	}

	/**
	 * Must run before the thread starts and before the first showNotify, because those depend on
	 * the fonts, images, commands and zone list created here.
	 */
	public final void initialize(Display display) {
		// Any value other than "-1" means the device reports a flip state that run must watch.
		if (
				System.getProperty("com.sonyericsson.flipopen") != null
						&&
				System.getProperty("com.sonyericsson.flipopen").compareTo("-1") != 0
			) {
			flipOpen = true;
		}

		this.display = display;

		g = getGraphics();

		width = getWidth();
		height = getHeight();

		startX = width / 4;
		endX = 3 * width / 4;

		try {

			// If numLocales is missing or unparsable, the catch leaves localeCount at 0 and the
			// locale arrays below empty.
			localeCount = Integer.parseInt(midlet.getAppProperty("numLocales"));

			localeProperties = new String[localeCount];

			for (int i = 1; i <= localeCount; i++) {
				localeProperties[i - 1] = midlet.getAppProperty("locale" + i);
			}

			tzd.loadStrings(localeProperties);

		} catch (Exception e) {
			System.out.println("Error getting jad properties");
		}

		timeZoneList = new ZoneTable(tzd);
		slotNames = new String[slotCount];

		strWidth = getWidth();

		BackgroundRenderer.setRadius(strWidth);

		try {
			bgImage = Image.createImage("/bg.png");
			bgNightImage = Image.createImage("/bg2.png");
			optionsBackground = Image.createImage("/optbg.png");

			menuLeftImage = Image.createImage("/menubgleft.png");
			menuRightImage = Image.createImage("/menubgright.png");

			menuLeftArrowImage = Image.createImage("/menubgleftarrow.png");
			menuRightArrowImage = Image.createImage("/menubgrightarrow.png");

			menuMiddleImage = Image.createImage("/menubgmiddle.png");

			// Set up the fade polygon

			poly[0] = poly[3] = poly[4] = poly[5] = 0;
			// With w and h as the night image size, xs poly[0..3] = 0,w,w,0 and ys poly[4..7] =
			// 0,0,h,h trace the corners clockwise from the top left.
			poly[1] = poly[2] = bgNightImage.getWidth();
			poly[6] = poly[7] = bgNightImage.getHeight();

			// Clock face and hand images

			BackgroundRenderer.background = Image.createImage("/0/clock.png");

			// Eight frame images per hand, one per entry of the transforms table set below.
			for (int i = 0; i < 8; i++) {
				BackgroundRenderer.secondImages[i] = Image.createImage("/0/Second" + i + ".png");
				BackgroundRenderer.hourImages[i] = Image.createImage("/0/Hour" + i + ".png");
				BackgroundRenderer.minuteImages[i] = Image.createImage("/0/Minute" + i + ".png");
			}
		} catch (Exception e) {
			System.out.println("Error loading image resources.");
		}

		for (int i = 0; i < slotCount; i++) {
			slots[i] = new BackgroundRenderer();
			slots[i].reset();
		}

		// A GMT calendar reports unshifted fields, so after adding a slot's offset to the time its
		// fields read as that city's wall clock.
		gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		// Sprite transforms of the hand image frames used by BackgroundRenderer.

		BackgroundRenderer.transforms = new int[8];
		BackgroundRenderer.transforms[0] = Sprite.TRANS_NONE;
		BackgroundRenderer.transforms[1] = Sprite.TRANS_ROT90;
		BackgroundRenderer.transforms[2] = Sprite.TRANS_ROT180;
		BackgroundRenderer.transforms[3] = Sprite.TRANS_ROT270;
		BackgroundRenderer.transforms[4] = Sprite.TRANS_MIRROR_ROT90;
		BackgroundRenderer.transforms[5] = Sprite.TRANS_MIRROR_ROT180;
		BackgroundRenderer.transforms[6] = Sprite.TRANS_MIRROR_ROT270;
		BackgroundRenderer.transforms[7] = Sprite.TRANS_MIRROR;

		// Set from the night background height, after setRadius was called with the screen width
		// above.
		BackgroundRenderer.radius = bgNightImage.getHeight() / 8;

		boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		wrappedText = new String[localeCount][];
		wrappedLocale = new String[localeCount];

		String stringsText = readResource("/strings.txt");

		// Each locale has two lines: the message text and the locale name.
		// Lines end with either "\r\n" or "\n".

		String nlPattern = "\r\n";
		// Length of the line terminator in use, so each cut skips the whole terminator.
		int plen = 2;

		if (stringsText.indexOf(nlPattern) == -1) {
			nlPattern = "\n";
			plen = 1;
		}

		// Each pass consumes two lines: for "T\r\nN\r\n..." it wraps T for message i, stores N as
		// locale name i, and leaves the text after the second terminator.
		for (int i = 0; i < localeCount; i++) {
			// Break the localized text into reasonable chunks
			wrappedText[i] = wrapText(stringsText.substring(0, stringsText.indexOf(nlPattern)), strWidth - 10, boldFont);

			// Strip out the next line
			stringsText = stringsText.substring(stringsText.indexOf(nlPattern) + plen);

			// Take the locale name line
			wrappedLocale[i] = stringsText.substring(0, stringsText.indexOf(nlPattern));

			// Advance position
			stringsText = stringsText.substring(stringsText.indexOf(nlPattern) + plen);
		}

		// Built here so updateCommands has objects to remove; reloadLocale replaces them once the
		// language is known.
		menuCommand = new Command(tzd.getString(100), Command.ITEM, 1);
		exitCommand = new Command(tzd.getString(42), Command.EXIT, 2);
		selectCommand = new Command(tzd.getString(111), Command.OK, 1);
		backCommand = new Command(tzd.getString(17), Command.BACK, 1);

		System.gc();
		// The drawing thread may now run, but notReady keeps it from drawing clocks until
		// showNotify has loaded settings.
		suspended = false;
		notReady = true;
		list = timeZoneList.list;

		if (list != null) {
			listSize = list.size();
		}

		// Slot 0 starts its entry transition so the first clock appears without waiting.
		slots[0].startTransition();
	}

	/**
	 * Removes all four commands before adding this view's set, so no command is shown twice and
	 * none from another view lingers.
	 */
	private void updateCommands() {

		removeCommand(menuCommand);
		removeCommand(selectCommand);
		removeCommand(exitCommand);
		removeCommand(backCommand);

		switch (viewState) {

			case mainView:
				addCommand(menuCommand);

				if (keyTap) {
					addCommand(backCommand);
				} else {
					addCommand(exitCommand);
				}
				break;

			case menuView:
			case citySelectView:
				addCommand(selectCommand);
				addCommand(backCommand);
				break;

			case languageSelectView:
				addCommand(selectCommand);
				addCommand(backCommand);
				break;
		}

	}

	/**
	 * Applies saved settings and language: loads the record, finds the device locale, applies the
	 * language if flagged, rebuilds the commands with translated labels, picks the sun and moon
	 * images, repacks the slots, then clamps the slot indices to the new activeCount.
	 */
	private void reloadLocale() {
		// True only when the record store did not exist.
		boolean fresh = loadSettings();

		String thislocale = System.getProperty("microedition.locale"); // like "en-US" or such
		activeLocaleIndex = 0;

		for (int i = 0; i < localeCount; i++) {

			// Compares only the first two letters, so a device locale "en-US" matches the first
			// property that begins with "en".
			if (thislocale.startsWith(localeProperties[i].substring(0, 2))) {
				activeLocaleIndex = i;

				break;
			}
		}

		// Applies savelocale, or the device locale when it is -1, and clears activeCount until
		// loadSlots recounts below.
		if (languageChanged) {
			if (savelocale == -1) {
				localeIndex = activeLocaleIndex;
			} else {
				localeIndex = savelocale;
			}

			this.activeCount = 0;

			tzd.setLanguage(localeIndex);
			languageChanged = false;
		}

		// Update commands

		if (exitCommand != null) {
			// Each old command is removed before its reference is replaced, because removeCommand
			// needs the same object that was added.
			removeCommand(exitCommand);
			exitCommand = null;
		}

		exitCommand = new Command(tzd.getString(42), Command.EXIT, 2);

		if (menuCommand != null) {
			removeCommand(menuCommand);
			menuCommand = null;
		}

		menuCommand = new Command(tzd.getString(100), Command.ITEM, 1);

		if (selectCommand != null) {
			removeCommand(selectCommand);
			selectCommand = null;
		}

		selectCommand = new Command(tzd.getString(111), Command.OK, 1);

		if (backCommand != null) {
			removeCommand(backCommand);
			backCommand = null;
		}

		backCommand = new Command(tzd.getString(17), Command.BACK, 1);

		updateCommands();

		try {

			// Locale codes ending in HK or TW get the alternate sun and moon images.
			if (localeProperties[localeIndex].endsWith("HK") || localeProperties[localeIndex].endsWith("TW")) {
				BackgroundRenderer.sunImage = Image.createImage("/am1.png");
				BackgroundRenderer.moonImage = Image.createImage("/pm1.png");
			} else {
				BackgroundRenderer.sunImage = Image.createImage("/am0.png");
				BackgroundRenderer.moonImage = Image.createImage("/pm0.png");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		loadSlots();

		// A first run with no saved record starts the active slot's transition if it is not
		// already moving.
		if (
				fresh
						&&
						activeCount != 0
						&&
						!slots[activeSlotIndex].isAnimating()
				) {
			// No saved settings yet: start the active slot's transition.

			slots[activeSlotIndex].startTransition();
		}

		for (int i = 0; i < activeCount; i++) {

			slots[i].setLabelText(slotNames[i]);
		}

		// Slots beyond the packed ones are reset so nothing left over from an earlier city choice
		// is drawn.
		for (int i = activeCount; i < slotCount; i++) {
			slots[i].reset();
		}

		// fix up slot numbering if necessary...

		if (activeCount > 0 && previousSlot >= activeCount) {
			previousSlot %= activeCount;
		}

		if (activeCount > 0 && activeSlotIndex >= activeCount) {
			activeSlotIndex %= activeCount;

			if (!slots[activeSlotIndex].isAnimating()) {
				slots[activeSlotIndex].startTransition();
			}

			immediateTransition = true;
		}

		if (activeCount == 1) {
			// With a single city there is nothing to slide out.
			previousSlot = -1;
		}

	}

	/**
	 * Greedy word wrap: splits on single spaces, fills each line while the font width stays within
	 * width, and cuts a word that alone is too wide. Each returned line is trimmed.
	 */
	private static String[] wrapText(String text, int width, Font currentFont) {
		Vector textStrings = new Vector();
		Vector lines = new Vector();

		String separator = " ";
		String current = "";

		// 1 while the current line holds no word since the last break; a word that still does not
		// fit in that state is cut instead of starting a new line.
		int linebreak = 1;

		int extract = 0;
		boolean contd = true;
		int start = 0;

		int length = text.length();

		// First, break the text up by spaces, and store each word individually in a
		// vector.

		while (contd) {
			// Splitting on one space means two spaces in a row yield an empty word.
			extract = text.indexOf(separator, start);

			if (extract != -1) {
				textStrings.addElement(text.substring(start, extract));
				start = extract + 1;
			} else {
				textStrings.addElement(text.substring(start, length));
				contd = false;
			}
		}

		// Next, check the width of said words, and add words to a new vector
		// according to the width of 'current'.

		for (int i = 0; i < textStrings.size(); i++) {
			if (currentFont.stringWidth(current + (String) textStrings.elementAt(i)) <= width) {
				current += (String) textStrings.elementAt(i) + " ";
				linebreak = 0;
			} else {
				// A word too wide for an empty line is cut from the end until it fits; the cut
				// tail is retried on a fresh line.
				if (linebreak != 0) {
					String thisString = (String) textStrings.elementAt(i);
					int chopPiece = 1;

					// chopPiece ends as one more than the characters removed: if only the first 5
					// of "ABCDEFG" fit, 2 are removed and chopPiece is 3.
					while (currentFont.stringWidth(thisString) > width) {
						thisString = thisString.substring(0, thisString.length() - 1);
						chopPiece++;
					}

					lines.addElement(thisString);

					thisString = (String) textStrings.elementAt(i);
					// Keeps the last chopPiece-1 characters ("FG" in that example) in place of the
					// word, and i-- wraps them onto a fresh line.
					textStrings.setElementAt(thisString.substring(thisString.length() - (chopPiece - 1), thisString.length()), i);
					i--;
				} else {
					lines.addElement(current);
					current = "";
					// The line is emitted and i-- retries the same word on an empty line.
					i--;
				}

				linebreak = 1;
			}

			// After the last word, the partly filled line is emitted; a retry via i-- leaves i
			// below the last index, so the append waits for the final pass.
			if (i == textStrings.size() - 1) {
				lines.addElement(current);
			}
		}

		// Return the trimmed lines
		String result[] = new String[lines.size()];

		for (int i = 0; i < lines.size(); i++) {
			// Trimming removes the space appended after every word.
			result[i] = ((String) lines.elementAt(i)).trim();
		}

		return result;
	}

	/**
	 * Draws the day or night background, the day/night fade overlay, and then either the
	 * out-of-range message or both slot clocks.
	 */
	private void paintFrame(Graphics g) {

		g.setFont(boldFont);
		// The background follows the slot on screen (previousSlot) until its fade finishes, then
		// follows activeSlotIndex; with no previous slot it always follows the active one.
		int transientSlot = previousSlot;

		if (!animating && immediateTransition || previousSlot < 0) {
			transientSlot = activeSlotIndex;
		}

		if (slots[transientSlot].isNight()) {
			g.drawImage(bgNightImage, 0, 0, 0);
		} else {
			g.drawImage(bgImage, 0, 0, 0);
		}

		// Blend between the day and night backgrounds while switching slots.

		if (immediateTransition && previousSlot >= 0) {
			if (slots[activeSlotIndex].isNight() && !slots[previousSlot].isNight()) {
				DirectGraphics dg = DirectUtils.getDirectGraphics(g);

				// Colour is ARGB with fade in the alpha byte: fade 240 gives 0xF0FFFFFF, a nearly
				// opaque white over the whole rectangle.
				dg.fillPolygon(poly, 0, poly, 4, 4, (fade << 24) | 0xffffff);

				if (animating) {
					// While rising, fade goes 0,16,...,240 and animating clears at 240; the
					// background then switches and fade drops back by 16 per frame.
					if (fade < 240) {
						fade += 16;
					} else {
						animating = false;
					}
				} else {
					if (fade > 0) {
						fade -= 16;
					}
				}
			} else if (!slots[activeSlotIndex].isNight() && slots[previousSlot].isNight()) {
				DirectGraphics dg = DirectUtils.getDirectGraphics(g);

				// Same fade as above, but the overlay is black when moving from a night slot to a
				// day slot.
				dg.fillPolygon(poly, 0, poly, 4, 4, (fade << 24));

				if (animating) {
					if (fade < 240) {
						fade += 16;
					} else {
						animating = false;
					}
				} else {
					if (fade > 0) {
						fade -= 16;
					}
				}
			}
		}

		if (!notReady) {
			if (dateOutOfRange) {

				g.setFont(boldFont);

				int currentX = getWidth() / 2;
				int rollY = boldFont.getHeight();
				int lines = wrappedText[localeIndex].length;
				// Centres the message block: height 320 with 3 lines of 20 pixels gives currentY
				// (320-60)/2 = 130.
				int currentY = (getHeight() - (lines * rollY)) / 2;

				// A black copy offset 2 pixels down and right is drawn first as a shadow under the
				// white text.
				g.setColor(0x00000000);

				for (int i = 0; i < lines; i++) {
					g.drawString(wrappedText[localeIndex][i], currentX + 2, currentY + (i * rollY) + 2, Graphics.TOP | Graphics.HCENTER);
				}

				g.setColor(0x00FFFFFF);

				for (int i = 0; i < lines; i++) {
					g.drawString(wrappedText[localeIndex][i], currentX, currentY + (i * rollY), Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				if (activeCount > 0) {

					if (activeSlotIndex >= 0) {
						// Both slots are painted each frame so the outgoing and incoming clocks
						// can overlap during a switch.
						slots[activeSlotIndex].paint(g);
					}

					if (previousSlot >= 0) {
						slots[previousSlot].paint(g);
					}
				}
			}
		}
	}

	/**
	 * Writes the wall time of one packed slot into hours, minutes and seconds, adding one DST hour
	 * when that slot's table says so. Always returns true.
	 */
	private boolean updateSlotTime(int slot) {

		/* For timezone slots, the time of day calculations are offset 
			* from GMT by the slot's timezone offset.
			*/

		date.setTime(System.currentTimeMillis() + slotTimeOffsets[slot]);

		// Tenths of a minute since the epoch in the slot's local time; an offset of 3600000 ms
		// adds 360 units, matching the units of the DST table.
		long tenSeconds = (utcMS + slotTimeOffsets[slot]) / 10000;

		gmtCalendar.setTime(date);

		// Index into the 11-entry DST tables: 2007 gives 3.
		int year = gmtCalendar.get(Calendar.YEAR) - 2004;

		seconds = gmtCalendar.get(Calendar.SECOND);
		minutes = gmtCalendar.get(Calendar.MINUTE);
		hours = gmtCalendar.get(Calendar.HOUR_OF_DAY);

		if (slotInverted[slot]) {
			if (year > 0) {
				year--;
			}
		}

		if (slotDstOffset[slot] > 0) {
			// A start of 0 with a positive DST offset means DST all year; the hour wraps, so 23
			// becomes 0.
			if (slotDstStarts[slot][year] == 0) {
				// always dst
				hours++;
				hours %= 24;
			} else {
				// A positive start applies DST only strictly between start and end; a negative
				// start never applies it.
				if (slotDstStarts[slot][year] > 0) {
					if ((slotDstStarts[slot][year] < tenSeconds) && (slotDstEnds[slot][year] > tenSeconds)) {
						// It is dst-time
						hours++;
						hours %= 24;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Drawing thread loop: checks for stop, waits while suspended or the flip is closed, updates
	 * slot times and rotation, paints the current view, then paces the frame.
	 */
	public final void run() {

		// Check whether the backlight can be flashed
		noBacklightFlash = !display.flashBacklight(0);

		while (true) {
			if (stopRequested) {
				if (!noBacklightFlash) {
					saveSettings();
				}

				// Clearing thread lets a later start() create a new thread.
				thread = null;
				return;
			}

			synchronized (this) {
				// pause sets suspended and resume notifies under this same lock; the 500 ms
				// timeout also rechecks the flag without a notify.
				while (suspended) {
					try {
						wait(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (flipOpen) {
					flipState = System.getProperty("com.sonyericsson.flipopen").charAt(0);

					// A flip reported as '0' holds the loop here, polling twice a second.
					while (flipState == '0') {
						try {
							wait(500);
						} catch (Exception e) {
							e.printStackTrace();
						}

						flipState = System.getProperty("com.sonyericsson.flipopen").charAt(0);
					}
				}
			}

			if (noBacklightFlash) {
				viewState = mainView;
			}

			// realCurrentTime is set to -1 in showNotify, so the first pass always draws; a pass
			// where the stamps are out of order only realigns them in the else branch.
			if (realLastTime >= realCurrentTime) {
				if (!notReady && viewState == mainView) {
					try {
						Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
						int year = cal.get(Calendar.YEAR);

						// Dates outside 2004..2014 have no DST entries, so clocks are replaced by
						// the message.
						if (year >= 2004 && year <= 2014) {
							dateOutOfRange = false;
						} else {
							dateOutOfRange = true;
						}

						if (!dateOutOfRange) {
							utcMS = cal.getTime().getTime();
							frames++;

							if (activeCount > 0) {

								if (immediateTransition) {
									// When both slots stop moving, the switch is done: the shown
									// slot becomes previousSlot and activeSlotIndex moves on to
									// the next city, whose label is set ahead of time.
									if (!slots[activeSlotIndex].isAnimating() && (previousSlot < 0 || !slots[previousSlot].isAnimating())) {
										immediateTransition = false;

										if (activeCount > 1) {
											timeOnSlot = 0;

											previousSlot = activeSlotIndex;
											activeSlotIndex = (activeSlotIndex + 1) % activeCount;
											slots[activeSlotIndex].setLabel(slotNames[activeSlotIndex]);
										}
									}
								}

								if (!immediateTransition) {
									timeOnSlot += timeDelta;
								}

								// After 4000 ms steady, the shown slot slides out and the next one
								// starts its transition; a fade is armed only when their day/night
								// states differ. With one city, nothing happens here.
								if (timeOnSlot >= 4000) {
									if (activeCount > 1) {
										immediateTransition = true;

										if (previousSlot >= 0) {
											slots[previousSlot].startSlideOut();

											// Mark for fading
											if (slots[previousSlot].isNight() != slots[activeSlotIndex].isNight()) {
												animating = true;
											}
										}

										slots[activeSlotIndex].startTransition();
										fade = 0;

										timeOnSlot = 0;
									}
								}

								if (activeSlotIndex >= 0) {
									// hours, minutes and seconds are shared scratch fields, so
									// each update must follow its own updateSlotTime call
									// directly.
									updateSlotTime(activeSlotIndex);

									slots[activeSlotIndex].update(hours, minutes, seconds);
								}

								if (previousSlot >= 0) {
									updateSlotTime(previousSlot);

									slots[previousSlot].update(hours, minutes, seconds);
								}

								// Collect garbage every 150 frames

								if (frames == 150) {
									frames = 0;
									System.gc();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				Graphics g = this.g;

				// Without backlight control only the clock is painted, whatever viewState holds.
				if (!noBacklightFlash) {
					switch (viewState) {
						case mainView:
							paintFrame(g);
							break;

						case menuView: { // Menu
							g.drawImage(optionsBackground, 0, 0, 0);

							// Title sits one line plus an eighth of the height down; the underline
							// is 5 pixels below the title's line.
							int ht = height / 8;
							g.setFont(boldFont);
							g.setColor(0x00FFFFFF);
							g.drawString(tzd.getString(100), width / 2, lineHeight + ht, Graphics.TOP | Graphics.HCENTER);

							g.drawLine(startX, 2 * lineHeight + ht + 5, endX, 2 * lineHeight + ht + 5);

							int itemHeight = 4 * lineHeight;
							// Y of the highlighted row: with lineHeight 20 and menuIndex 1, 20 +
							// 80 = 100, and the bar is centred at 100 plus half the bar image
							// height.
							int correction = menuIndex * lineHeight + itemHeight;
							int substrWidth = 0;

							// check the bounds first

							for (int i = 0; i < itemIds.length; i++) {
								// The highlight bar is as wide as the widest menu label, so it
								// fits every row it moves to.
								int itemWidth = boldFont.stringWidth(tzd.getString(itemIds[i]));

								if (itemWidth > substrWidth) {
									substrWidth = itemWidth;
								}
							}

							g.drawImage(menuLeftImage, (width - substrWidth) / 2, correction + menuMiddleImage.getHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
							g.drawImage(menuRightImage, (width - substrWidth) / 2 + substrWidth, correction + menuMiddleImage.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
							g.drawRegion(menuMiddleImage, 0, 0, substrWidth, menuMiddleImage.getHeight(), 0, (width - substrWidth) / 2, correction + menuMiddleImage.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);

							for (int i = 0; i < itemIds.length; i++) {
								if (i == menuIndex) {
									g.setFont(boldFont);
									g.setColor(0x00FFFFFF);
								} else {
									g.setFont(plainFont);
									g.setColor(0x00FFFFFF);
								}

								g.drawString(tzd.getString(itemIds[i]), width / 2, i * lineHeight + itemHeight, Graphics.TOP | Graphics.HCENTER);
							}
							break;

						} // Menu

						case citySelectView: { // City selection
							g.drawImage(optionsBackground, 0, 0, 0);

							int ht = height / 8;

							g.setFont(boldFont);
							g.setColor(0x00FFFFFF);
							g.drawString(tzd.getString(99), width / 2, lineHeight + ht, Graphics.TOP | Graphics.HCENTER);

							g.drawLine(startX, 2 * lineHeight + ht + 5, endX, 2 * lineHeight + ht + 5);

							int itemHeight = 3 * lineHeight;
							g.setColor(0xFFFFFF);

							// City rows start one line below the three-line offset, so row i is at
							// (i+1)*lineHeight + itemHeight.
							int correction = (selectedSlot + 1) * lineHeight + itemHeight;
							int targetWidth = width * 3 / 5;

							g.drawImage(menuLeftArrowImage, (width - targetWidth) / 2, correction + menuMiddleImage.getHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
							g.drawImage(menuRightArrowImage, (width - targetWidth) / 2 + targetWidth, correction + menuMiddleImage.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);

							// Middle bar is centred between the arrows
							g.drawRegion(menuMiddleImage, 0, 0, targetWidth, menuMiddleImage.getHeight(), 0, (width - targetWidth) / 2, correction + menuMiddleImage.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);

							for (int i = 0; i < slotCount; i++) {
								// An empty slot (-1) shows a dashed row; otherwise recordTable
								// maps the id to its name string.
								if (citySelect[i] < 0) {
									if (i == selectedSlot) {
										g.setColor(0x00FFFFFF);
										g.setFont(boldFont);
									} else {
										g.setFont(plainFont);
										g.setColor(0x00FFFFFF);
									}

									g.drawString("------------", width / 2, (i + 1) * lineHeight + itemHeight, Graphics.TOP | Graphics.HCENTER);
								} else {
									String str = tzd.getString(TimeZoneData.recordTable[citySelect[i]][0]);

									if (i == selectedSlot) {
										g.setColor(0x00FFFFFF);
										g.setFont(boldFont);
									} else {
										g.setFont(plainFont);
										g.setColor(0x00FFFFFF);
									}

									g.drawString(str, width / 2, (i + 1) * lineHeight + itemHeight, Graphics.TOP | Graphics.HCENTER);
								}
							}
							break;

						} // City selection

						case languageSelectView: { // Language selection
							g.drawImage(optionsBackground, 0, 0, 0);

							int ht = height / 8;
							g.setFont(boldFont);
							g.setColor(0x00FFFFFF);
							g.drawString(tzd.getString(57), width / 2, lineHeight + ht, Graphics.TOP | Graphics.HCENTER);

							g.drawLine(startX, 2 * lineHeight + ht + 5, endX, 2 * lineHeight + ht + 5);

							int itemHeight = 3 * lineHeight;

							int correction;

							// Highlights the saved language row, or the device language while none
							// is saved.
							if (savelocale < 0) correction = (activeLocaleIndex + 1) * lineHeight + itemHeight;
							else correction = (savelocale + 1) * lineHeight + itemHeight;

							int targetWidth = width / 2;

							g.drawImage(menuLeftImage, (width - targetWidth) / 2, correction, Graphics.TOP | Graphics.RIGHT);
							g.drawImage(menuRightImage, (width - targetWidth) / 2 + targetWidth, correction, Graphics.TOP | Graphics.LEFT);
							g.drawRegion(menuMiddleImage, 0, 0, targetWidth, menuMiddleImage.getHeight(), 0, (width - targetWidth) / 2, correction, Graphics.TOP | Graphics.LEFT);

							for (int i = 0; i < localeCount; i++) {
								if ((i == savelocale) ||
										((savelocale < 0) && (i == activeLocaleIndex))) {
									g.setFont(boldFont);
									g.setColor(0x00FFFFFF);
								} else {
									g.setFont(plainFont);
									g.setColor(0x00FFFFFF);
								}

								g.drawString(wrappedLocale[i], width / 2, (i + 1) * lineHeight + itemHeight, Graphics.TOP | Graphics.HCENTER);
							}
							break;

						} // Language selection
					}
				} else {
					paintFrame(g);
				}

				flushGraphics();

				realCurrentTime = System.currentTimeMillis();
				// Frame time includes the previous sleep, because realLastTime is stamped just
				// before sleeping.
				timeDelta = realCurrentTime - realLastTime;

				if (!notReady) {
					// A frame finishing more than 20 ms early, for example timeDelta 5 against
					// frameTime 30, gets one extra animation step.
					if (frameTime > (timeDelta + 20)) {
						// The frame finished early: advance the slots one extra step.

						slots[activeSlotIndex].advanceFrame();

						if (previousSlot >= 0) {
							slots[previousSlot].advanceFrame();
						}

						realCurrentTime = System.currentTimeMillis();
						timeDelta = realCurrentTime - realLastTime;
					}
				}

				// Sleeps away the rest of the 30 ms: timeDelta 12 sleeps 18 ms; a frame at or over
				// 30 ms, or a zero delta, skips the sleep.
				long sleepTime = frameTime - timeDelta;
				realLastTime = System.currentTimeMillis();

				if (sleepTime > 0) {
					if (timeDelta > 0) {
						try {
							Thread.sleep(sleepTime);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				realCurrentTime = realLastTime;
			}
		}
	}

	/**
	 * Reads a bundled resource in one read sized by available() and decodes it as UTF-8; any
	 * failure returns an empty String.
	 */
	private String readResource(String filename) {

		byte buffer[] = null;
		InputStream is = null;

		try {
			is = midlet.getClass().getResourceAsStream(filename);
			buffer = new byte[is.available()];
			is.read(buffer);
		} catch (Exception e) {
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				// ignored
			}
		}

		String result = "";
		try {
			result = new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The first call creates and starts the drawing thread; later calls only wake it if it is
	 * paused.
	 */
	public final void start() {
		if (thread == null) {
			thread = new Thread(this);

			thread.setPriority(Thread.NORM_PRIORITY);
			thread.start();

		} else {
			if (suspended) {
				resume();
			}
		}
	}

	/**
	 * notReady is held true while settings reload so the drawing thread draws no clocks from
	 * half-loaded slots; resetting the time stamps makes the next pass draw at once.
	 */
	protected final void showNotify() {
		try {
			suspended = false;
			notReady = true;

			realLastTime = System.currentTimeMillis();
			realCurrentTime = -1;

			reloadLocale();
			updateCommands();

			setCommandListener(this);

			notReady = false;
			midlet.resume();

			viewState = mainView;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hiding is passed to the MIDlet's pauseApp.
	 */
	protected final void hideNotify() {
		midlet.pauseApp();
	}

	/**
	 * Synchronized so the drawing thread sees the flag inside its wait loop.
	 */
	public final synchronized void pause() {
		suspended = true;
	}

	private synchronized void resume() {
		suspended = false;
		// Wakes the drawing thread from wait(500) at once.
		notify();
	}

	public final void stop() {
		stopRequested = true;
		// A paused drawing thread is woken, so that it sees the request and ends.
		resume();
	}

	/**
	 * Writes record 1 as four ints: savelocale, then the three city ids, 16 bytes in all. An
	 * existing record is overwritten; otherwise one is added.
	 */
	private void saveSettings() {
		if (noBacklightFlash) return;

		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			RecordStore rs = RecordStore.openRecordStore("sbwc3d", true, RecordStore.AUTHMODE_ANY, false);

			if (rs.getNumRecords() > 0) {
				dos.writeInt(savelocale);

				for (int i = 0; i < slotCount; i++) {
					dos.writeInt(citySelect[i]);
				}

				dos.flush();

				byte[] recData = baos.toByteArray();
				baos.reset();
				rs.setRecord(1, recData, 0, recData.length);
			} else {
				dos.writeInt(savelocale);

				for (int i = 0; i < slotCount; i++) {
					dos.writeInt(citySelect[i]);
				}

				dos.flush();

				byte[] recData = baos.toByteArray();
				rs.addRecord(recData, 0, recData.length);

				baos.reset();
			}

			baos.close();
			dos.close();
			baos = null;
			dos = null;

			rs.closeRecordStore();
			rs = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads savelocale and the three city ids from record 1. Returns true only when the store does
	 * not exist, after restoring the defaults; any other failure prints, returns false and keeps
	 * whatever was read before it.
	 */
	private boolean loadSettings() {
		RecordStore rs;

		try {

			rs = RecordStore.openRecordStore("sbwc3d", false);
			byte[] recData = rs.getRecord(1);

			ByteArrayInputStream bais = new ByteArrayInputStream(recData);
			DataInputStream dis = new DataInputStream(bais);

			savelocale = dis.readInt();

			citySelect[0] = dis.readInt();
			citySelect[1] = dis.readInt();
			citySelect[2] = dis.readInt();

			dis.reset();
			bais.close();
			dis.close();

			bais = null;
			dis = null;

			rs.closeRecordStore();
			rs = null;

		} catch (RecordStoreNotFoundException e) {
			// Nothing saved yet: the defaults stand, so Back drops unsaved choices here too.
			savelocale = -1;
			citySelect = new int[] { 54, 44, 79 };
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Dispatches commands by view. Exit saves and falls through to midlet.exit at the end, as does
	 * the menu row 42; every other path returns first.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {

			saveSettings();

		} else if (c == backCommand) {
			switch (viewState) {
				case mainView:
					saveSettings();
					// From the main view, Back saves and hands the display back with
					// setCurrent(null).
					display.setCurrent(null);
					display.setCurrent(null);

					break;
				case menuView:
					viewState = mainView;
					updateCommands();
					break;

				case citySelectView:
				case languageSelectView:
					viewState = menuView;
					// Discards the browsed language, and reloadLocale rereads the stored record,
					// so unsaved city changes are dropped as well.
					savelocale = localeIndex;
					reloadLocale();
					break;
			}
			return;
		} else if (c == menuCommand) {
			viewState = menuView;
			updateCommands();
			return;
		} else if (c == selectCommand) {
			switch (viewState) {
				case languageSelectView:
					viewState = menuView;
					// Applies the browsed language, persists it, and flags reloadLocale to switch
					// the strings.
					localeIndex = savelocale;
					saveSettings();
					languageChanged = true;
					reloadLocale();
					return;

				case menuView:
					switch (itemIds[menuIndex]) {
						case 42:
							// Breaking out of both switches reaches midlet.exit.
							break;
						case 57:
							viewState = languageSelectView;
							updateCommands();
							return;
						case 99:
							viewState = citySelectView;

							timeZoneList.refresh();
							return;
						default:
							return;
					}
					break;

				case citySelectView:
					// Saves first, because reloadLocale below reloads the cities from the stored
					// record.
					saveSettings();

					slots[0].reset();
					slots[1].reset();
					slots[2].reset();

					reloadLocale();
					slots[0].startTransition();

					viewState = menuView;
					return;

				default:
					return;
			}
		} else {
			return;
		}

		midlet.exit();
	}

	/**
	 * Key code -9999 switches to backlight mode on the main view. In the other views, -1 and -2
	 * move the highlighted row with wraparound, -3 and -4 step the selected city, -8 clears it,
	 * and number keys jump cities by first letter.
	 */
	protected final void keyPressed(int keyCode) {

		if (keyCode == -9999) {
			keyTap = true;

			noBacklightFlash = false;
			viewState = mainView;
			updateCommands();

			return;
		}

		switch (viewState) {
			case menuView:
				switch (keyCode) {
					case -1:
						menuIndex--;
						if (menuIndex < 0) {
							menuIndex = itemIds.length - 1;
						}

						break;

					case -2:
						menuIndex++;
						if (menuIndex > itemIds.length - 1) {
							menuIndex = 0;
						}

						break;
				}

				break;

			// citySelectView

			case citySelectView:
				switch (keyCode) {
					case -4:
						// Right moves to the next city in the list

						if (citySelect[selectedSlot] < 0) {
							citySelect[selectedSlot] = 0;
						} else {
							// recordSlots turns the stored id into a list position; the next
							// position is then turned back into an id.
							citySelect[selectedSlot] = TimeZoneData.recordSlots[citySelect[selectedSlot]];
							citySelect[selectedSlot]++;
						}

						// Stepping past the last position falls through to the clear case: with
						// listSize 100, position 99 becomes 100 and the slot becomes -1.
						if (citySelect[selectedSlot] <= listSize - 1) {
							citySelect[selectedSlot] = ((ZoneEntry) timeZoneList.list.elementAt(citySelect[selectedSlot])).id;
							break;
						}
						// Past the end of the list: clear the slot

					case -8:
						citySelect[selectedSlot] = -1;
						break;

					case -3:
						// Left moves to the previous city in the list

						if (citySelect[selectedSlot] == -1) {
							// From empty, Left goes to the last city; from position 0 it goes to
							// -1 and the slot stays empty.
							citySelect[selectedSlot] = listSize - 1;
						} else {
							citySelect[selectedSlot] = TimeZoneData.recordSlots[citySelect[selectedSlot]];
							citySelect[selectedSlot]--;
						}

						if (citySelect[selectedSlot] >= 0) {
							citySelect[selectedSlot] = ((ZoneEntry) timeZoneList.list.elementAt(citySelect[selectedSlot])).id;
						}

						break;

					case -2:
						selectedSlot++;

						if (selectedSlot > slotCount - 1) {
							selectedSlot = 0;
						}

						letterIndex = -1;
						break;

					case -1:
						selectedSlot--;

						if (selectedSlot < 0) {
							selectedSlot = slotCount - 1;
						}

						letterIndex = -1;
						break;
				}

				// Number keys jump to cities by their first letter
				if (!localeProperties[localeIndex].startsWith("zh")) {
					switch (keyCode) {
						case KEY_NUM2:
							citySelect[selectedSlot] = findSlotByLetter(-1, 3);
							break;
						case KEY_NUM3:
							citySelect[selectedSlot] = findSlotByLetter(2, 6);
							break;
						case KEY_NUM4:
							citySelect[selectedSlot] = findSlotByLetter(5, 9);
							break;
						case KEY_NUM5:
							citySelect[selectedSlot] = findSlotByLetter(8, 12);
							break;
						case KEY_NUM6:
							citySelect[selectedSlot] = findSlotByLetter(11, 15);
							break;
						case KEY_NUM7:
							citySelect[selectedSlot] = findSlotByLetter(14, 19);
							break;
						case KEY_NUM8:
							citySelect[selectedSlot] = findSlotByLetter(18, 22);
							break;
						case KEY_NUM9:
							citySelect[selectedSlot] = findSlotByLetter(21, 26);
							break;
					}
				}

				break;

			// languageSelectView

			case languageSelectView:
				switch (keyCode) {
					case -1:
						// From -1 (device language), Up wraps to the last locale and Down goes to
						// 0.
						savelocale--;

						if (savelocale < 0) {
							savelocale = localeCount - 1;
						}

						break;

					case -2:
						savelocale++;
						if (savelocale >= localeCount) {
							savelocale = 0;
						}

						break;
				}

				break;
		}
	}

	protected final void keyRepeated(int keyCode) {
		// Held keys repeat the press, so lists keep scrolling.
		keyPressed(keyCode);
	}

	/**
	 * Cycles letterIndex through start+1..end-1 and restarts at start+1 when entering a new group:
	 * for (2,6) the sequence is D,E,F,D.
	 */
	private void advanceLetter(int start, int end) {

		if (letterIndex > start && letterIndex < end) {
			letterIndex++;

			if (letterIndex > end - 1) {
				letterIndex = start + 1;
			}
		} else {
			letterIndex = start + 1;
		}
	}

	/**
	 * Returns the id of the first list entry whose name starts with the group's next letter,
	 * moving on to the following letter in the group when none matches.
	 */
	private int findSlotByLetter(int start, int end) {
		boolean match = true;
		int slot = 0;

		advanceLetter(start, end);

		String currentLetter = letters[letterIndex] + "";

		while (match) {
			int tempSlot = listSize - 1;

			// Scans from the end, so the last match kept is the lowest list position.
			while (tempSlot > -1) {
				String name = ((ZoneEntry) timeZoneList.list.elementAt(tempSlot)).getName();
				if (name.startsWith(currentLetter)) {
					slot = ((ZoneEntry) timeZoneList.list.elementAt(tempSlot)).id;
					match = false;
				}

				tempSlot--;
			}

			if (match) {
				advanceLetter(start, end);

				currentLetter = letters[letterIndex] + "";
			}
		}

		return slot;
	}

	/**
	 * Packs the chosen cities into slots 0..activeCount-1, copying each zone's name, offset and
	 * DST tables. Zones without DST get zeroed tables and a zero offset flag.
	 */
	private void loadSlots() {
		activeCount = 0;

		ZoneEntry zone;

		for (int i = 0; i < slotCount; i++) {
			if (citySelect[i] >= 0) {
				// citySelect holds record ids; recordSlots maps each to its position in the list.
				zone = (ZoneEntry) list.elementAt(TimeZoneData.recordSlots[citySelect[i]]);

				slotNames[activeCount] = zone.getName();
				slotTimeOffsets[activeCount] = zone.offset;

				if (zone.hasDst) {
					slotDstOffset[activeCount] = zone.getOffset();

					for (int j = 0; j < 11; j++) {
						slotDstStarts[activeCount][j] = zone.getStart(j);
						slotDstEnds[activeCount][j] = zone.getEnd(j);
					}

					slotInverted[activeCount] = zone.isInverted();
				} else {
					slotDstOffset[activeCount] = 0;

					for (int j = 0; j < 11; j++) {
						slotDstStarts[activeCount][j] = slotDstEnds[activeCount][j] = 0;
					}
				}

				activeCount++;
			}
		}
	}
}
