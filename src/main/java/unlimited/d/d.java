package unlimited.d;

import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.Vector;

/**
 * The chooser's file list: the places HOME, DESKTOP and MYDOCS, then the entries of a folder.
 * Opening an entry fires an action with its text, a column title one with "NAME", "SIZE" or "DATE";
 * a change of the selection fires an item event.
 */
public interface d extends ItemSelectable {
    void case_(Image folder);

    void try__3(Image file);

    void a(Image openFolder);

    void for__3(Image computer);

    void byte__2(Image volume);

    void if__4(Image desktop);

    void new__3(Image myDocuments);

    void do__4(Image home);

    void int__3(Image floppy);

    void a(Properties labels);

    void a(String topLabel);

    void do_(String separator);

    void if__5(boolean hideTitles);

    void a(ActionListener listener);

    void a(Vector entries);

    void a(boolean multiple);

    /** The first selected row, -1 for none. */
    int a();

    /** The text of a row, "" for none. */
    String if_(int row);

    /** The selected entries. */
    Vector for_();
}
