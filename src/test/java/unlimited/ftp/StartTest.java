/*
 * Checks how the applet starts from page parameters: colour, field width, prefilled files and the
 * Send button state. It also checks the plugin variant, script calls through the page, clean
 * closing, and the redirect to rejectpermissionurl when permissions are refused. The last test
 * covers helpers for parameters, colour parsing, common folders, decrypt and the licence check.
 */
package unlimited.ftp;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Label;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import browser.Browser;

public class StartTest extends AppletCase {
    /**
     * Returning false from hasPermissions sends the page to rejectpermissionurl, and no interface
     * is built, so fileField stays null.
     */
    public static class Refused extends UUpload {
        public boolean hasPermissions() { return false; }
    }

    /**
     * Joins the text of top-level Labels only, each followed by "|".
     */
    private static String labels(UUpload applet) {
        String text = "";
        for (Component c : applet.getComponents())
            if (c instanceof Label)
                text += ((Label) c).getText() + "|";
        return text;
    }

    @Test
    public void startsFromPageWithItsParameters() throws Exception {
        // BGCOLOR gives "r,g,b", TEXTWIDTH sets the field's columns, and a fileset prefills the
        // field and enables Send. Without a fileset, Send starts disabled, as checked at the end.
        UUpload applet = uupload("BGCOLOR", "0,0,64", "TEXTWIDTH", "40", "fileset", "/tmp/a.txt");
        assertTrue(applet.isShowing());
        assertEquals(new Color(0, 0, 64), applet.getBackground());
        assertEquals(40, applet.fileField.getColumns());
        assertEquals("/tmp/a.txt", applet.fileField.getText());
        assertTrue(applet.sendButton.isEnabled());
        assertTrue(applet.browseButton.isShowing());
        assertTrue(applet.statusLabel.getText().startsWith("Idle"));
        assertEquals(applet.productName + "|" + applet.unregisteredNotice + "|", labels(applet));
        assertFalse(uupload().sendButton.isEnabled());
    }

    @Test
    public void pluginStartsFromPage() throws Exception {
        UUpload applet = (UUpload) open("unlimited.ftp.UUploadPlugin", "fileset", "/tmp/a.txt").applet;
        assertTrue(applet.fileField.isShowing());
        assertTrue(applet.sendButton.isEnabled());
    }

    @Test
    public void scriptCallsReachTheApplet() throws Exception {
        Browser page = open("unlimited.ftp.UUpload", "delimiter", ",");
        UUpload applet = (UUpload) page.applet;
        // page.call takes "method argument" as one string.
        page.call("setUsername bob");
        assertEquals("bob", page.call("getUsername"));
        // Each addFile puts the delimiter before the path, even for the first file, which gives
        // ",/tmp/a.txt,/tmp/b.txt".
        page.call("addFile /tmp/a.txt");
        page.call("addFile /tmp/b.txt");
        assertEquals(",/tmp/a.txt,/tmp/b.txt", applet.fileField.getText());
        page.call("clearFiles");
        assertEquals("", applet.fileField.getText());
        page.call("addFile " + File.createTempFile("upload", ".txt"));
        // With no server configured, upload leaves no connection open.
        page.call("upload");
        assertNull(applet.connection);
        assertFalse(applet.engine.isConnected());
    }

    @Test
    public void closingRunsStopAndDestroy() throws Exception {
        open("unlimited.ftp.UUpload").close();
    }

    @Test
    public void refusedPermissionSendsThePageToRejectUrl() throws Exception {
        Browser page = open("unlimited.ftp.StartTest$Refused", "rejectpermissionurl", "denied.html");
        assertEquals(1, page.shown.size());
        assertTrue(page.shown.get(0).endsWith("/denied.html _self"));
        assertNull(((UUpload) page.applet).fileField);
    }

    @Test
    public void parametersColoursFoldersAndLicence() throws Exception {
        UUpload applet = uupload("PORT", "2100");
        assertEquals("2100", applet.getPort());
        assertEquals("fallback", applet.getParameter("absent", "fallback"));
        // Spaces around the parts are ignored. Fewer than three parts, or a part above 255, gives
        // white.
        assertEquals(new Color(1, 2, 3), applet.parseColor(" 1, 2,3"));
        assertEquals(Color.white, applet.parseColor("1,2"));
        assertEquals(Color.white, applet.parseColor("300,0,0"));
        // Folders are compared by whole path segments. "/ab" and "/a" share only "/", and a
        // wildcard entry counts by its folder.
        assertEquals("/a", applet.commonFolder(new Vector<>(Arrays.asList("/a/b/c.txt", "/a/d.txt", "/a/e/*.txt"))));
        assertEquals("/a/b", applet.commonFolder(new Vector<>(Arrays.asList("/a/b/c.txt", "/a/b/x/y.txt"))));
        assertEquals("/", applet.commonFolder(new Vector<>(Arrays.asList("/ab/c.txt", "/a/d.txt"))));
        assertEquals("secret", applet.decrypt("18001a19000d", "key"));
        // if__3 returns false for each of these names, including the empty string, and licensed
        // stays false.
        for (String product : new String[] {"UUPLOADPRO", "FormsAdvanced", "FormsBasic", ""})
            assertFalse(applet.if__3(product));
        assertFalse(applet.licensed);
    }
}
