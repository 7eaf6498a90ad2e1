/*
 * Plays a list of sounds one after another through one shared MMAPI player. Callers add resource
 * paths, or null for the spoken time in TimeAnnouncer.soundStream, to queue and then call
 * playNext. Each END_OF_MEDIA event removes the head and starts the next entry. The player and its
 * volume control are static, so starting any sound first stops whatever another AudioQueue was
 * playing. Each sound gets the day or the night volume, chosen from the current time.
 */
package app;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Audio playback queue
 */
public final class AudioQueue implements PlayerListener {

    /**
     * Levels are passed to VolumeControl.setLevel. nightBegin and nightEnd are "HH-MM" strings
     * that playSound splits at the dash.
     */
    public static int dayVolume = 100;
    public static int nightVolume = 10;
    public static String nightBegin = "20-00";
    public static String nightEnd = "08-00";

    public Vector queue = new Vector();

    private static Player player;
    private static VolumeControl volumeControl;

    public AudioQueue(ClockCanvas clockCanvas) {}

    public static boolean isPlaying() {
        // True from a successful playSound until stopPlayback, which also runs at each end of
        // media and after any failed playSound.
        return player != null;
    }

    public static void stopPlayback() {
        if (volumeControl != null) {
            volumeControl = null;
        }
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            try {
                player.close();
            } catch (Exception e) {
            }
            player = null;
        }
    }

    private static void playSound(String url) {
        stopPlayback();
        try {
            // init player
            if (url != null) {
                // A non-null url names a resource. A null url plays the joined clips that
                // TimeAnnouncer.announceTime built last.
                player = Manager.createPlayer((Class.forName("javax.microedition.media.Player"))
                    .getResourceAsStream(url), "audio/amr");
            } else {
                player = Manager.createPlayer(TimeAnnouncer.soundStream, "audio/amr");
            }
            player.realize();            
            // A failure in this block lands in the outer catch, which closes the player. playNext
            // then sees null and skips the entry.
            player.prefetch();

            try {
                volumeControl = (VolumeControl)(player.getControl("VolumeControl"));
                // time is in minutes from start of day
                int hourBegin =  Integer.parseInt(nightBegin.substring(0, nightBegin.indexOf('-')));
                int minBegin =  Integer.parseInt(nightBegin.substring(nightBegin.indexOf('-')+1, nightBegin.length()));
                // If a value has no dash or has non-digits, parsing throws. The inner catch then
                // keeps the player's own level, and playback still goes ahead.
                int begin = hourBegin*60+minBegin;
                int hourEnd =  Integer.parseInt(nightEnd.substring(0, nightEnd.indexOf('-')));
                int minEnd =  Integer.parseInt(nightEnd.substring(nightEnd.indexOf('-')+1, nightEnd.length()));
                int end = hourEnd*60+minEnd;
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int min = c.get(Calendar.MINUTE);
                int nowTime = hour*60+min;
                int vol = 0;
                // begin > end means the night spans midnight, so day is the span from end to
                // begin. With the defaults, begin is 1200 and end is 480. At 10:00 nowTime is 600,
                // which lies in 480..1200, so it gets dayVolume. At 23:00 (1380) it gets
                // nightVolume. Both bounds count as day in this branch.
                if (begin > end) {
                    if ((begin >= nowTime) && (nowTime >= end)) {
                        vol = dayVolume;
                    } else {
                        vol = nightVolume;
                    }
                } else {
                    // Night lies inside one day, and both bounds count as night.
                    if ((begin <= nowTime) && (nowTime <= end)) {
                        vol = nightVolume;
                    } else {
                        vol = dayVolume;
                    }
                }
                volumeControl.setLevel(vol);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            stopPlayback();
        }
    }

    /**
     * The head is removed only at end of media. If the player could not be created or started, an
     * end event is simulated so the queue still advances.
     */
    public final void playNext() {
        if (queue.size() > 0) {
            if (queue.elementAt(0) != null) {
                playSound("" + queue.elementAt(0));
            } else {
                playSound(null);
            }

            if (player != null) {
                player.addPlayerListener(this);
                try {
                    player.start();
                } catch (Exception e) {
                    playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
                }
            } else {
                playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
            }
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            stopPlayback();
            // Only END_OF_MEDIA advances the queue. The head is the entry that just played, so the
            // queue is not empty here.
            queue.removeElementAt(0);
            playNext();
        }
    }
}
