/*
 * Starts the clock: builds the canvas, restores saved settings from two DataStore records, and
 * keeps the current screen across pause and resume. The settings live in static fields of
 * ClockCanvas and AudioQueue. saveSettings writes them back as 13 strings plus the background
 * bytes when the MIDlet is destroyed.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Clock extends MIDlet {
	public static Display display;

	private Displayable savedDisplayable = null; 	
	/**
	 * Field initializers run before the constructor body. So the canvas is built, and its timer
	 * and video are started, while the settings still hold their defaults.
	 */
	private ClockCanvas canvas = new ClockCanvas(this);
	
	public Clock() {
		display = Display.getDisplay(this);
		
		// Settings must be loaded before loadDigits, which reads timeColor and
		// backgroundData.
		loadSettings();
		canvas.loadDigits();
	}

	public final void startApp() {
		if (savedDisplayable == null) {
			display.setCurrent(canvas);
		} else {
			display.setCurrent(savedDisplayable);
		}
	}

	public final void pauseApp() {
		// The current screen is remembered so that startApp can return to it after a pause, for
		// example to the settings form.
		savedDisplayable = display.getCurrent();
	}

	public final void destroyApp(boolean unconditional){
		saveSettings();
		savedDisplayable = null;
		display.setCurrent(null);
	}

	public final void exit(){
		destroyApp(false);
		// The platform does not call destroyApp after notifyDestroyed, so exit runs it itself to
		// save the settings first.
		notifyDestroyed();
	}

	private void saveSettings() {
		try {
			// The index of each value must match the index loadSettings parses it from.
			String[] vars = new String[13];
			vars[0] = "" + ClockCanvas.backgroundColor;
			vars[1] = "" + ClockCanvas.timeColor;
			vars[2] = "" + ClockCanvas.dateColor;
			vars[3] = "" + ClockCanvas.positionIntervalSec;
			vars[4] = ClockCanvas.showDate? "true": "false";
			vars[5] = ClockCanvas.showBackgroundImage? "true": "false";
			vars[6] = AudioQueue.nightBegin;
			vars[7] = AudioQueue.nightEnd;
			vars[8] = "" + AudioQueue.dayVolume;
			vars[9] = "" + AudioQueue.nightVolume;
			vars[10] = "" + ClockCanvas.ringIntervalMin;
			vars[11] = ClockCanvas.ringEveryHour? "true": "false";
			vars[12] = ClockCanvas.ringHalfHour? "true": "false";
			new DataStore("SETTINGS").writeStrings(vars);
			
			new DataStore("BACKGROUND").writeBytes(canvas.backgroundData);
		} catch (Exception e) {
		}
	}
	private void loadSettings() {
		try {
			DataStore rec = new DataStore("SETTINGS");
			String[] vars = rec.readStrings();
			// A missing record or a bad value throws and ends loading at that point. Fields set
			// before the failure keep the loaded values, and the rest keep their defaults.
			// backgroundData then stays null, so the built-in background is used.
			ClockCanvas.backgroundColor = Integer.parseInt(vars[0]);
			ClockCanvas.timeColor = Integer.parseInt(vars[1]);
			ClockCanvas.dateColor = Integer.parseInt(vars[2]);
			ClockCanvas.positionIntervalSec = Integer.parseInt(vars[3]);
			ClockCanvas.showDate = vars[4].equals("true")? true: false;
			ClockCanvas.showBackgroundImage = vars[5].equals("true")? true: false;
			AudioQueue.nightBegin = vars[6];
			AudioQueue.nightEnd = vars[7];
			AudioQueue.dayVolume = Integer.parseInt(vars[8]);
			AudioQueue.nightVolume = Integer.parseInt(vars[9]);
			ClockCanvas.ringIntervalMin = Integer.parseInt(vars[10]);
			ClockCanvas.ringEveryHour = vars[11].equals("true")? true: false;
			ClockCanvas.ringHalfHour = vars[12].equals("true")? true: false;
			
			rec = new DataStore("BACKGROUND");
			canvas.backgroundData = rec.readBytes();
		} catch (Exception e) {
		}
	}
}
