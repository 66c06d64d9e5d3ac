/*
 * Writes a temporary HTML page with one applet tag and one param tag per name/value pair, then
 * opens it in a Browser. Each Browser is remembered so that the @After method closes every page a
 * test opened.
 */
package unlimited.ftp;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;

import browser.Browser;

/** Opens pages in the browser stand-in, as a user would, and closes them after each test. */
public abstract class AppletCase {
    private final Vector<Browser> pages = new Vector<>();

    Browser open(String code, String... params) throws Exception {
        StringBuilder html = new StringBuilder("<applet code=\"" + code + "\" width=\"560\" height=\"130\">\n");
        // params is read in name/value pairs, so ("fileset", "x") becomes one param tag named
        // fileset with value x.
        for (int x = 0; x < params.length; x += 2)
            html.append("<param name=\"" + params[x] + "\" value=\"" + params[x + 1] + "\">\n");
        File page = File.createTempFile("page", ".html");
        page.deleteOnExit();
        Files.writeString(page.toPath(), html + "</applet>");
        Browser browser = new Browser(page);
        pages.add(browser);
        return browser;
    }

    UUpload uupload(String... params) throws Exception {
        // Opens a UUpload page and casts the applet it loaded.
        return (UUpload) open("unlimited.ftp.UUpload", params).applet;
    }

    @After
    public void closePages() {
        for (Browser page : pages)
            page.close();
    }
}
