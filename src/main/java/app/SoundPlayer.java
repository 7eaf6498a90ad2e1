/*
 * Plays a queue of sound files one after another and picks a day or night volume for each clip
 * from the current clock time. play loads the head of the playlist and starts it. When a clip
 * ends, or fails to load or start, playerUpdate releases it, drops the head and calls play again
 * until the queue is empty. Only one player exists at a time. It is held in static fields shared
 * by every instance, so release and the status checks work without an instance.
 */
package app;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
    /**
     * Entries are turned into strings by concatenation. Names starting with /res/ or /sound/ are
     * read from the application's resources; all others are opened as file URLs.
     */
    public Vector playlist = new Vector();
    private static Player player;
    private static VolumeControl volumeControl;
    public static int dayVolume = 100;
    public static int nightVolume = 25;
    /**
     * Times are written as hour, dash, minute. A value without a dash makes the parsing in
     * loadMedia throw, and its handler then releases the player.
     */
    public static String nightBegin = "20-00";
    public static String nightEnd = "08-00";

    public SoundPlayer(ClockCanvas parent) {
    }
    private static String getMimeType(String mediaName) {
        String extension = mediaName.trim().toUpperCase();
        String mime = "";
        // Any other ending gives an empty type. The type is only passed for resource streams,
        // because file URLs are opened without one.
        if (extension.endsWith(".WAV")) {
            mime = "audio/x-wav";
        } else if (extension.endsWith(".MP3")) {
            mime = "audio/mpeg";
        } else if (extension.endsWith(".MID")) {
            mime = "audio/midi";
        } else if (extension.endsWith(".MIDI")) {
            mime = "audio/midi";
        } else if (extension.endsWith(".AMR")) {
            mime = "audio/amr";
        } else if (extension.endsWith(".IMY")) {
            mime = "audio/imy";
        }
        return mime;
    }

    public static boolean hasPlayer() {
        if (player != null) {
            return true;
        }
        return false;
    }

    public static boolean isStarted() {
        if (player != null && player.getState() == Player.STARTED) {
            return true;
        }
        return false;
    }

    public static void release() {
        if (volumeControl != null) {
            volumeControl = null;
        }
        if (player != null) {
            // Exceptions from stop and close are swallowed, so the player field is always cleared
            // and a new clip can load.
            try {
                player.stop();
            } catch (Exception ex1) {
            }
            try {
                player.close();
            } catch (Exception ex3) {
            }
            player = null;
        }
    }
    private static void loadMedia(String mediaName) {
        release();
        try {
            if (mediaName.startsWith("/res/") | mediaName.startsWith("/sound/")) {
                player = Manager.createPlayer(Class.forName("javax.microedition.media.Player").getResourceAsStream(mediaName), getMimeType(mediaName));
            } else {
                player = Manager.createPlayer("file://" + mediaName);
            }
            // realize and prefetch run inside the try, so a file that cannot be read ends in the
            // handler with player set to null.
            player.realize();
            player.prefetch();
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            // Converts "HH-MM" to minutes since midnight: "20-00" gives 20*60+0 = 1200, and
            // "08-00" gives 480.
            int begin = Integer.parseInt(nightBegin.substring(0, nightBegin.indexOf('-'))) * 60 + Integer.parseInt(nightBegin.substring(nightBegin.indexOf('-') + 1, nightBegin.length()));
            int end = Integer.parseInt(nightEnd.substring(0, nightEnd.indexOf('-'))) * 60 + Integer.parseInt(nightEnd.substring(nightEnd.indexOf('-') + 1, nightEnd.length()));
            Calendar rightNow = Calendar.getInstance();
            int hour = rightNow.get(Calendar.HOUR_OF_DAY);
            int min = rightNow.get(Calendar.MINUTE);
            int nowTime = hour * 60 + min;
            boolean night = false;
            // When begin is later than end, the night window wraps past midnight. With 1200 and
            // 480, 12:00 (720) lies between them and counts as day, 23:00 (1380) counts as night,
            // and exactly 20:00 or 08:00 counts as day.
            if (begin > end) {
                if (begin >= nowTime & nowTime >= end) {
                    night = false;
                } else {
                    night = true;
                }
            } else {
                // Otherwise the window lies within one day and includes both ends.
                if (begin <= nowTime & nowTime <= end) {
                    night = true;
                } else {
                    night = false;
                }
            }
            int volume = 0;
            if (night) {
                volume = nightVolume;
            } else {
                volume = dayVolume;
            }
            volumeControl.setLevel(volume);
        } catch (Exception e) {
            // A null player tells play() the entry failed, so it moves on; release closes it first.
            release();
            Alert al = new Alert("Exception:");
            al.setTimeout(Alert.FOREVER);
            al.setString(e.getMessage());
            Clock.display.setCurrent(al, Clock.display.getCurrent());
        }
    }
    public final void play() {
        if (playlist.size() > 0) {
            String medianame = ""+playlist.elementAt(0);
            loadMedia(medianame);
            if (player != null) {
                player.addPlayerListener(this);
                try {
                    player.start();
                } catch (Exception ex) {
                    // A clip that cannot start is treated as finished, as a failed load is.
                    this.playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
                }
            } else {
                this.playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
            }
        }
    }
    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            // Only end of media advances the queue; other events are ignored. The head is removed
            // after release and before play, so the next call starts the following entry.
            release();
            playlist.removeElementAt(0);
            play();
        }
    }
}
