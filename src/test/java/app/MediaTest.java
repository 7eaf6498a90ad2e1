/*
 * Runs the MIDlet with standard output wrapped, so each line starting with "media: " is also kept
 * in played. The tests count and read the audio lines there to tell what sounded. The clock is
 * steered by swapping the default time zone, which makes the phone read a chosen hour and minute
 * while system time runs on. Before each test, quiet stops playback and clears the three chime
 * settings, so only the test's own triggers print lines.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Chimes, spoken time, the fire key and the video, heard through the lines the phone's media
 * player (the stand-in in stubs/) prints. The phone's clock is set by its time zone.
 */
public class MediaTest {
    /**
     * Synchronized because player threads print into it while tests read it; heard also holds its
     * lock while streaming.
     */
    static final List<String> played = Collections.synchronizedList(new ArrayList<String>());
    static ClockCanvas canvas;

    @BeforeClass
    public static void startClock() throws Exception {
        System.setOut(new PrintStream(System.out, true) {
            public void println(String line) {
                if (line.startsWith("media: ")) {
                    played.add(line);
                }
                super.println(line);
            }
        });
        // Starts at 01:01, away from the hour and half-hour marks.
        setClock(1, 1);
        Phone.start();
        canvas = Phone.shown(ClockCanvas.class);
    }

    @Before
    public void quiet() {
        AudioQueue.stopPlayback();
        ClockCanvas.ringEveryHour = false;
        ClockCanvas.ringHalfHour = false;
        ClockCanvas.ringIntervalMin = 0;
    }

    /**
     * Sets the phone's clock to hour:minute:00 now, through its time zone.
     */
    static void setClock(int hour, int minute) {
        long day = 86400000L;
        // The shift is the wanted time of day minus the current UTC time of day, folded into
        // [-12h, +12h). For 14:00 wanted at 13:00 UTC: (1h + 24h + 12h) % 24h = 13h, minus 12h
        // gives +1h.
        long shift = ((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day + day + day / 2) % day - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) shift, "phone"));
    }

    static List<String> heard() {
        synchronized (played) {
            return played.stream().filter(line -> line.contains("audio/")).collect(Collectors.toList());
        }
    }

    static void awaitHeard(int count) throws InterruptedException {
        Phone.await(() -> heard().size() >= count);
    }

    /**
     * Returns the first audio line printed after this call, which belongs to the first queued clip
     * that actually started.
     */
    static String play(String... clips) throws InterruptedException {
        int before = heard().size();
        AudioQueue audioQueue = new AudioQueue(canvas);
        for (String clip : clips) {
            audioQueue.queue.addElement(clip);
        }
        audioQueue.playNext();
        awaitHeard(before + 1);
        return heard().get(before);
    }

    @Test
    public void theHourChimesOncePlusOncePerHourOfTheDialAndTheHalfHourOnce() throws Exception {
        ClockCanvas.ringEveryHour = true;
        int before = heard().size();
        setClock(14, 0);
        awaitHeard(before + 3);
        Thread.sleep(1500);
        assertEquals(before + 3, heard().size());

        ClockCanvas.ringEveryHour = false;
        ClockCanvas.ringHalfHour = true;
        setClock(14, 30);
        awaitHeard(before + 4);
        // The half-hour chime is the 166-byte clip, the same size the last test shows for
        // /res/every30.amr.
        assertTrue(heard().get(before + 3).startsWith("media: start audio/amr 166 bytes"));
    }

    @Test
    public void theTimeIsSpokenAtTheIntervalFromTheJoinedClips() throws Exception {
        setClock(3, 5);
        int before = heard().size();
        Field last = ClockCanvas.class.getDeclaredField("lastRingMinute");
        last.setAccessible(true);
        last.setLong(canvas, 0);
        ClockCanvas.ringIntervalMin = 1;
        awaitHeard(before + 1);
        // 646 bytes is 166 + 3*160, the joined length checked on soundStream below, played as one
        // stream.
        assertTrue(heard().get(before).startsWith("media: start audio/amr 646 bytes"));
    }

    @Test
    public void fireSpeaksTheTimeAndASecondPressStopsIt() throws Exception {
        setClock(4, 10);
        int before = heard().size();
        Phone.press(canvas.getKeyCode(Canvas.FIRE));
        awaitHeard(before + 1);
        assertTrue(heard().get(before).startsWith("media: start audio/amr 646 bytes"));
        assertTrue(AudioQueue.isPlaying());
        Phone.press(canvas.getKeyCode(Canvas.FIRE));
        Phone.await(() -> !AudioQueue.isPlaying());
        assertEquals(before + 1, heard().size());
    }

    @Test
    public void videoPlaysAtStartAndOnKey8AtTwoThirdsCentredInOnePlayer() throws Exception {
        // Two thirds of the 176x144 source gives 117x96 (176*2/3 = 117.33, truncated), placed at y
        // 24 and centred across the width.
        String video = "media: start video/3gpp 16000 bytes at " + (canvas.getWidth() - 117) / 2 + ",24 size 117x96";
        assertTrue(played.contains(video));
        int before = Collections.frequency(played, video);
        Field videoPlayer = ClockCanvas.class.getDeclaredField("videoPlayer");
        videoPlayer.setAccessible(true);
        Player first = (Player) videoPlayer.get(canvas);
        Phone.press(Canvas.KEY_NUM8);
        Phone.await(() -> Collections.frequency(played, video) > before);
        // Key 8 starts the video again, and the player made at startup has been closed.
        assertEquals(Player.CLOSED, first.getState());
    }

    static String clips(int hour, int minute) throws Exception {
        TimeAnnouncer.announceTime(hour, minute);
        Field queue = TimeAnnouncer.class.getDeclaredField("soundQueue");
        queue.setAccessible(true);
        // Strips the /sound/ folder and the .amr suffix, so the queue's text reads as bare clip
        // names.
        return queue.get(null).toString().replace("/sound/", "").replace(".amr", "");
    }

    @Test
    public void announcerPicksNumberAndPluralClips() throws Exception {
        assertEquals("[2, 2h, 20, 2e, 2m]", clips(2, 22));
        assertEquals("[5, 5h, 20, 5, 5m]", clips(5, 25));
        assertEquals("[0, 5h, 11, 5m]", clips(0, 11));
        assertEquals("[20, 1, 1h, eq]", clips(21, 0));
        assertEquals("[1, 1h, 1a, 1m]", clips(1, 1));
        assertEquals(166 + 3 * 160, TimeAnnouncer.soundStream.available());
    }

    static String volumeFor(String nightBegin, String nightEnd) throws InterruptedException {
        AudioQueue.nightBegin = nightBegin;
        AudioQueue.nightEnd = nightEnd;
        String line = play("/res/every30.amr");
        AudioQueue.stopPlayback();
        return line.substring(line.indexOf("volume"));
    }

    @Test
    public void nightVolumeInsideTheNightWindowWhetherOrNotItWrapsMidnight() throws Exception {
        // At 12:00 with day volume 70 and night volume 20: 20:00–08:00 wraps midnight and misses
        // noon, 10:00–08:00 wraps and covers noon, 11:00–13:00 covers it, and 13:00–14:00 does
        // not.
        setClock(12, 0);
        AudioQueue.dayVolume = 70;
        AudioQueue.nightVolume = 20;
        assertEquals("volume 70", volumeFor("20-00", "08-00"));
        assertEquals("volume 20", volumeFor("10-00", "08-00"));
        assertEquals("volume 20", volumeFor("11-00", "13-00"));
        assertEquals("volume 70", volumeFor("13-00", "14-00"));
    }

    @Test
    public void theQueueMovesOnPastAClipThatCannotBePlayed() throws Exception {
        int before = heard().size();
        // The missing clip prints nothing, and the queue goes on to every30.amr, whose 166-byte
        // start is the only new audio line.
        assertTrue(play("/res/missing.amr", "/res/every30.amr").startsWith("media: start audio/amr 166 bytes"));
        assertEquals(before + 1, heard().size());
    }
}
