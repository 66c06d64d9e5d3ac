/*
 * Paints a list of rows on a canvas and turns mouse and key input into selection changes and
 * action events. setEntries rebuilds the rows as the three place keys followed by the given
 * entries, and clears the selection. paint and clicked both map rows to pixel lines through ROW
 * and firstRow, so they must agree on where the title and top-label lines are. Single clicks fire
 * item events; double clicks, Enter and clicks on the column titles fire action events through the
 * multicaster.
 */
package unlimited.d;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/** The file list drawn in rows: column titles, the top label, the places, then the entries. */
public class FileListCanvas extends Canvas implements FileList {
    /**
     * Height in pixels of every line, including the titles and the top label.
     */
    static final int ROW = 18;
    private static final String[] PLACES = {"HOME", "DESKTOP", "MYDOCS"};
    private Image folder, file, openFolder, computer, volume, desktop, myDocuments, home, floppy;
    private Properties labels = new Properties();
    private String top = "";
    private String separator = "/";
    private boolean hideTitles = false;
    private boolean multiple = false;
    private ActionListener actionListener = null;
    private ItemListener itemListener = null;
    /**
     * Rows 0 to 2 are the place keys and later rows are the entries. Their text comes from
     * toString, and plain files are cast to File when painted.
     */
    private Vector rows = new Vector();
    /**
     * Integer row indexes in the order they were selected; the first is what getSelectedIndex
     * reports.
     */
    private Vector chosen = new Vector();
    private FileListPane pane = null;

    public FileListCanvas() {
        setEntries(new Vector());
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                clicked(e);
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Enter opens the first selected row, place or entry, just as a double click does.
                if(e.getKeyCode() == KeyEvent.VK_ENTER && getSelectedIndex() >= 0)
                    fire(getEntry(getSelectedIndex()));
            }
        });
    }

    public void setFolderIcon(Image x) { folder = x; }

    public void setFileIcon(Image x) { file = x; }

    public void setOpenFolderIcon(Image x) { openFolder = x; }

    public void setComputerIcon(Image x) { computer = x; }

    public void setVolumeIcon(Image x) { volume = x; }

    public void setDesktopIcon(Image x) { desktop = x; }

    public void setMyDocumentsIcon(Image x) { myDocuments = x; }

    public void setHomeIcon(Image x) { home = x; }

    public void setFloppyIcon(Image x) { floppy = x; }

    public void setLabels(Properties p) { labels = p; }

    public void setTopLabel(String label) { top = label; }

    public void setSeparator(String s) { separator = s; }

    public void setHideTitles(boolean hide) { hideTitles = hide; }

    public void setMultiple(boolean m) { multiple = m; }

    public void setPane(FileListPane scrollPane) { pane = scrollPane; }

    public void addActionListener(ActionListener l) { actionListener = AWTEventMulticaster.add(actionListener, l); }

    public void addItemListener(ItemListener l) { itemListener = AWTEventMulticaster.add(itemListener, l); }

    public void removeItemListener(ItemListener l) { itemListener = AWTEventMulticaster.remove(itemListener, l); }

    public Object[] getSelectedObjects() { return getSelectedEntries().toArray(); }

    public void setEntries(Vector entries) {
        rows = new Vector();
        for(int x = 0; x < PLACES.length; ++x)
            rows.addElement(PLACES[x]);
        rows.addAll(entries);
        chosen = new Vector();
        // The height grows with the row count, so the canvas is resized and the pane laid out
        // again to update its scroll range.
        setSize(getPreferredSize());
        if(pane != null)
            pane.doLayout();
        repaint();
    }

    public int getSelectedIndex() {
        return chosen.isEmpty() ? -1 : ((Integer)chosen.elementAt(0)).intValue();
    }

    public String getEntry(int row) {
        return row < 0 || row >= rows.size() ? "" : rows.elementAt(row).toString();
    }

    public Vector getSelectedEntries() {
        Vector entries = new Vector();
        for(int x = 0; x < chosen.size(); ++x) {
            int row = ((Integer)chosen.elementAt(x)).intValue();
            // Place rows are left out, so selecting only HOME gives an empty vector.
            if(row >= PLACES.length)
                entries.addElement(rows.elementAt(row));
        }
        return entries;
    }

    private int firstRow() {
        return hideTitles ? 1 : 2;
    }

    public Dimension getPreferredSize() {
        int width = pane == null ? 0 : pane.getViewportSize().width;
        // Ten rows with titles need (10 + 2) * 18 = 216 pixels. The width follows the viewport but
        // never falls below 340.
        return new Dimension(Math.max(width, 340), (rows.size() + firstRow()) * ROW);
    }

    private void clicked(MouseEvent e) {
        requestFocus();
        int line = e.getY() / ROW;
        int row = line - firstRow();
        if(!hideTitles && line == 0) {
            chosen = new Vector();
            repaint();
            int x = e.getX();
            // The selection is cleared first. The title line is then split by x: left of the size
            // column fires NAME, the next 70 pixels fire SIZE, and the rest fires DATE.
            fire(x < sizeColumn() ? "NAME" : x < sizeColumn() + 70 ? "SIZE" : "DATE");
            return;
        }
        if(row < 0 || row >= rows.size())
            return;
        Integer index = Integer.valueOf(row);
        if(e.getClickCount() == 2) {
            chosen = new Vector();
            chosen.addElement(index);
            fire(getEntry(row));
            return;
        }
        // With multiple on, Ctrl or Shift toggles only the clicked row; otherwise the selection
        // becomes that row alone.
        if(multiple && (e.isControlDown() || e.isShiftDown())) {
            if(!chosen.removeElement(index))
                chosen.addElement(index);
        }
        else {
            chosen = new Vector();
            chosen.addElement(index);
        }
        repaint();
        if(itemListener != null)
            itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, rows.elementAt(row), ItemEvent.SELECTED));
    }

    private void fire(String command) {
        if(actionListener != null)
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
    }

    private int sizeColumn() {
        // The size column starts 190 pixels from the right edge and the date column 70 pixels
        // after it, so both move with the canvas width.
        return getSize().width - 190;
    }

    public void paint(Graphics g) {
        int ascent = g.getFontMetrics().getAscent();
        int line = 0;
        if(!hideTitles) {
            g.setColor(Color.lightGray);
            g.fillRect(0, 0, getSize().width, ROW);
            g.setColor(Color.black);
            g.drawString(labels.getProperty("LABEL.NAME"), 4, ascent);
            g.drawString(labels.getProperty("LABEL.SIZE"), sizeColumn(), ascent);
            g.drawString(labels.getProperty("LABEL.DATE"), sizeColumn() + 70, ascent);
            line = 1;
        }
        g.drawImage(computer, 2, line * ROW + 1, 16, 16, this);
        g.drawString(top, 22, line * ROW + ascent);
        for(int row = 0; row < rows.size(); ++row) {
            int y = (row + firstRow()) * ROW;
            String text = getEntry(row);
            // Entries default to the file icon. Text starting with the separator gets a volume or
            // floppy icon, and text ending with it gets a folder icon, drawn open when selected.
            Image icon = file;
            int indent = 2;
            boolean selected = chosen.contains(Integer.valueOf(row));
            if(selected) {
                g.setColor(new Color(200, 215, 255));
                g.fillRect(0, y, getSize().width, ROW);
                g.setColor(Color.black);
            }
            // Place rows show their label from the LABEL. keys, with their own icon and an indent
            // under the top label.
            if(row < PLACES.length) {
                icon = row == 0 ? home : row == 1 ? desktop : myDocuments;
                text = labels.getProperty("LABEL." + text);
                indent = 20;
            }
            else if(text.startsWith(separator))
                icon = text.indexOf("A:") != -1 ? floppy : volume;
            else if(text.endsWith(separator))
                icon = selected ? openFolder : folder;
            else {
                File entry = (File)rows.elementAt(row);
                // Sizes round up to whole kilobytes: 1 and 1024 bytes both show 1 KB, and 1025
                // bytes shows 2 KB. Only these plain entries are cast to File.
                g.drawString((entry.length() + 1023) / 1024 + " KB", sizeColumn(), y + ascent);
                g.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(entry.lastModified())),
                             sizeColumn() + 70, y + ascent);
            }
            g.drawImage(icon, indent, y + 1, 16, 16, this);
            g.drawString(text, indent + 20, y + ascent);
        }
    }
}
