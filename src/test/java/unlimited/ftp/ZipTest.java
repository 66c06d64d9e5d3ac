/*
 * Checks that UUpload packs the chosen files into one zip and uploads that instead, reading the
 * uploaded archive back with unzip(). It checks how entries are named with and without path info,
 * and that a single zip is sent unchanged. It also checks that a zip that cannot be written sends
 * the browser to othererrorurl. After each run it expects busyDialog to be cleared again.
 */
package unlimited.ftp;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import browser.Browser;

public class ZipTest extends FtpCase {
    String files() {
        return dir + "/a.txt;" + dir + "/b.log;" + dir + "/sub";
    }

    /** Entry name to its length, the text files' entries to their text. */
    TreeMap<String, String> unzip(String name) throws Exception {
        // A TreeMap sorts the entry names, so toString() compares in a fixed order. Content equal
        // to the 5000 test bytes is shown as "5000 bytes" instead of raw text.
        TreeMap<String, String> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(root, name)))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                entries.put(entry.getName(), Arrays.equals(data, bytes(5000)) ? "5000 bytes" : new String(data));
            }
        }
        return entries;
    }

    @Test
    public void autoZipSendsOneZipAndRemovesTheLocalCopy() throws Exception {
        Browser page = page(files(), "zipPathInfo", "true", "showdialogs", "true");
        // Zipping is switched on through script calls rather than parameters; zipPathInfo keeps
        // "sub/d.txt" as the entry name.
        page.call("setZip true");
        page.call("setZipFileName upload.zip");
        assertEquals("done.html", send(page));
        assertEquals("[upload.zip]", Arrays.toString(root.list()));
        assertEquals("{a.txt=first file, b.log=5000 bytes, sub/d.txt=in a folder}", unzip("upload.zip").toString());
        // The archive is built in the temporary folder and must be deleted there once sent.
        assertFalse(new File(System.getProperty("java.io.tmpdir"), "upload.zip").exists());
        assertNull(((UUpload) page.applet).busyDialog);
    }

    @Test
    public void entriesLoseTheirFoldersAndALoneZipGoesAsItIs() throws Exception {
        // Without zipPathInfo, entries are flattened and the archive defaults to files.zip.
        send(page(files(), "AUTOZIP", "true"));
        assertEquals("{a.txt=first file, b.log=5000 bytes, d.txt=in a folder}", unzip("files.zip").toString());
        Files.copy(new File(root, "files.zip").toPath(), new File(dir, "lone.zip").toPath());
        // A lone file that is already a zip must arrive byte for byte as it was, not wrapped in
        // another zip.
        send(page(dir + "/lone.zip", "AUTOZIP", "true"));
        assertArrayEquals(Files.readAllBytes(new File(dir, "lone.zip").toPath()),
                          Files.readAllBytes(new File(root, "lone.zip").toPath()));
    }

    @Test
    public void zipThatCannotBeWrittenGoesToOtherErrorUrl() throws Exception {
        // "missing/f.zip" names a folder that does not exist, so writing the zip fails before
        // anything is uploaded.
        Browser page = page(files(), "AUTOZIP", "true", "ZIPFILENAME", "missing/f.zip", "othererrorurl", "zip-error.html",
                            "showdialogs", "true");
        assertEquals("zip-error.html", send(page));
        assertNull(((UUpload) page.applet).busyDialog);
        assertEquals(0, root.list().length);

        UUpload notLoggedIn = (UUpload) page(files(), "showdialogs", "true").applet;
        // Calls the engine's zip directly on an applet that never logged in; busyDialog must still
        // end as null.
        notLoggedIn.engine.zip(dir + "/f.zip", false, new Vector(Arrays.asList(dir + "/a.txt")));
        assertNull(notLoggedIn.busyDialog);
    }
}
