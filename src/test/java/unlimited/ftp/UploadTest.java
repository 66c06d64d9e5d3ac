/*
 * Drives the UUpload applet through whole uploads and checks four results: the files that appear
 * under root, the page the applet moves the browser to, its status label and its FTP command log.
 * Each test builds a Browser page from name/value parameter pairs with page(...) and runs it with
 * send(...), or starts uploadFiles(true) on its own thread. Running on its own thread lets the
 * test thread answer modal dialogs with answer(title, button) while the upload waits.
 * redirect(page, shown) is then given the count of documents shown before the upload began, so an
 * earlier redirect on the same page is not taken as the new one.
 */
package unlimited.ftp;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import browser.Browser;

public class UploadTest extends FtpCase {
    /**
     * Two files and a folder, joined by ';'; the asserts below expect the folder to contribute its
     * file d.txt.
     */
    String files() {
        return dir + "/a.txt;" + dir + "/b.log;" + dir + "/sub";
    }

    @Test
    public void sendUploadsFilesAndAFolderThenPostsTheNames() throws Exception {
        StringBuilder posted = new StringBuilder();
        // Port 0 lets the system pick a free port, which is read back for the URLs.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/names", exchange -> {
            posted.append(new String(exchange.getRequestBody().readAllBytes()));
            // A length of -1 tells HttpServer that the reply has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        Browser page = page(files(), "posturl", url + "/names", "callurlaftertransfer", url + "/after",
                            "appendFilesToURL", "true");
        try {
            // filesTransferred lists bare file names, so d.txt appears without its folder.
            assertEquals("after?filesTransferred=a.txt;b.log;d.txt", send(page));
        } finally {
            // Stopped in finally so the server thread ends even when the assertion fails.
            http.stop(0);
        }
        assertEquals("first file", stored("a.txt"));
        assertArrayEquals(bytes(5000), Files.readAllBytes(new File(root, "b.log").toPath()));
        assertEquals("in a folder", stored("d.txt"));
        UUpload applet = (UUpload) page.applet;
        assertEquals("Transfer complete", applet.statusLabel.getText());
        assertEquals("", applet.fileField.getText());
        assertTrue(applet.getLog().contains("STOR b.log"));
        // Full local paths, each encoded and followed by ';'. totalSize is 5000 bytes of b.log
        // plus 10 for "first file" plus 11 for "in a folder", which makes 5021.
        String f = URLEncoder.encode(dir + "/a.txt") + ";" + URLEncoder.encode(dir + "/b.log") + ";"
                   + URLEncoder.encode(dir + "/sub/d.txt") + ";";
        assertEquals("f=" + f + "&baseDir=" + URLEncoder.encode(dir) + "&totalSize=5021\r\n", posted.toString());
    }

    @Test
    public void maintainPathInfoKeepsSubFolders() throws Exception {
        // With maintainPathInfo the folder is kept remotely, unlike the flat d.txt of the first
        // test.
        assertEquals("done.html", send(page(files(), "maintainPathInfo", "true")));
        assertEquals("in a folder", stored("sub/d.txt"));
        assertEquals("first file", stored("a.txt"));
    }

    @Test
    public void existingFileIsAskedAboutAndShorterOneResumed() throws Exception {
        Files.writeString(new File(root, "a.txt").toPath(), "old content!");
        // The remote b.log is the first 1000 of the 5000 bytes, so a resume must restart at offset
        // 1000 (REST 1000).
        Files.write(new File(root, "b.log").toPath(), Arrays.copyOf(bytes(5000), 1000));
        Browser page = page(dir + "/a.txt;" + dir + "/b.log", "enableResume", "auto");
        int shown = page.shown.size();
        new Thread(() -> ((UUpload) page.applet).uploadFiles(true)).start();
        // Only a.txt is asked about; "Skip" keeps its old content, while the shorter b.log is
        // resumed without a question.
        answer("File exists", "Skip");
        assertEquals("done.html", redirect(page, shown));
        assertEquals("old content!", stored("a.txt"));
        assertArrayEquals(bytes(5000), Files.readAllBytes(new File(root, "b.log").toPath()));
        assertTrue(((UUpload) page.applet).getLog().contains("REST 1000"));

        // With enableResume false a 10-byte remote file ends as the full 5000 bytes, so it is not
        // resumed from byte 10.
        Files.write(new File(root, "b.log").toPath(), new byte[10]);
        send(page(dir + "/b.log", "enableResume", "false"));
        assertArrayEquals(bytes(5000), Files.readAllBytes(new File(root, "b.log").toPath()));
    }

    @Test
    public void remoteNamesAreRenamedStrippedAndStoredUnderATempName() throws Exception {
        // filesetrename gives the remote names in file order. Dropping accents, quotes and spaces
        // turns "Élan l'été.txt" into "Elanlete.txt" and "b 2.log" into "b2.log". useTempName
        // stores under ".tmp" first, then renames.
        Browser page = page(dir + "/a.txt;" + dir + "/b.log", "filesetrename", "Élan l'été.txt;b 2.log",
                            "removeAccentsAndQuotes", "true", "removeSpaces", "true", "useTempName", "true");
        send(page);
        String[] names = root.list();
        Arrays.sort(names);
        assertEquals("[Elanlete.txt, b2.log]", Arrays.toString(names));
        assertEquals("first file", stored("Elanlete.txt"));
        assertTrue(((UUpload) page.applet).getLog().contains("RNFR Elanlete.txt.tmp"));
    }

    @Test
    public void exclusionsAndMaxFilesLimitWhatIsSent() throws Exception {
        // exclude takes comma-separated patterns using * and ?. "*.log" drops b.log and maxfiles 1
        // leaves one file. getFiles ends every path with ';'.
        Browser page = page(dir, "exclude", "*.log,x?z", "maxfiles", "1");
        assertEquals(dir + "/a.txt;", page.call("getFiles"));
        send(page);
        assertEquals("[a.txt]", Arrays.toString(root.list()));
        // invertexclude keeps only what the patterns match.
        assertEquals(dir + "/b.log;", page(dir, "exclude", "*.log", "invertexclude", "true").call("getFiles"));
        // A wildcard in the path matches only that folder, so sub/d.txt is not picked up.
        assertEquals(dir + "/a.txt;", page(dir + "/*.txt").call("getFiles"));
    }

    @Test
    public void failuresEndInErrorWithTheButtonsBack() throws Exception {
        // A wrong password must end on error.html with the controls usable again and the engine
        // disconnected.
        Browser page = page(files(), "PASS", "wrong");
        assertEquals("error.html", send(page));
        UUpload applet = (UUpload) page.applet;
        assertEquals("Error.", applet.statusLabel.getText());
        assertTrue(applet.sendButton.isEnabled() && applet.browseButton.isEnabled() && applet.fileField.isEditable());
        assertFalse(applet.engine.isConnected());

        // The socket is closed before use, so nothing listens on that port and connecting fails.
        int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        assertEquals("error.html", send(page(files(), "PORT", "" + closed)));
        assertEquals("gone.html", send(page(dir + "/missing.txt", "redirectFileNotExistURL", "gone.html")));
        // A pattern with no folder that finds nothing takes the same missing-file route, as does a
        // bare name when the engine's OS is set to "Mac OS X".
        assertEquals("gone.html", send(page("*.txt", "redirectFileNotExistURL", "gone.html")));
        Browser mac = page("missing.txt", "redirectFileNotExistURL", "gone.html");
        ((UUpload) mac.applet).engine.setOs("Mac OS X");
        assertEquals("gone.html", send(mac));

        // An empty USER is expected to show an "Error" dialog and leave connection null.
        UUpload noUser = (UUpload) page(files(), "USER", "").applet;
        new Thread(() -> noUser.uploadFiles(true)).start();
        answer("Error", "OK");
        assertNull(noUser.connection);
    }

    @Test
    public void missingPasswordIsAskedFor() throws Exception {
        Browser page = page(dir + "/a.txt", "PASS", "");
        int shown = page.shown.size();
        new Thread(() -> ((UUpload) page.applet).uploadFiles(true)).start();
        // Polls every 50 ms until the password prompt is showing.
        for (int wait = 0; BrowseTest.shown(Dialog.class) == null; wait++)
            Thread.sleep(50);
        Window prompt = BrowseTest.shown(Dialog.class);
        BrowseTest.find(prompt, TextField.class, null).setText("secret");
        answer("Password", "OK");
        assertEquals("done.html", redirect(page, shown));
        assertEquals("first file", stored("a.txt"));
    }

    /**
     * XORs each character with the key repeated, two hex digits per character. For example, "ab"
     * with key "k1": 0x61^0x6b=0x0a and 0x62^0x31=0x53, giving "0a53".
     */
    static String encode(String value, String key) {
        String hex = "";
        for (int x = 0; x < value.length(); x++)
            hex += String.format("%02x", value.charAt(x) ^ key.charAt(x % key.length()));
        return hex;
    }

    @Test
    public void encryptedParametersAndScriptSettingsReachTheServer() throws Exception {
        // With encrypt and ek set, SERVER, USER and PASS arrive only in encoded form, so the
        // upload succeeds only if the applet decodes them.
        assertEquals("done.html", send(page(dir + "/a.txt", "encrypt", "true", "ek", "k1", "SERVER", encode("localhost", "k1"),
                                            "USER", encode("user", "k1"), "PASS", encode("secret", "k1"))));
        new File(root, "up").mkdir();
        // The parameters point at a name that can never resolve, port 1 and wrong credentials. The
        // script calls below must replace every one of them for the upload to reach the server.
        Browser page = page(dir + "/b.log", "SERVER", "nohost.invalid", "PORT", "1", "USER", "x", "PASS", "y",
                            "site", "HELP", "siteCommandStor", "HELP");
        for (String call : new String[] {"setServer localhost", "setPort " + port, "setUsername user", "setPassword secret",
                                         "setRemoteDir /up", "setPassive false", "setCreateDirectoryOnStartup made",
                                         "setCallURLAfterTransfer after.html"})
            page.call(call);
        assertEquals("after.html", send(page));
        assertArrayEquals(bytes(5000), Files.readAllBytes(new File(root, "up/b.log").toPath()));
        assertTrue(new File(root, "up/made").isDirectory());
        String log = ((UUpload) page.applet).getLog();
        // setPassive false means active mode: PORT commands and no PASV.
        assertTrue(log.contains("PORT ") && !log.contains("PASV"));
        // Three pieces means "SITE HELP" was sent twice, once for site and once for
        // siteCommandStor.
        assertEquals(3, log.split("SITE HELP").length);
    }

    @Test
    public void cancelAndStopEndTheTransfer() throws Exception {
        // A large first file, so the transfer is still running when it is cancelled.
        Files.write(new File(dir, "big.bin").toPath(), bytes(300000));
        Browser page = page(dir + "/big.bin;" + dir + "/a.txt", "USER", "slow", "showdialogs", "true", "enableResume", "false",
                            "confirmOverwrite", "false");
        int shown = page.shown.size();
        new Thread(() -> ((UUpload) page.applet).uploadFiles(true)).start();
        // Cancelling during the first file must stop before a.txt is sent.
        answer("Sending", "Cancel");
        assertEquals("cancel.html", redirect(page, shown));
        assertEquals("Transfer cancelled", ((UUpload) page.applet).statusLabel.getText());
        assertFalse(new File(root, "a.txt").exists());

        ((UUpload) page.applet).fileField.setText(dir + "/big.bin;" + dir + "/a.txt");
        new Thread(() -> ((UUpload) page.applet).uploadFiles(true)).start();
        while (BrowseTest.shown(unlimited.d.ProgressDialog.class) == null)
            Thread.sleep(50);
        page.applet.stop();
        // shown + 1 skips the cancel.html already recorded by the first run. Stopping the applet
        // must end like a cancel and drop the connection.
        assertEquals("cancel.html", redirect(page, shown + 1));
        assertFalse(((UUpload) page.applet).engine.isConnected());
        assertFalse(new File(root, "a.txt").exists());
    }
}
