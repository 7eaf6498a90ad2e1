/*
 * Builds the spoken time as a list of clip paths under /sound/, then joins those AMR clips into
 * one in-memory stream. announceTime fills soundQueue with the hour number and word, then the
 * minute number and word or the exactly clip. buildStream concatenates these into soundStream.
 * AudioQueue plays that stream for each null entry in its queue, so announceTime must run before
 * such an entry plays.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class TimeAnnouncer {
    private static Vector soundQueue = new Vector();
    /**
     * Null until the first build and after a failed build. Each announceTime replaces it.
     */
    public static InputStream soundStream;

    private static String soundExtension = ".amr";
    private static String soundPath = "/sound/";

    private static final String[] exactlySound = { "eq"};
    private static final String[] zeroHourSound = { "0"};
    private static final String[] oneTwoForms = { "1a", "2e"};
    private static final String[] units = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" , "11", "12", "13", "14", "15", "16", "17", "18", "19"
    };

    private static final String[] tens = { "20", "30", "40", "50"
    };

    /**
     * Row 0 holds the hour words and row 1 the minute words, each in three forms that pluralForm
     * picks from. type 1 selects hours and type 2 selects minutes.
     */
    private static final String[][] hourMinuteForms = {{"1h", "2h", "5h"}, {"1m", "2m", "5m"}};

    private static String pluralForm(int type, int value) {
        // Form 1 covers 1, 21, 31 and so on; form 2 covers 2-4, 22-24 and so on; form 3 covers the
        // rest, including 11-14. So 21 gives 1m, 23 gives 2m, and both 12 and 40 give 5m.
        int form;
        // 0, 5..20, 25..30... = 3
        if ((value % 100 == 0) || ((value % 100 > 4) && (value % 100 < 21)) || (value % 100 % 10 == 0)) {
            form = 3;
        // 1, 21, 31, 41, 51, 61, 71...
        } else if ((value % 100 == 1) || (value % 100 % 10 == 1)) {
            form = 1;
        // 2-4, 22-24, 32-34, 42-44, 52-54, 62-64...
        } else if ((value % 100 < 5) || (value % 100 % 10 < 5)) {
            form = 2;
        // other...
        } else {
            form = 3;
        }
        return hourMinuteForms[type - 1][form - 1];
    }

    /**
     * Expects 0..59. A nonzero feminine selects the feminine clips for 1 and 2; for example,
     * minute 42 gives "40" then "2e".
     */
    private static void addNumber(int number, int feminine) {
        // tens, 20 and above
        if (number > 19) {
            // tens holds 20 to 50, so the index is number/10 - 2. For example, 59 reads tens[3],
            // then units[8].
            soundQueue.addElement(soundPath + tens[number / 10 - 2] + soundExtension);
            number = number % 10;
        }
        // 1-19
        if (number != 0) {
            if ((number < 3) && (feminine != 0)) {
                soundQueue.addElement(soundPath + oneTwoForms[number - 1] + soundExtension);
            } else {
                soundQueue.addElement(soundPath + units[number - 1] + soundExtension);
            }
        }
        return;
    }

    public static void announceTime(int hour, int min) {
        soundQueue.removeAllElements();

        // Hours
        if (hour == 0) {
            // Hour 0 has its own clip, followed by the form-3 hour word.
            soundQueue.addElement(soundPath + zeroHourSound[0] + soundExtension);
            soundQueue.addElement(soundPath + pluralForm(1, hour) + soundExtension);
        } else {
            addNumber(hour, 0);
            soundQueue.addElement(soundPath + pluralForm(1, hour).trim() + soundExtension);
        }

        // Minutes
        if (min == 0) {
            // A whole hour uses the exactly clip in place of a minute count and word.
            soundQueue.addElement(soundPath + exactlySound[0] + soundExtension);
        } else {
            addNumber(min, 1);
            soundQueue.addElement(soundPath + pluralForm(2, min).trim() + soundExtension);
        }

        // Create AMR stream from queue
        buildStream(soundQueue);
    }


    // Join multiple AMR files into one stream
    private static void buildStream(Vector soundQueue) {
        soundStream = null;
        try {
                if (soundQueue.size() > 0) {
                        // Each clip is read by a single read call into 2000 bytes, and the joined
                        // result must fit in 20000 bytes. Going over that, or a missing resource,
                        // throws into the catch and leaves soundStream null.
                        byte[] resultBytes = new byte[20000];
                        byte[] tmpBytes;
                        int len = 0, resultLen = 0;
                        InputStream is;
                        for (int i = 0; i < soundQueue.size(); i++) {
                                // Get input stream
                                is = (Class.forName("javax.microedition.media.Player"))
                                        .getResourceAsStream("" + soundQueue.elementAt(i));
                                tmpBytes = new byte[2000];
                                // Read to array
                                len = is.read(tmpBytes);
                                is.close();
                                // Each AMR file starts with the same 6-byte header. Only the first
                                // clip keeps it, so the joined bytes form one AMR stream.
                                if (i == 0) {
                                        System.arraycopy(tmpBytes, 0, resultBytes, 0, len);
                                        resultLen += len;
                                } else {
                                        // Remove header from each following file ( 6 bytes long )
                                        System.arraycopy(tmpBytes, 6, resultBytes, resultLen, len - 6);
                                        resultLen += len - 6;
                                }
                        }
                        // Create stream with correct header
                        soundStream = new ByteArrayInputStream(resultBytes, 0, resultLen);
                }
        } catch (Exception e) {
        }
    }

}
