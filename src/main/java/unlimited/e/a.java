package unlimited.e;

import java.util.Vector;

/** A file filter of the chooser: its name and the extensions it shows ("*" for all). */
public class a {
    private String name;
    private Vector extensions = new Vector();

    public a(String name) {
        this.name = name;
    }

    public void a(String extension) {
        extensions.addElement(extension);
    }

    public Vector if__2() {
        return extensions;
    }

    public String toString() {
        return name;
    }
}
