/*
 * Stand-in for the phone's media player (JSR-135 Manager), which the emulator lacks for audio/amr,
 * video/3gpp and locators: the two forms of createPlayer that the clock calls, handing out a
 * StandInPlayer. It comes before the emulator's jar on the test and start class paths and stays out
 * of the MIDlet suite jar.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

public final class Manager {
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("no stream");
        }
        return new StandInPlayer(stream, type);
    }

    /**
     * A file:// locator, opened through Connector; its type is the locator itself.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        InputConnection file = (InputConnection) Connector.open(locator, Connector.READ);
        return new StandInPlayer(file.openInputStream(), locator);
    }
}
