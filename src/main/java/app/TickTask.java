package app;

import java.util.TimerTask;

/**
 * Scheduled by ClockCanvas once a second; each run is one tick of the clock.
 */
public final class TickTask extends TimerTask {
    private ClockCanvas canvas;

    public TickTask(ClockCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.tick();
    }
}
