/*
 * Each test restarts the MIDlet in this JVM. exit presses KEY_POUND and waits until the current
 * MIDlet is no longer a Clock, then Phone.start launches a new one that reads back what the old
 * one saved. Statics are changed between exit and start, so values seen afterwards can only come
 * from the SETTINGS string list, the stored picture or the language file.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * What a start reads back: the record store that exit writes, and the language file.
 */
public class RestartTest {
    @BeforeClass
    public static void startClock() throws Exception {
        Phone.start();
    }

    static void exit() throws InterruptedException {
        Phone.press(Canvas.KEY_POUND);
        Phone.await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Clock));
    }

    @Test
    public void exitWritesSettingsAndPictureForTheNextStartAndResetClearsThePicture() throws Exception {
        byte[] picture = {1, 2, 3};
        Phone.shown(ClockCanvas.class).setBackground(picture, false);
        ClockCanvas.dateColor = 0x00FF00;
        ClockCanvas.ringHalfHour = false;
        AudioQueue.nightBegin = "21-30";
        exit();
        ClockCanvas.dateColor = 0;
        ClockCanvas.ringHalfHour = true;
        AudioQueue.nightBegin = "";
        Phone.start();
        assertEquals(0x00FF00, ClockCanvas.dateColor);
        assertFalse(ClockCanvas.ringHalfHour);
        assertEquals("21-30", AudioQueue.nightBegin);
        assertArrayEquals(picture, Phone.shown(ClockCanvas.class).backgroundData);

        Phone.press(Canvas.KEY_STAR);
        Phone.shown(SettingsForm.class);
        Phone.command(SettingsForm.resetBackgroundLabel);
        Phone.shown(ClockCanvas.class);
        exit();
        Phone.start();
        assertNull(Phone.shown(ClockCanvas.class).backgroundData);
    }

    @Test
    public void aShortOrGarbledSettingsStoreLeavesTheRestAsTheyWere() throws Exception {
        exit();
        // Only three strings are given: the first three settings take 1, 2 and 3, while
        // positionIntervalSec, beyond the end, keeps 42.
        new DataStore("SETTINGS").writeStrings(new String[] {"1", "2", "3"});
        ClockCanvas.positionIntervalSec = 42;
        Phone.start();
        assertEquals(3, ClockCanvas.dateColor);
        assertEquals(42, ClockCanvas.positionIntervalSec);

        exit();
        // The non-number in second place stops reading there, so the background takes 4 but 6 is
        // never applied and dateColor stays 3.
        new DataStore("SETTINGS").writeStrings(new String[] {"4", "x", "6"});
        Phone.start();
        assertEquals(4, ClockCanvas.backgroundColor);
        assertEquals(3, ClockCanvas.dateColor);

        exit();
        // Raw bytes that are not a string list make reading fail, and every setting stays as it
        // was.
        new DataStore("SETTINGS").writeBytes(new byte[] {1, 2, 3});
        Phone.start();
        assertEquals(4, ClockCanvas.backgroundColor);
    }

    @Test
    public void aStoreWrittenAgainHoldsOnlyTheNewValues() throws Exception {
        DataStore store = new DataStore("TEST");
        store.writeStrings(new String[] {"a", "b", "c"});
        store.writeStrings(new String[] {"d"});
        assertArrayEquals(new String[] {"d"}, store.readStrings());
        // Writing null leaves the store present but empty, which readBytes reports as null.
        store.writeBytes(null);
        assertNull(store.readBytes());
    }

    @Test
    public void labelsAndMonthsComeFromTheLanguageFileOfThePhoneLanguageAndNoLanguageKeepsThem() throws Exception {
        // Writes 33 modified-UTF strings into res/Resource_de on the test class path: Januar
        // first, then de1 to de32, with index 15 read as the Save label.
        File file = new File(new File(RestartTest.class.getResource("/").toURI()), "res/Resource_de");
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < 33; i++) {
                out.writeUTF(i == 0 ? "Januar" : "de" + i);
            }
        }
        System.setProperty("microedition.locale", "de-AT");
        try {
            exit();
            Phone.start();
            assertEquals("Januar", ClockCanvas.monthNames[0]);
            assertEquals("de15", SettingsForm.saveLabel);

            // With no locale set, the labels loaded earlier are kept, so Save stays de15.
            System.clearProperty("microedition.locale");
            exit();
            Phone.start();
            assertEquals("de15", SettingsForm.saveLabel);
        } finally {
            System.setProperty("microedition.locale", "en-US");
            file.delete();
        }
    }
}
