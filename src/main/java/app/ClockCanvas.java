/*
 * A full-screen digital clock that draws HH:MM from a 12-frame digit strip over a colour and an
 * optional background image, with the date in the bottom-right corner. A Timer schedules a
 * TickTask built with this canvas once a second. tick repaints and, when the hour or minute
 * changes, queues chime clips and the spoken time into a fresh AudioQueue. loadDigits builds the
 * digit sprite. It must run after settings are loaded and again after they change, because it
 * bakes timeColor into the image and reloads the background. Keys open SettingsForm, exit, speak
 * the time or restart the video drawn over the canvas.
 */
package app;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

/**
 * Digital clock implementation
 */

public final class ClockCanvas extends Canvas implements PlayerListener {
  // Static settings variables
  public static int backgroundColor = 0x00FFFFFF;
  /**
   * loadDigits gives this colour to black digit pixels. A value of 0 leaves the image as drawn.
   */
  public static int timeColor = 0x40;
  public static int dateColor = 0x00FFFF00;
  public static String digitsImagePath = "/res/digits.png";
  /**
   * loadLocalizedStrings overwrites these in place. paint indexes them by Calendar.MONTH, which is
   * 0 for January.
   */
  public static String[] monthNames = {"january", "february", "march", "april", "may",
      "june", "july", "august", "september", "october", "november",
  "december"};
  /**
   * Seconds between random moves of the digits. A value of 0 keeps them centred.
   */
  public static int positionIntervalSec = 60;
  public static boolean showDate = true;
  public static boolean showBackgroundImage = true;
  /**
   * Minutes between spoken announcements in tick. A value of 0 turns them off.
   */
  public static int ringIntervalMin = 30;
  public static boolean ringEveryHour = true;
  public static boolean ringHalfHour = true;
  public static boolean repeatVideo = true;

  public Clock midlet;
  private Image digitsImage, backgroundImage;
  private Sprite digitSprite;
  private Player videoPlayer;
  private Random random = new Random(System.currentTimeMillis());
  private int digitX =0, digitY =0;
  /**
   * Counted in minutes since the epoch. Starting at the current minute keeps tick from announcing
   * in the minute the canvas is built.
   */
  private long lastRingMinute = (System.currentTimeMillis()/1000)/60, lastMinute, lastHour;
  public byte[] backgroundData = null;

  {
    // initializing date, time, etc
    Calendar c = Calendar.getInstance();
    // Seeding these with the current time means tick reacts only to a change, so nothing chimes at
    // startup.
    lastMinute = c.get(Calendar.MINUTE);
    lastHour = c.get(Calendar.HOUR_OF_DAY);
  }

  public ClockCanvas(Clock midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
    loadLocalizedStrings();

    // Creating timer
    Timer t = new Timer();
    // The first run comes after one second, then one run every second.
    t.scheduleAtFixedRate(new TickTask(this), 1000, 1000); 

      startVideo();
  }

  private void loadLocalizedStrings(){
    try {
      // Getting strings language file
      String locale = System.getProperty("microedition.locale");
      // A phone may report no locale; the strings set before, at first the built-in English ones, stay.
      if (locale == null) {
        return;
      }
      // Resources are named like Resource_en_US. If there is no exact match, only the language
      // part before the underscore is tried, so en-US falls back to Resource_en.
      locale = locale.replace('-', '_');
      DataInputStream ui;
      InputStream is = this.getClass().getResourceAsStream("/res/Resource_"+locale);
      if (is == null) {
        int pos = locale.indexOf('_');
        if (pos != -1) {
          locale = locale.substring(0, pos);
        }
        is = this.getClass().getResourceAsStream("/res/Resource_"+locale);
      }
      if (is != null) {
        // The file is a sequence of writeUTF strings in this fixed order: twelve month names, then
        // the form labels. A short file throws, and the strings read so far stay replaced.
        ui = new DataInputStream(is);
        // Getting strings from language file
        for (int i = 0; i < monthNames.length; i++) {
          monthNames[i] = ui.readUTF();
        }
        SettingsForm.settingsTitle = ui.readUTF();
        SettingsForm.cancelLabel = ui.readUTF();
        SettingsForm.selectLabel = ui.readUTF();
        SettingsForm.saveLabel = ui.readUTF();
        SettingsForm.backgroundColorLabel = ui.readUTF();
        SettingsForm.timeColorLabel = ui.readUTF();
        SettingsForm.dateColorLabel = ui.readUTF();
        SettingsForm.positionIntervalLabel = ui.readUTF();
        SettingsForm.showDateLabel = ui.readUTF();
        SettingsForm.aboutText = ui.readUTF();
        SettingsForm.aboutAuthor = ui.readUTF();
        SettingsForm.backgroundImageLabel = ui.readUTF();
        SettingsForm.dayVolumeLabel = ui.readUTF();
        SettingsForm.nightVolumeLabel = ui.readUTF();
        SettingsForm.nightBeginLabel = ui.readUTF();
        SettingsForm.nightEndLabel = ui.readUTF();
        SettingsForm.sayEveryLabel = ui.readUTF();
        SettingsForm.selectBackgroundLabel = ui.readUTF();
        SettingsForm.resetBackgroundLabel = ui.readUTF();
        SettingsForm.ring60Label = ui.readUTF();
        SettingsForm.ring30Label = ui.readUTF();
        is.close();
      }
    } catch (IOException e) {
    }
  }

  /**
   * Loading digits from file and prepare image and sprite
   */
  public final void loadDigits() {
    digitsImage = null;
    digitSprite = null;
    try {
      // loading image
      digitsImage = Image.createImage(digitsImagePath);
      if (timeColor != 0) {
        // Recoloring black pixels, keeping their alpha
        int[] imageRGB = new int[digitsImage.getWidth()*digitsImage.getHeight()];
        digitsImage.getRGB(imageRGB, 0, digitsImage.getWidth(), 0, 0, digitsImage.getWidth(), digitsImage.getHeight());
        for (int i = 0; i < imageRGB.length; i++) {
          if ((imageRGB[i] & 0xffffff) == 0) {
            imageRGB[i] = (imageRGB[i] & ~0xffffff) | timeColor;
          }
        }

        digitsImage = Image.createRGBImage(imageRGB, digitsImage.getWidth(), digitsImage.getHeight(), true);
      }
      // creating sprite for painting
      digitSprite = new Sprite(digitsImage, digitsImage.getWidth()/12, digitsImage.getHeight());
      // Centering digits
      digitX = (getWidth() - digitsImage.getWidth()*5/12)/2;
      // The strip holds 12 equal frames side by side, with digits in frames 0 to 9 and the colon
      // in frame 10. So HH:MM is five frames wide. For a 360-pixel strip each frame is 30 pixels
      // and the time is 150 pixels, so on a 240-pixel screen digitX is 45.
      digitY = (getHeight() - digitsImage.getHeight())/2;
      // Passing false leaves the choice of screen to the caller, such as restore.
      setBackground(backgroundData, false);
    } catch (IOException e) {
      digitsImage = null;
      digitSprite = null;
    }
  }

  // Spliting date/time numerals to digits
  private static byte[] digits(int num) {
    // The result is always two frame numbers: 7 gives {0,7} and 45 gives {4,5}. Callers pass hours
    // or minutes, so both digits stay below 10.
    if (num < 10) {
      return new byte[]{0, (byte) num};
    } else {
      return new byte[]{(byte)(num/10), (byte)(num%10)};
    }
  }

  public final void paint(Graphics g) {
    // Drawing color background
    g.setColor(backgroundColor);
    g.fillRect(0, 0, getWidth(), getHeight());

    // Drawing background image
    if (showBackgroundImage & (backgroundImage != null)) {
      g.drawImage(backgroundImage, 0, 0, Graphics.LEFT|Graphics.TOP);
    }

    // Getting current date and time
    Calendar c = Calendar.getInstance();
    int hours = c.get(Calendar.HOUR_OF_DAY);
    int minutes = c.get(Calendar.MINUTE);
    int seconds = c.get(Calendar.SECOND);
    int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
    int month = c.get(Calendar.MONTH);
    String monthName = monthNames[month];
    int year = c.get(Calendar.YEAR);

    if (showDate) {
      // Drawing date
      g.setColor(dateColor);
      String date = "" + dayOfMonth +" "+ monthName +" "+ year;
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
      // Drawn right-aligned, 4 pixels in from the right and bottom edges.
      g.drawString(date, getWidth() - g.getFont().stringWidth(date) - 4,
                                     getHeight() - g.getFont().getHeight() - 4,
                                     Graphics.LEFT|Graphics.TOP);
    }

    if (digitSprite != null) {
      int dateHeight = 0;
      if (showDate) {
        // The current font is the date font set just above, so this reserves its height plus both
        // margins at the bottom.
        dateHeight = 4*2 + g.getFont().getHeight();
      }
      try {
        if (positionIntervalSec != 0) {
          // The digits move on each paint whose second is a multiple of the interval. With the
          // default 60, that is second 0 only.
          if (seconds % positionIntervalSec == 0) {
            // abs(nextInt) divided by MAX_VALUE/range lies in 0..range. For a free width of 90,
            // the divisor is 23860929 and the result is at most 90. A range of 0 divides by zero,
            // and the catch centres the digits.
            digitX = Math.abs(random.nextInt())/(Integer.MAX_VALUE/(getWidth() - digitsImage.getWidth()*5/12));
            digitY = Math.abs(random.nextInt())/(Integer.MAX_VALUE/(getHeight() - dateHeight - digitsImage.getHeight()));
          }
        } else {
          digitX = (getWidth() - digitsImage.getWidth()*5/12)/2;
          digitY = (getHeight() - digitsImage.getHeight() - dateHeight)/2;
        }
      } catch (Exception e) {
        digitX = (getWidth() - digitsImage.getWidth()*5/12)/2;
        digitY = (getHeight() - digitsImage.getHeight() - dateHeight)/2;
      }

      int x = digitX, y = digitY;
      byte[] digits;
      // Drawing time
      // left hour digit
      digits = digits(hours);
      digitSprite.setFrame(digits[0]);
      digitSprite.setRefPixelPosition(x, y);
      digitSprite.paint(g);
      x+= digitsImage.getWidth()/12;

      // right hour digit
      digitSprite.setFrame(digits[1]);
      digitSprite.setRefPixelPosition(x, y);
      digitSprite.paint(g);
      x+= digitsImage.getWidth()/12;

      // colon
      if (seconds%2 == 0){
        digitSprite.setFrame(10);
        digitSprite.setRefPixelPosition(x, y);
        digitSprite.paint(g);
      }
      // The colon shows only on even seconds, but x advances every time so the minutes never
      // shift.
      x+= digitsImage.getWidth()/12;

      // left minute digit
      digits = digits(minutes);
      digitSprite.setFrame(digits[0]);
      digitSprite.setRefPixelPosition(x, y);
      digitSprite.paint(g);
      x+= digitsImage.getWidth()/12;

      // right minute digit
      digitSprite.setFrame(digits[1]);
      digitSprite.setRefPixelPosition(x, y);
      digitSprite.paint(g);
      x+= digitsImage.getWidth()/12;
    }
  }

  public final void tick(){
    repaint();

    // A new queue is made on each tick. Any entries it gets play through AudioQueue's shared
    // player and cut off a sound still playing.
    AudioQueue audioQueue = new AudioQueue(this);

    // Ringing time
    Calendar c = Calendar.getInstance();
    int hour = c.get(Calendar.HOUR_OF_DAY);
    int hour24 = hour;
    int min = c.get(Calendar.MINUTE);

    if (lastHour != hour) {
      lastHour = hour;
      if (ringEveryHour) {
        // The hour chime uses a 12-hour count: one every60 clip, then one every30 clip per hour.
        // 15:00 gives 3 clips and 0:00 gives 12.
        if (hour > 12) {
          hour-=12;
        }
        if (hour == 0) {
          hour = 12;
        }
        audioQueue.queue.addElement("/res/every60.amr");
        for (int i = 0; i < hour; i++) {
          audioQueue.queue.addElement("/res/every30.amr");
        }

      }
    }

    if (lastMinute != min) {
      lastMinute = min;

      // At the full hour the hour chime already fills the queue. So the half-hour clip plays there
      // only when the hour chime is off.
      if (min % 30 == 0) {
        if (ringHalfHour & audioQueue.queue.size() == 0) {
          audioQueue.queue.addElement("/res/every30.amr");
        }
      }
    }

    if (ringIntervalMin != 0) {
      long t = System.currentTimeMillis()/1000/60;
      // The test holds when t is a multiple of the interval, counted in minutes since the epoch,
      // so the minutes it lands on follow UTC rather than local time. lastRingMinute stops a
      // second announcement within the same minute, since tick runs every second.
      if ((t == t/ringIntervalMin*ringIntervalMin) && (lastRingMinute != t)) {
        lastRingMinute = t;
        // hour24 is used because hour may have been turned into a 12-hour value above. The null
        // entry tells AudioQueue to play the stream just built.
        TimeAnnouncer.announceTime(hour24, min);
        audioQueue.queue.addElement(null);
      }
    }

    audioQueue.playNext();
  }

  public final void keyPressed(int key) {
    int action = 0;

    try {
      // getGameAction may throw for a key that has no game action. The action then stays 0, which
      // matches none of the branches below.
      action = getGameAction(key);
    } catch(Exception e) {
      action = 0;
    }

    // Show settings (press key *)
    if (key == KEY_STAR) {
      midlet.display.setCurrent(new SettingsForm(this));
    }
    // Exit program (press key #)
    else if (key == KEY_POUND) {
      midlet.exit();
    }
    // Fire key - speak time
    else if (action == FIRE) {
      toggleAnnouncement();
    }
    else if (key == KEY_NUM8) {
     startVideo();
    }
  }

  public final void show() {
    midlet.display.setCurrent(this);
  }

  public final void restore() {
    // Display redecorate after return from settings form because
    // fullscreen mode was lost
    show();
    // Reloading the digit strip makes a new timeColor and background take effect.
    loadDigits();
  }

  private void toggleAnnouncement() {
    // FIRE works as a toggle: it stops any sound that is playing, and otherwise speaks the current
    // time.
    if (AudioQueue.isPlaying()) {
      AudioQueue.stopPlayback();
    } else {
      // Ringing time
      Calendar c = Calendar.getInstance();
      int hour = c.get(Calendar.HOUR_OF_DAY);
      int min = c.get(Calendar.MINUTE);

      AudioQueue audioQueue = new AudioQueue(this);
      TimeAnnouncer.announceTime(hour, min);
      audioQueue.queue.addElement(null);
      audioQueue.playNext();
    }
  }

  public final void setBackground(byte[] data, boolean show) {
    backgroundData = data;

    try {
      // The image is cleared first, so a failed decode leaves no image and paint skips it. Null
      // data means the built-in background is used.
      backgroundImage = null;
      if (backgroundData != null) {
        backgroundImage = Image.createImage(backgroundData, 0, backgroundData.length);
      } else {
        backgroundImage = Image.createImage("/res/background.png");
      }
      if (show) {
        midlet.display.setCurrent(this);
      }
    } catch (Exception e) {
    }
  }

  private void startVideo() {
    try {
      // Key 8 starts the video again, so the player started before is closed first.
      if (videoPlayer != null) {
        videoPlayer.close();
      }
      Player p = Manager.createPlayer((Class.forName("javax.microedition.media.Player")).getResourceAsStream("/res/dulo.3gp"), "video/3gpp");
      videoPlayer = p;
      p.realize();
      VideoControl vc = (VideoControl)p.getControl("VideoControl");

      if (vc != null) {
        vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
        vc.setDisplayFullScreen(false);
        // The video is shown at two thirds of its size, centred horizontally, 24 pixels from the
        // top. A 176-pixel-wide source becomes 117 wide at x 61 on a 240-pixel screen.
        vc.setDisplayLocation((getWidth() - vc.getSourceWidth()*2/3)/2, 24);
        vc.setDisplaySize(vc.getSourceWidth()*2/3, vc.getSourceHeight()*2/3);
        vc.setVisible(true);
      }

      // Only the video player reports to this listener. AudioQueue registers itself on its own
      // players.
      p.addPlayerListener(this);
      p.start();
    } catch (Exception e) {
      // Unable to play video
    }
  }

  public final void playerUpdate(Player player, String event, Object eventData) {
    // At end of media the video starts again when repeatVideo is set and is stopped otherwise. All
    // other events are ignored.
    if (player != null && event == PlayerListener.END_OF_MEDIA && repeatVideo) {
      try {
        player.start();
      } catch (Exception e) {
      }
      return;
    }
    if (player != null && event == PlayerListener.END_OF_MEDIA && !repeatVideo) {
      try {
        player.stop();
      } catch (Exception e) {
      }
      return;
    }
  }

}
