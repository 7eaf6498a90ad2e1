/*
 * Shows a selectable list of file-system roots or directory entries for choosing a background
 * image. The constructor makes the list current and fills it. Choosing an image entry hands the
 * loaded image to the owner's canvas, while a name ending in "/" becomes the path and the list is
 * refilled. Cancel returns to the owning form.
 */
package app;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class FileBrowserScreen
		extends List
		implements CommandListener {
	
	private SettingsForm owner;
	private Command backCommand = new Command(SettingsForm.cancelLabel, Command.CANCEL, 0);
	private Command selectCommand = new Command(SettingsForm.selectLabel, Command.OK, 0);
	/**
	 * Empty means the list shows roots rather than a directory's entries.
	 */
	private String currentPath;
	
	public FileBrowserScreen(SettingsForm owner) {
		super("", Choice.IMPLICIT);
		currentPath = "";
		this.owner = owner;
		this.addCommand(backCommand);
		this.addCommand(selectCommand);
		// Registering it as the select command routes implicit-list activation through
		// commandAction.
		this.setSelectCommand(selectCommand);
		this.setCommandListener(this);
		owner.canvas.midlet.display.setCurrent(this);
		refreshList();
	}
	
	private void refreshList() {
		int i, len;
		String[] list;
		
		// Cleared first so entries never accumulate across refreshes.
		deleteAll();
		if (currentPath.equals("")) {
			list = FileLister.listRoots();
		}
		else {
			FileLister node = new FileLister(currentPath);
			
			list = node.list();
		}
		// A null listing leaves the list empty.
		if (list != null) {
			for (i = 0, len = list.length; i < len; i++) {
				append(list[i], null);
			}
		}
	}

	public final void commandAction(Command cmd,
	                                Displayable displayable) {

		if (cmd == backCommand) {
			owner.canvas.midlet.display.setCurrent(owner);
		}
		else if (cmd == selectCommand) {
			int index = this.getSelectedIndex();
			if (index != -1) {
				// Uppercased so extension checks ignore case, e.g. "pic.png" matches ".PNG".
				String file = this.getString(index).toUpperCase();
				// Image files become the background; entries ending in "/" are opened as directories
				if (file.endsWith(".JPG") | file.endsWith(".PNG") | file.endsWith(".GIF") | file.endsWith(".BMP")) {
					FileLister node = new FileLister(file);
					owner.canvas.setBackground(node.loadImage(), true);
				}
				else if (file.endsWith("/")) {
					currentPath = file;
					refreshList();
				}
			}
		}
	}
}
