package unlimited.d;

import java.awt.Component;
import java.awt.ScrollPane;

/** The scrolling pane of the chooser's file list. */
public class h extends ScrollPane {
    public void a(Component list) {
        add(list);
    }
}
