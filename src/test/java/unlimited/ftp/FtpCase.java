/*
 * Starts a fresh in-process Apache FtpServer for each test on a free loopback port. Its two users
 * share one temporary root with write permission, and a local folder holds the files to upload.
 * page builds a UUpload page whose parameters point at this server and name a redirect page for
 * done, error and cancel. send presses Send and, like redirect, waits for a new page entry to
 * decide the outcome. answer presses a button in a dialog shown during a transfer, and stored
 * reads what arrived on the server.
 */
package unlimited.ftp;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.After;
import org.junit.Before;

import browser.Browser;

/** An FTP server in-process on a free loopback port, users "user" and "slow" (100 KB/s), and local files. */
public abstract class FtpCase extends AppletCase {
    FtpServer server;
    int port;
    File root;
    String dir;

    @Before
    public void startServer() throws Exception {
        root = Files.createTempDirectory("ftproot").toFile();
        File local = Files.createTempDirectory("local").toFile();
        dir = local.getPath();
        Files.writeString(new File(local, "a.txt").toPath(), "first file");
        Files.write(new File(local, "b.log").toPath(), bytes(5000));
        new File(local, "sub").mkdir();
        Files.writeString(new File(local, "sub/d.txt").toPath(), "in a folder");
        // Binding port 0 lets the system choose a free port. The socket is closed at once so the
        // server's listener can take that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        for (String name : new String[] {"user", "slow"}) {
            BaseUser user = new BaseUser();
            user.setName(name);
            user.setPassword("secret");
            user.setHomeDirectory(root.getPath());
            // For "slow" the upload rate is capped at 100000 bytes per second. A value of 0 leaves
            // a rate uncapped, so "user" transfers at full speed.
            user.setAuthorities(Arrays.asList(new WritePermission(), new TransferRatePermission(0, name.equals("slow") ? 100000 : 0)));
            users.save(user);
        }
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A fixed, non-uniform byte pattern lets stored content be compared exactly. For example, x=7
     * gives 7*31+1=218, stored as the byte -38.
     */
    static byte[] bytes(int size) {
        byte[] data = new byte[size];
        for (int x = 0; x < size; x++)
            data[x] = (byte) (x * 31 + x / 7);
        return data;
    }

    /** A page whose applet sends fileset to the server and redirects at every end. */
    Browser page(String fileset, String... more) throws Exception {
        // Extra parameters are appended after these defaults.
        String[] params = {"SERVER", "localhost", "PORT", "" + port, "USER", "user", "PASS", "secret", "fileset", fileset,
                           "showdialogs", "false", "callurlaftertransfer", "done.html", "transfererrorurl", "error.html",
                           "transfercancelurl", "cancel.html"};
        String[] all = Arrays.copyOf(params, params.length + more.length);
        System.arraycopy(more, 0, all, params.length, more.length);
        return open("unlimited.ftp.UUpload", all);
    }

    /** Presses Send and waits for the page to be redirected; returns where to. */
    static String send(Browser page) throws Exception {
        UUpload applet = (UUpload) page.applet;
        // The count taken before pressing Send lets redirect wait for the first entry added after
        // it.
        int shown = page.shown.size();
        applet.actionPerformed(new ActionEvent(applet.sendButton, ActionEvent.ACTION_PERFORMED, "Send"));
        return redirect(page, shown);
    }

    static String redirect(Browser page, int shown) throws Exception {
        // Polls every 50 ms, up to 400 times (about 20 s), before failing.
        for (int wait = 0; page.shown.size() == shown; wait++) {
            assertTrue("no redirect", wait < 400);
            Thread.sleep(50);
        }
        String url = page.shown.get(shown);
        // Entries have the form "url target", such as "…/done.html _self". The text between the
        // last "/" and the first space is the page name, for example "done.html".
        return url.substring(url.lastIndexOf('/') + 1, url.indexOf(' '));
    }

    /** Waits for a dialog of that title and presses one of its buttons. */
    static void answer(String title, String button) throws Exception {
        // Polls every 50 ms, up to 200 times (about 10 s), for a showing dialog with that exact
        // title.
        for (int wait = 0; ; wait++) {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && title.equals(((Dialog) w).getTitle()) && w.isShowing()) {
                    Thread.sleep(300); // the modal wait begins after the window shows
                    BrowseTest.press(w, button);
                    return;
                }
            assertTrue("no dialog " + title, wait < 200);
            Thread.sleep(50);
        }
    }

    /**
     * Reads the uploaded file from the server root as text.
     */
    String stored(String name) throws Exception {
        return Files.readString(new File(root, name).toPath());
    }
}
