package unlimited.d;

import java.awt.Component;
import java.awt.ScrollPane;

/** The scrolling pane of the chooser's file list. */
public class FileListPane extends ScrollPane {
    public void setList(Component list) {
        add(list);
    }
}
