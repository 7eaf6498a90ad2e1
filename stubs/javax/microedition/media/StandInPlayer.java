/*
 * Stand-in for the phone's media player, made by the stand-in Manager. It decodes nothing: realize
 * reads the whole stream, and start "plays" it for one second per 1,600 bytes (the AMR 12.2 rate),
 * at least one second, then sends END_OF_MEDIA. Each start prints one line on standard output, which
 * is how the chimes, the spoken time and the video show here. It is its own VolumeControl, and for a
 * video type its own VideoControl, with a fixed 176x144 source frame.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

final class StandInPlayer implements Player, VolumeControl, VideoControl {
    private final InputStream stream;
    private final String type;
    private final Vector listeners = new Vector();
    private byte[] data;
    private int state = UNREALIZED;
    /** Counts starts, stops and closes; a playing thread ends quietly once it has moved on. */
    private int run;
    private int level = -1;
    private int x, y, width = 176, height = 144;
    private boolean visible;

    StandInPlayer(InputStream stream, String type) {
        this.stream = stream;
        this.type = type;
    }

    public synchronized void realize() throws MediaException {
        if (state != UNREALIZED) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            stream.close();
            data = bytes.toByteArray();
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state != PREFETCHED) {
            return;
        }
        state = STARTED;
        final int playing = ++run;
        System.out.println("media: start " + type + " " + data.length + " bytes "
            + (isVideo() ? "at " + x + "," + y + " size " + width + "x" + height : "volume " + level));
        new Thread() {
            public void run() {
                play(playing);
            }
        }.start();
    }

    private void play(int playing) {
        try {
            Thread.sleep(Math.max(1000, data.length * 1000L / 1600));
        } catch (InterruptedException e) {
        }
        synchronized (this) {
            if (run != playing) {
                return;
            }
            state = PREFETCHED;
        }
        Object[] all = new Object[listeners.size()];
        listeners.copyInto(all);
        for (int i = 0; i < all.length; i++) {
            ((PlayerListener) all[i]).playerUpdate(this, PlayerListener.END_OF_MEDIA, null);
        }
    }

    public synchronized void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
            run++;
        }
    }

    public synchronized void close() {
        state = CLOSED;
        run++;
    }

    public synchronized int getState() {
        return state;
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public Control getControl(String name) {
        if (name.equals("VolumeControl") || (name.equals("VideoControl") && isVideo())) {
            return this;
        }
        return null;
    }

    private boolean isVideo() {
        return type.startsWith("video/");
    }

    public synchronized int setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        return this.level;
    }

    public Object initDisplayMode(int mode, Object canvas) {
        return null;
    }

    public void setDisplayFullScreen(boolean fullScreen) {
    }

    public synchronized void setDisplayLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public synchronized void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getSourceWidth() {
        return 176;
    }

    public int getSourceHeight() {
        return 144;
    }

    // Player and VolumeControl members the clock does not call.

    public void deallocate() {
    }

    public long setMediaTime(long time) throws MediaException {
        throw new MediaException("not in the stand-in");
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return type;
    }

    public void setLoopCount(int count) {
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public void setMute(boolean mute) {
    }

    public boolean isMuted() {
        return false;
    }

    public int getLevel() {
        return level;
    }
}
