/*
 * Exercises the file chooser that Browse opens, against a fresh temporary folder for each test.
 * The tests pick files into the upload field, check that Cancel or closing the window keeps the
 * field unchanged, start the plugin in its local folder and use the native FileDialog. They also
 * filter, sort by clicking column titles, and navigate. Browse runs on its own thread because the
 * chooser blocks while it is shown. The static helpers find components, click list rows and read
 * the listed rows.
 */
package unlimited.ftp;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import unlimited.d.ImageButton;

public class BrowseTest extends AppletCase {
    String dir;

    @Before
    public void makeFolder() throws Exception {
        // Fixed sizes (4, 5000 and 3000 bytes) and modification times give set orders. By size the
        // order is a.txt, c.dat, b.log. b.log has the smaller time value, so it sorts before
        // c.dat, and a.txt, written just now, sorts last.
        File folder = Files.createTempDirectory("pick").toFile();
        dir = folder.getPath();
        Files.write(new File(folder, "a.txt").toPath(), new byte[4]);
        Files.write(new File(folder, "b.log").toPath(), new byte[5000]);
        Files.write(new File(folder, "c.dat").toPath(), new byte[3000]);
        new File(folder, "b.log").setLastModified(1000000000000L);
        new File(folder, "c.dat").setLastModified(1200000000000L);
        new File(folder, "sub").mkdir();
        Files.write(new File(folder, "sub/d.txt").toPath(), new byte[1]);
    }

    /**
     * Searches depth-first in component order and returns the first match, or null. When a label
     * is given, the match is cast to Button, so a label only works when searching for buttons.
     */
    static <T> T find(Container container, Class<T> type, String label) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (label == null || label.equals(((Button) c).getLabel())))
                return type.cast(c);
            T inside = c instanceof Container ? find((Container) c, type, label) : null;
            if (inside != null)
                return inside;
        }
        return null;
    }

    static unlimited.d.FileListCanvas list(Container chooser) {
        return find(chooser, unlimited.d.FileListCanvas.class, null);
    }

    /** Clicks row of the list (-2 is the column titles). */
    static void click(unlimited.d.FileListCanvas list, int row, int x, int modifiers, int count) {
        // Each row is 18 px high, and row -2 starts at the top, so y lands 5 px into the row. For
        // example, row -2 gives y=5 (the titles) and row 3 gives y=95.
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, modifiers, x, (row + 2) * 18 + 5, count, false));
    }

    static void press(Container container, String label) {
        Button button = find(container, Button.class, label);
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, label));
    }

    /**
     * Reads entries from index 3 until getEntry returns "". Row numbers passed to click use the
     * same indexing, so row 3 is the first listed entry.
     */
    static String rows(unlimited.d.FileListCanvas list) {
        String rows = "";
        for (int row = 3; !list.getEntry(row).equals(""); row++)
            rows += list.getEntry(row) + " ";
        return rows.trim();
    }

    /** Presses Browse as the user does, and waits for the chooser to show. */
    static Thread browse(UUpload applet, Class<? extends Window> type) throws Exception {
        // actionPerformed blocks while the modal chooser is open, so it runs on a separate thread
        // and the test thread operates the dialog meanwhile.
        Thread thread = new Thread(() -> applet.actionPerformed(new ActionEvent(applet.browseButton, 0, "")));
        thread.start();
        // Polls every 50 ms with no limit until a showing window of the requested type exists.
        while (shown(type) == null)
            Thread.sleep(50);
        Thread.sleep(300); // the modal wait begins after the window shows
        return thread;
    }

    /**
     * Returns the first showing window of the type among all open windows, or null.
     */
    static <T extends Window> T shown(Class<T> type) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return type.cast(w);
        return null;
    }

    @Test
    public void browsePicksFilesIntoTheField() throws Exception {
        // The single filter admits *.txt and *.log, so c.dat is not listed. The folder comes
        // first, with a trailing slash.
        UUpload applet = uupload("LOCALDIR", dir, "showsizeanddate", "true", "filefilter1", "Text (*.txt,*.log)");
        Thread browsing = browse(applet, unlimited.d.FileChooser.class);
        unlimited.d.FileListCanvas list = list(applet.fileDialog);
        assertEquals("sub/ a.txt b.log", rows(list));
        // A plain click selects a.txt (row 4), and a Ctrl-click adds b.log (row 5). Open writes
        // both full paths joined by ";".
        click(list, 4, 30, 0, 1);
        click(list, 5, 30, InputEvent.CTRL_DOWN_MASK, 1);
        press(applet.fileDialog, "Open");
        browsing.join();
        assertEquals(dir + "/a.txt;" + dir + "/b.log", applet.fileField.getText());
        assertTrue(applet.sendButton.isEnabled());

        browsing = browse(applet, unlimited.d.FileChooser.class);
        // Reopening starts the path field in the same folder.
        assertEquals(dir, find(applet.fileDialog, TextField.class, null).getText());
        press(applet.fileDialog, "Cancel");
        browsing.join();
        assertEquals(dir + "/a.txt;" + dir + "/b.log", applet.fileField.getText());

        browsing = browse(applet, unlimited.d.FileChooser.class);
        // Closing the window with a row selected leaves the field unchanged, just as Cancel does.
        click(list, 4, 30, 0, 1);
        applet.fileDialog.dispatchEvent(new WindowEvent(applet.fileDialog, WindowEvent.WINDOW_CLOSING));
        browsing.join();
        assertEquals(dir + "/a.txt;" + dir + "/b.log", applet.fileField.getText());
    }

    @Test
    public void pluginBrowsesFromItsLocalDir() throws Exception {
        // Starting from fileset "x", the picked file is appended after it with ";".
        UUpload applet = (UUpload) open("unlimited.ftp.UUploadPlugin", "fileset", "x").applet;
        applet.setLocalDir(dir + "/sub");
        Thread browsing = browse(applet, unlimited.d.FileChooser.class);
        // In sub, d.txt is the only entry, at row 3.
        click(list(applet.fileDialog), 3, 30, 0, 1);
        press(applet.fileDialog, "Open");
        browsing.join();
        assertEquals("x;" + dir + "/sub/d.txt", applet.fileField.getText());
    }

    @Test
    public void nativeDialogOpensAtTheRootAndAddsTheFile() throws Exception {
        // With browsenative set, an AWT FileDialog opens at "/". Setting the directory and file
        // and then hiding the dialog mimics a user's choice, and the field receives directory plus
        // file.
        UUpload applet = uupload("browsenative", "true");
        Thread browsing = browse(applet, FileDialog.class);
        FileDialog dialog = shown(FileDialog.class);
        assertEquals("/", dialog.getDirectory());
        dialog.setDirectory(dir + "/");
        dialog.setFile("c.dat");
        dialog.setVisible(false);
        browsing.join();
        assertEquals(dir + "/c.dat", applet.fileField.getText());
    }

    @Test
    public void chooserFiltersSortsAndNavigates() throws Exception {
        UUpload applet = uupload("filefilter1", "Data (*.dat)", "filefilter2", "All Files (*.*)");
        unlimited.d.FileChooser chooser = applet.fileDialog;
        chooser.navigate(dir);
        unlimited.d.FileListCanvas list = list(chooser);
        assertEquals("sub/ c.dat", rows(list));
        Choice filter = find(chooser, Choice.class, null);
        // Choice.select does not send an ItemEvent, so the event is dispatched by hand to make the
        // chooser re-filter.
        filter.select(1);
        filter.dispatchEvent(new ItemEvent(filter, ItemEvent.ITEM_STATE_CHANGED, "All Files (*.*)", ItemEvent.SELECTED));
        assertEquals("sub/ a.txt b.log c.dat", rows(list));
        // The title click at width minus 150 sorts by size: 4, 3000, then 5000 bytes. The click at
        // width minus 60 sorts by date: b.log, c.dat, then a.txt. In both orders the folder stays
        // first.
        click(list, -2, list.getWidth() - 150, 0, 1);
        assertEquals("sub/ a.txt c.dat b.log", rows(list));
        click(list, -2, list.getWidth() - 60, 0, 1);
        assertEquals("sub/ b.log c.dat a.txt", rows(list));

        // A double-click on row 3 (sub/) enters the folder and also moves the engine's local
        // directory. The first ImageButton found is pressed to go back to the parent folder.
        click(list, 3, 30, 0, 2);
        assertEquals(dir + "/sub", applet.engine.getLocalDir());
        assertEquals("d.txt", rows(list));
        ImageButton up = find(chooser, ImageButton.class, null);
        up.dispatchEvent(new MouseEvent(up, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
        assertEquals(dir, applet.engine.getLocalDir());

        TextField path = find(chooser, TextField.class, null);
        // A typed path that does not exist is rejected, and the field reverts to the current
        // folder.
        path.setText(dir + "/missing");
        path.dispatchEvent(new ActionEvent(path, ActionEvent.ACTION_PERFORMED, ""));
        assertEquals(dir, path.getText());
        // A double-click on row 0 goes to the user's home folder.
        click(list, 0, 30, 0, 2);
        assertEquals(System.getProperty("user.home"), applet.engine.getLocalDir());

        applet.clearFileFilters();
        applet.addFileFilter("Logs (*.log)");
        // The filter change only shows in the list after navigating again.
        chooser.navigate(dir);
        assertEquals(1, chooser.getFilterCount());
        assertEquals("sub/ b.log", rows(list));
        // After clicking b.log and then Ctrl-clicking the folder, getSelected returns the folder
        // path with its trailing slash.
        click(list, 4, 30, 0, 1);
        click(list, 3, 30, InputEvent.CTRL_DOWN_MASK, 1);
        assertEquals(dir + "/sub/", chooser.getSelected());
    }
}
