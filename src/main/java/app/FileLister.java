package app;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * The phone's file system for the browsers. They hand over a bare entry name as listed (a root
 * such as "c/", then "photos/", then "cat.png"), so a name is resolved against the folder listed
 * last; listRoots starts again from the roots.
 */
public final class FileLister {
    private static String listedDir = "";
    private String path;

    public FileLister(String name) {
        path = listedDir + name;
    }

    public static String[] listRoots() {
        listedDir = "";
        return toArray(FileSystemRegistry.listRoots());
    }

    /**
     * Folders end in "/"; null when the folder can't be read.
     */
    public final String[] list() {
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
            try {
                String[] names = toArray(fc.list());
                listedDir = path;
                return names;
            } finally {
                fc.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The file's bytes; null when it can't be read.
     */
    public final byte[] loadImage() {
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
            try {
                byte[] data = new byte[(int) fc.fileSize()];
                DataInputStream in = fc.openDataInputStream();
                in.readFully(data);
                in.close();
                return data;
            } finally {
                fc.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String[] toArray(Enumeration e) {
        Vector names = new Vector();
        while (e.hasMoreElements()) {
            names.addElement(e.nextElement());
        }
        String[] array = new String[names.size()];
        names.copyInto(array);
        return array;
    }
}
