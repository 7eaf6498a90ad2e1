/*
 * A settings screen that edits the static fields of ClockCanvas and AudioQueue. Its fields are
 * filled from the current values when the form is built, so each new form shows the live settings.
 * Save checks every numeric field before writing any, then calls restore to redraw the clock with
 * the new values. The labels are static so that loadLocalizedStrings can replace them before a
 * form is built. Cancel returns to the clock without applying anything.
 */
package app;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener {
    /**
     * These are the English defaults. loadLocalizedStrings overwrites them from the language file,
     * and the commands and fields below read them when each form is constructed.
     */
    public static String settingsTitle = "Settings:";
    public static String cancelLabel = "Cancel";
    public static String selectLabel = "Select";
    public static String saveLabel = "Save";
    public static String backgroundColorLabel = "Background color:";
    public static String timeColorLabel = "Time color:";
    public static String dateColorLabel = "Date color:";
    public static String positionIntervalLabel = "Change position after, sec:";
    public static String showDateLabel = "Show date";
    public static String aboutText = "About...\r\nVersion at ";
    public static String aboutAuthor = "J. Doe\r\nExampletown, 2006";
    public static String backgroundImageLabel = "Background image";
    public static String dayVolumeLabel = "Volume day:";
    public static String nightVolumeLabel = "Volume night:";
    public static String nightBeginLabel = "Night begin:";
    public static String nightEndLabel = "Night end:";
    public static String sayEveryLabel = "Say every, min:";
    public static String selectBackgroundLabel = "Select background";
    public static String resetBackgroundLabel = "Reset background";
    public static String ring60Label = "Ring every 60 min.";
    public static String ring30Label = "Ring every 30 min.";

    public ClockCanvas canvas;

    private Command cancelCommand = new Command(cancelLabel, Command.CANCEL, 0);
    private Command saveCommand = new Command(saveLabel, Command.OK, 0);
    private Command selectCommand = new Command(selectBackgroundLabel, Command.ITEM, 1);
    private Command resetCommand = new Command(resetBackgroundLabel, Command.ITEM, 1);
    /**
     * Colours are edited as decimal numbers because the field is NUMERIC. For example, the default
     * date colour 0x00FFFF00 shows as 16776960, which fits the 8-character limit.
     */
    private TextField backgroundColorField = new TextField(backgroundColorLabel, "" + ClockCanvas.backgroundColor, 8, TextField.NUMERIC);
    /**
     * This field edits timeColor, the colour given to black digit pixels.
     */
    private TextField timeColorField = new TextField(timeColorLabel, "" + ClockCanvas.timeColor, 8, TextField.NUMERIC);
    private TextField dateColorField = new TextField(dateColorLabel, "" + ClockCanvas.dateColor, 8, TextField.NUMERIC);
    private TextField positionField = new TextField(positionIntervalLabel, "" + ClockCanvas.positionIntervalSec, 8, TextField.NUMERIC);
    /**
     * A MULTIPLE group with one entry works as a check box. In commandAction, flags[0] holds its
     * state.
     */
    private ChoiceGroup showDateGroup = new ChoiceGroup("", Choice.MULTIPLE, new String[]{showDateLabel}, null);
    private ChoiceGroup backgroundImageGroup = new ChoiceGroup("", Choice.MULTIPLE, new String[]{backgroundImageLabel}, null);
    /**
     * Three characters allow values up to 999. AudioQueue passes the value straight to
     * VolumeControl.setLevel.
     */
    private TextField dayVolumeField = new TextField(dayVolumeLabel, "" + AudioQueue.dayVolume, 3, TextField.NUMERIC);
    private TextField nightVolumeField = new TextField(nightVolumeLabel, "" + AudioQueue.nightVolume, 3, TextField.NUMERIC);
    /**
     * Free text in the form HH-MM, five characters long. Save does not check it, and a value
     * AudioQueue cannot parse leaves the player's volume untouched.
     */
    private TextField nightBeginField = new TextField(nightBeginLabel, "" + AudioQueue.nightBegin, 5, TextField.ANY);
    private TextField nightEndField = new TextField(nightEndLabel, "" + AudioQueue.nightEnd, 5, TextField.ANY);
    /**
     * Two digits, so the spoken-time interval is at most 99 minutes. A value of 0 turns it off.
     */
    private TextField sayEveryField = new TextField(sayEveryLabel, "" + ClockCanvas.ringIntervalMin, 2, TextField.NUMERIC);
    private ChoiceGroup ring60Group = new ChoiceGroup("", Choice.MULTIPLE, new String[]{ring60Label}, null);
    private ChoiceGroup ring30Group = new ChoiceGroup("", Choice.MULTIPLE, new String[]{ring30Label}, null);

    public SettingsForm(ClockCanvas canvas) {
        super(settingsTitle);

        this.canvas = canvas;

        addCommand(cancelCommand);
        addCommand(saveCommand);
        addCommand(selectCommand);
        addCommand(resetCommand);

        append(backgroundColorField);
        append(timeColorField);
        append(dateColorField);
        append(positionField);
        append(showDateGroup);
        append(backgroundImageGroup);
        append(dayVolumeField);
        append(nightVolumeField);
        append(nightBeginField);
        append(nightEndField);
        append(sayEveryField);
        append(ring60Group);
        append(ring30Group);
        append(aboutText+"08/11/2006"+"\r\n"+aboutAuthor);

        // Each group has one entry, so each flag array has one element.
        showDateGroup.setSelectedFlags(new boolean[]{ClockCanvas.showDate});
        backgroundImageGroup.setSelectedFlags(new boolean[]{ClockCanvas.showBackgroundImage});
        ring60Group.setSelectedFlags(new boolean[]{ClockCanvas.ringEveryHour});
        ring30Group.setSelectedFlags(new boolean[]{ClockCanvas.ringHalfHour});

        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d){
        if (c == cancelCommand) {
            canvas.show();
        } else if (c == saveCommand) {
            // An empty numeric field would make parseInt throw below, so the form stays open with
            // no setting changed.
            TextField[] numericFields = {backgroundColorField, timeColorField, dateColorField, positionField, dayVolumeField, nightVolumeField, sayEveryField};
            try {
                // This pass only validates. The assignments below run only once all seven fields
                // have parsed, so a bad field leaves every setting as it was.
                for (int i = 0; i < numericFields.length; i++) {
                    Integer.parseInt(numericFields[i].getString());
                }
            } catch (NumberFormatException e) {
                return;
            }
            ClockCanvas.backgroundColor = Integer.parseInt(backgroundColorField.getString());
            ClockCanvas.timeColor = Integer.parseInt(timeColorField.getString());
            ClockCanvas.dateColor = Integer.parseInt(dateColorField.getString());
            ClockCanvas.positionIntervalSec = Integer.parseInt(positionField.getString());
            boolean[] flags = new boolean[showDateGroup.size()];
            showDateGroup.getSelectedFlags(flags);
            ClockCanvas.showDate = flags[0];
            flags = new boolean[backgroundImageGroup.size()];
            backgroundImageGroup.getSelectedFlags(flags);
            ClockCanvas.showBackgroundImage = flags[0];

            AudioQueue.dayVolume = Integer.parseInt(dayVolumeField.getString());
            AudioQueue.nightVolume = Integer.parseInt(nightVolumeField.getString());
            AudioQueue.nightBegin = nightBeginField.getString();
            AudioQueue.nightEnd = nightEndField.getString();

            ClockCanvas.ringIntervalMin = Integer.parseInt(sayEveryField.getString());

            flags = new boolean[ring60Group.size()];
            ring60Group.getSelectedFlags(flags);
            ClockCanvas.ringEveryHour = flags[0];
            flags = new boolean[ring30Group.size()];
            ring30Group.getSelectedFlags(flags);
            ClockCanvas.ringHalfHour = flags[0];

            // restore shows the canvas again and reloads the digits, which applies timeColor and
            // the background.
            canvas.restore();
        } else if (c == selectCommand) {
            new FileBrowser(this, selectBackgroundLabel, 1);
        } else if (c == resetCommand) {
            // null selects the built-in background. true shows the canvas at once, leaving the
            // form without applying its other edits.
            canvas.setBackground(null, true);
        }
    }
}
