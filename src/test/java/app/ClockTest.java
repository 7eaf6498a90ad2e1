/*
 * Drives one running MIDlet through Phone. BeforeClass starts it once and keeps its ClockCanvas,
 * and the tests press keys and give soft-key commands. They then check the static settings on
 * ClockCanvas, fields read by reflection, or pixels from an off-screen paint. All tests share that
 * MIDlet and those statics, so they end back on the clock face, and several put flags such as
 * showDate back to true.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The clock face, the settings form and the file browser, in one run of the MIDlet.
 */
public class ClockTest {
    static final int RED = 0xFF0000;
    static ClockCanvas canvas;

    @BeforeClass
    public static void startClock() throws Exception {
        Phone.start();
        canvas = Phone.shown(ClockCanvas.class);
    }

    /**
     * Paints into an off-screen Image of the canvas's size and returns its pixels row by row,
     * using the width as scanlength, so index 0 is top-left and the last index is bottom-right.
     */
    static int[] paint() {
        Image face = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(face.getGraphics());
        int[] rgb = new int[canvas.getWidth() * canvas.getHeight()];
        face.getRGB(rgb, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
        return rgb;
    }

    /**
     * getRGB gives ARGB, so alpha is masked off before comparing.
     */
    static boolean painted(int[] rgb, int color) {
        return Arrays.stream(rgb).anyMatch(p -> (p & 0xFFFFFF) == color);
    }

    static int digitX() throws Exception {
        Field x = ClockCanvas.class.getDeclaredField("digitX");
        x.setAccessible(true);
        return x.getInt(canvas);
    }

    @Test
    public void clockFaceFillsTheBackgroundColourAndDrawsTheDateWhenShown() {
        // The background is blue and the date red, so any red pixel can only come from the date.
        ClockCanvas.backgroundColor = 0x0000FF;
        ClockCanvas.dateColor = RED;
        ClockCanvas.showDate = true;
        assertTrue(painted(paint(), RED));
        ClockCanvas.showDate = false;
        int[] face = paint();
        assertEquals(0x0000FF, face[face.length - 1] & 0xFFFFFF);
        assertFalse(painted(face, RED));
        ClockCanvas.showDate = true;
    }

    @Test
    public void digitsJumpAtTheIntervalAsTheTimerRepaintsAndStayCentredAtZero() throws Exception {
        // The expected centred x is the width less 192*5/12 = 80 pixels, halved; on a
        // 240-pixel-wide canvas that gives (240 - 80) / 2 = 80.
        int centre = (canvas.getWidth() - 192 * 5 / 12) / 2;
        ClockCanvas.positionIntervalSec = 1;
        // Polls for about five seconds until the timer's ticks at the one-second interval move the
        // digits off centre; reflection errors are wrapped because a BooleanSupplier cannot throw
        // checked exceptions.
        Phone.await(() -> {
            try {
                return digitX() != centre;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        ClockCanvas.positionIntervalSec = 0;
        paint();
        assertEquals(centre, digitX());
    }

    @Test
    public void settingsSaveAppliesTheFormCancelAndEmptyFieldsKeepIt() throws Exception {
        ClockCanvas.backgroundColor = 0xFFFFFF;
        Phone.press(Canvas.KEY_STAR);
        SettingsForm form = Phone.shown(SettingsForm.class);
        // Field 0 shows the background colour in decimal, and 0xFFFFFF is 16777215.
        assertEquals("16777215", ((TextField) form.get(0)).getString());
        ((TextField) form.get(0)).setString("255");
        ((ChoiceGroup) form.get(4)).setSelectedIndex(0, false);
        ((TextField) form.get(10)).setString("15");
        // The asserts below tie field 0 to backgroundColor, the first choice of item 4 to showDate
        // and field 10 to ringIntervalMin.
        Phone.command(SettingsForm.saveLabel);
        Phone.shown(ClockCanvas.class);
        assertEquals(255, ClockCanvas.backgroundColor);
        assertFalse(ClockCanvas.showDate);
        assertEquals(15, ClockCanvas.ringIntervalMin);

        Phone.press(Canvas.KEY_STAR);
        form = Phone.shown(SettingsForm.class);
        ((TextField) form.get(0)).setString("7");
        Phone.command(SettingsForm.cancelLabel);
        Phone.shown(ClockCanvas.class);
        assertEquals(255, ClockCanvas.backgroundColor);

        Phone.press(Canvas.KEY_STAR);
        form = Phone.shown(SettingsForm.class);
        ((TextField) form.get(0)).setString("7");
        ((TextField) form.get(3)).setString("");
        // With field 3 emptied, Save leaves the same form current and applies nothing, so after
        // Cancel the colour is still 255.
        Phone.command(SettingsForm.saveLabel);
        assertSame(form, Clock.display.getCurrent());
        Phone.command(SettingsForm.cancelLabel);
        Phone.shown(ClockCanvas.class);
        assertEquals(255, ClockCanvas.backgroundColor);
        ClockCanvas.showDate = true;
    }

    /**
     * Selects the entry with exactly this label and gives Select; the assert fails when nothing
     * matched, because the selection then holds another label.
     */
    static void choose(String entry) throws Exception {
        List browser = Phone.shown(FileBrowser.class);
        for (int i = 0; i < browser.size(); i++) {
            if (browser.getString(i).equals(entry)) {
                browser.setSelectedIndex(i, true);
            }
        }
        assertEquals(entry, browser.getString(browser.getSelectedIndex()));
        Phone.command(SettingsForm.selectLabel);
    }

    static HashSet<String> listed() throws Exception {
        List browser = Phone.shown(FileBrowser.class);
        HashSet<String> entries = new HashSet<String>();
        for (int i = 0; i < browser.size(); i++) {
            entries.add(browser.getString(i));
        }
        return entries;
    }

    @Test
    public void browserListsFoldersAndImagesAndThePickedImageIsTheBackgroundUntilReset() throws Exception {
        // Builds c/Photos under the emulator's file-system root with an empty folder Old, an 8x8
        // all-red PNG and a text file that the browser should leave out.
        File photos = new File(Phone.ROOT, "Photos");
        new File(photos, "Old").mkdirs();
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D brush = red.createGraphics();
        brush.setColor(Color.RED);
        brush.fillRect(0, 0, 8, 8);
        ImageIO.write(red, "png", new File(photos, "Cat.png"));
        Files.write(new File(photos, "notes.txt").toPath(), "not a picture".getBytes());

        Phone.press(Canvas.KEY_STAR);
        Phone.shown(SettingsForm.class);
        Phone.command(SettingsForm.selectBackgroundLabel);
        assertTrue(listed().contains("c/"));
        choose("c/");
        // The next list appears after Select returns, so this waits for a current List whose first
        // entry is Photos/.
        Phone.await(() -> Clock.display.getCurrent() instanceof List && ((List) Clock.display.getCurrent()).getString(0).equals("Photos/"));
        choose("Photos/");
        Phone.await(() -> ((List) Clock.display.getCurrent()).size() == 2);
        assertEquals(new HashSet<String>(Arrays.asList("Cat.png", "Old/")), listed());
        choose("Cat.png");
        Phone.shown(ClockCanvas.class);
        assertArrayEquals(Files.readAllBytes(new File(photos, "Cat.png").toPath()), canvas.backgroundData);
        ClockCanvas.showBackgroundImage = true;
        // A red top-left pixel shows the image drawn at the corner, and it must disappear once
        // showBackgroundImage is off.
        assertEquals(RED, paint()[0] & 0xFFFFFF);
        ClockCanvas.showBackgroundImage = false;
        assertNotEquals(RED, paint()[0] & 0xFFFFFF);
        ClockCanvas.showBackgroundImage = true;

        Phone.press(Canvas.KEY_STAR);
        Phone.shown(SettingsForm.class);
        Phone.command(SettingsForm.resetBackgroundLabel);
        Phone.shown(ClockCanvas.class);
        // Reset clears backgroundData, so the corner is not red even with showBackgroundImage on.
        assertNull(canvas.backgroundData);
        assertNotEquals(RED, paint()[0] & 0xFFFFFF);
    }

    @Test
    public void resumeShowsTheScreenThatWasShownAtPause() throws Exception {
        Phone.press(Canvas.KEY_STAR);
        SettingsForm form = Phone.shown(SettingsForm.class);
        MIDletBridge.getMIDletAccess().pauseApp();
        // Making the canvas current during the pause checks that startApp restores the form shown
        // at pause rather than whatever is current at resume.
        Clock.display.setCurrent(canvas);
        Phone.shown(ClockCanvas.class);
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(form, Phone.shown(SettingsForm.class));
        Phone.command(SettingsForm.cancelLabel);
        Phone.shown(ClockCanvas.class);
    }
}
