/*
 * Shows a selectable list of files and folders, starting from the file system roots and descending
 * one folder per selection, and sets a chosen picture as the clock canvas background. The mode
 * passed in decides which file endings are listed. Folders are recognised by a trailing slash and
 * are listed in every mode. Back returns to the settings form without changing anything.
 */
package app;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class FileBrowser extends List implements CommandListener {
    private SettingsForm parent;
    private Command backCommand = new Command(SettingsForm.cancelLabel, Command.CANCEL, 0);
    private Command selectCommand = new Command(SettingsForm.selectLabel, Command.OK, 0);
    /**
     * Empty means the list shows the roots; otherwise it holds the folder path passed to
     * FileLister.
     */
    private String currentDir = "";
    /**
     * 1 lists images; 2 lists GIF, 3GP and MP4; 3 and 4 list MP3 and MID; any other value lists
     * folders only.
     */
    private int filterMode = 0;

    public FileBrowser(SettingsForm parent, String title, int mode) {
        super(title, Choice.IMPLICIT);
        this.parent = parent;
        filterMode = mode;
        this.addCommand(backCommand);
        this.addCommand(selectCommand);
        this.setSelectCommand(selectCommand);
        this.setCommandListener(this);
        Clock.display.setCurrent(this);
        reload();
    }

    private void reload() {
        // Clears the old entries, so each folder change shows only the new folder's listing.
        deleteAll();
        String[] listing = null;
        if (currentDir.equals("")) {
            listing = FileLister.listRoots();
        } else {
            FileLister fl = new FileLister(currentDir);
            listing = fl.list();
        }
        if (listing != null) {
            for (int i = 0; i < listing.length; i++) {
                String upperName = listing[i].toUpperCase();
                boolean add = false;
                if (filterMode == 1) {
                    // Endings are compared in upper case, so .jpg and .JPG both match.
                    if (upperName.endsWith(".JPG") |
                            upperName.endsWith(".GIF") |
                            upperName.endsWith(".PNG") |
                            upperName.endsWith(".BMP")) add = true;
                } else if (filterMode == 2) {
                    if (upperName.endsWith(".GIF") |
                            upperName.endsWith(".3GP") |
                            upperName.endsWith(".MP4")) add = true;
                } else if (filterMode == 3 | filterMode == 4) {
                    if (upperName.endsWith(".MP3") |
                            upperName.endsWith(".MID")) add = true;
                }
                if (add) {
                    append(listing[i], null);
                }
                // This check is separate from the filter, so folders stay reachable in every mode.
                if (upperName.endsWith("/")) {
                    append(listing[i], null);
                }
            }
        }
    }
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            Clock.display.setCurrent(parent);
            return;
        }
        if (command == selectCommand) {
            int item = getSelectedIndex();
            // getSelectedIndex returns -1 when the list is empty, so selecting then does nothing.
            if (item == -1) return;
            String upperName = getString(item).toUpperCase();
            // Only an image chosen in mode 1 is acted on; a file picked in any other mode falls
            // through and nothing happens.
            if ((upperName.endsWith(".JPG") |
                    upperName.endsWith(".GIF") |
                    upperName.endsWith(".PNG") |
                    upperName.endsWith(".BMP")) & filterMode == 1) {
                FileLister fl = new FileLister(getString(item));
                parent.canvas.setBackground(fl.loadImage(), true);
                return;
            }
            if (upperName.endsWith("/")) {
                // The selected entry string itself becomes currentDir and is passed to FileLister
                // unchanged.
                currentDir = getString(item);
                reload();
                return;
            }
        }
    }
}
