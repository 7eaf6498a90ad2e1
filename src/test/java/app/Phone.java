package app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts app.Clock in the headless emulator as a phone does, with the record store and the JSR-75
 * file system under user.home (emptied once per test JVM), and works its keys and commands.
 */
final class Phone {
    static final File HOME = new File(System.getProperty("user.home"));
    static final File ROOT = new File(HOME, ".microemulator/filesystem/c");

    static {
        if (new File(HOME, ".microemulator").exists()) {
            try (Stream<Path> files = Files.walk(new File(HOME, ".microemulator").toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        ROOT.mkdirs();
    }

    /**
     * Starts the MIDlet and waits for its clock face.
     */
    static Clock start() throws Exception {
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
            "--appclassloader", "system", "app.Clock"});
        await(() -> MIDletBridge.getCurrentMIDlet() != before && Clock.display.getCurrent() instanceof ClockCanvas);
        return (Clock) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) {
        display().keyPressed(key);
    }

    /**
     * Waits until the screen shown is of this type.
     */
    static <T> T shown(Class<T> type) throws InterruptedException {
        await(() -> type.isInstance(Clock.display.getCurrent()));
        return type.cast(Clock.display.getCurrent());
    }

    /**
     * Gives the shown screen's command with this label, as its soft key does.
     */
    static void command(String label) throws Exception {
        Displayable screen = Clock.display.getCurrent();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                display().commandAction((Command) command, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
