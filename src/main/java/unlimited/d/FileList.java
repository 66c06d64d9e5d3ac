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
public interface FileList extends ItemSelectable {
    void setFolderIcon(Image folder);

    void setFileIcon(Image file);

    void setOpenFolderIcon(Image openFolder);

    void setComputerIcon(Image computer);

    void setVolumeIcon(Image volume);

    void setDesktopIcon(Image desktop);

    void setMyDocumentsIcon(Image myDocuments);

    void setHomeIcon(Image home);

    void setFloppyIcon(Image floppy);

    void setLabels(Properties labels);

    void setTopLabel(String topLabel);

    void setSeparator(String separator);

    void setHideTitles(boolean hideTitles);

    void addActionListener(ActionListener listener);

    void setEntries(Vector entries);

    void setMultiple(boolean multiple);

    /** The first selected row, -1 for none. */
    int getSelectedIndex();

    /** The text of a row, "" for none. */
    String getEntry(int row);

    /** The selected entries. */
    Vector getSelectedEntries();
}
