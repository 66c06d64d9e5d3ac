package unlimited.e;

import java.util.Vector;

/** A file filter of the chooser: its name and the extensions it shows ("*" for all). */
public class FileFilter {
    private String name;
    private Vector extensions = new Vector();

    public FileFilter(String name) {
        this.name = name;
    }

    public void addExtension(String extension) {
        extensions.addElement(extension);
    }

    public Vector getExtensions() {
        return extensions;
    }

    public String toString() {
        return name;
    }
}
