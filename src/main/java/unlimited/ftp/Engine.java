/*
 * Backs both the local file chooser and the FTP upload. The local half keeps a current folder and
 * lists, expands and filters its entries. The remote half builds a Connection that logs in with
 * Commons Net on its own thread; upload then starts an Upload thread that sends each file, asks
 * the applet about files that already exist remotely, and reports progress to observers. Both
 * halves share current and separator, because remote names are built from paths under the current
 * folder. Settings must be set before connect, and login must succeed, setting loggedIn, before
 * upload will start.
 */
package unlimited.ftp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * The engine: the local folders the file chooser browses, and the FTP connection and transfers,
 * whose protocol Commons Net speaks.
 */
public class Engine {
    /**
     * Receives log lines, errors, dialogs and redirects; it must be set before connecting, since
     * the log listener and both threads call it.
     */
    UUpload applet = null;
    // Set by abort(): the transfer was aborted.
    boolean aborted = false;

    private String separator = File.separator;
    private String home = "";
    private String os = "";
    private String current = "";
    private Vector extensions = new Vector();
    private int sort = 0;
    private int vm = 2;

    private FTPClient client = null;
    private String server = "";
    private int port = 21;
    private boolean passive = true;
    private String remoteDir = "";
    private String createDir = "";
    private String storCommand = "";
    private boolean flat = true;
    /**
     * Maps a full local path to a new last segment of its remote name; reset empties it.
     */
    private Hashtable renames = new Hashtable();
    private Vector excluded = new Vector();
    private boolean invertExclude = false;
    /**
     * A negative value sends every file; otherwise filesToSend stops at this many.
     */
    private int maxFiles = -1;
    private boolean removeAccents = false;
    private boolean removeSpaces = false;
    private boolean tempName = false;
    private int soLinger = -1;
    private int soTimeout = -1;
    private int connectTimeout = -1;
    private int protocol = 0;
    private String zipFolder = "";
    private boolean loggedIn = false;
    /**
     * The Upload under way, kept so that abort can cancel it.
     */
    private Transfer transfer = null;

    private final ProtocolCommandListener log = new ProtocolCommandListener() {
        public void protocolCommandSent(ProtocolCommandEvent event) {
            // The PASS command is logged as PASS **** so the password itself is not shown.
            applet.display(event.getCommand().equalsIgnoreCase("PASS") ? "PASS ****\r\n" : event.getMessage());
        }

        public void protocolReplyReceived(ProtocolCommandEvent event) {
            applet.display(event.getMessage() + "\r\n");
        }
    };

    public void setApplet(UUpload applet) { this.applet = applet; }

    public void setSeparator(String s) { separator = s; }

    public String getSeparator() { return separator; }

    public void setHome(String s) { home = s; }

    public void setOs(String s) { os = s; }

    public String getOs() { return os; }

    public void goHome() { current = home; }

    public String getLocalDir() { return current; }

    public boolean hasDriveLetters() { return separator.equals("\\"); }

    public boolean isMac() { return os.toLowerCase().startsWith("mac"); }

    public boolean needsNormalizing() { return isMac(); }

    public void setVm(int kind) { vm = kind; }

    public int getVm() { return vm; }

    public boolean changeDir(String path) {
        File dir = new File(path);
        if(!dir.isDirectory())
            return false;
        // Stores the absolute, normalized path, so .. steps are resolved. A path that is not a
        // folder leaves current unchanged and returns false.
        current = dir.getAbsoluteFile().toPath().normalize().toString();
        return true;
    }

    public void goUp() {
        String parent = new File(current).getParent();
        if(parent != null)
            current = parent;
    }

    public String[] getRoots() {
        File[] roots = File.listRoots();
        String[] names = new String[roots.length];
        for(int x = 0; x < roots.length; ++x)
            names[x] = roots[x].getPath();
        return names;
    }

    public String getRoot() {
        String[] roots = getRoots();
        for(int x = 0; x < roots.length; ++x)
            if(current.startsWith(roots[x]))
                return roots[x];
        return roots[0];
    }

    public boolean changeRoot(String root) { return changeDir(root); }

    public void goTo(int place) { changeDir(getPlacePath(place)); }

    /** 0 desktop, 1 home, 2 root, 3 my documents; a place that does not exist is the home folder. */
    public String getPlacePath(int place) {
        // Place 2 returns the current root. Places 0 and 3 use the Desktop or Documents subfolder
        // of home when it is a folder, and home itself otherwise.
        String name = place == 0 ? "Desktop" : place == 3 ? "Documents" : "";
        if(place == 2)
            return getRoot();
        return new File(home, name).isDirectory() ? new File(home, name).getPath() : home;
    }

    public void setFilter(Vector filter) { extensions = filter; }

    public void setSort(int by) { sort = by; }

    /** The current folder: folders first, ending with the separator, then the files the filter shows. */
    public Vector listLocalDir() {
        File[] list = new File(current).listFiles();
        if(list == null)
            list = new File[0];
        // Sort 1 orders by size, 2 by modification time, and anything else by name ignoring case.
        // Folders are still placed before files, each group keeping this order.
        Arrays.sort(list, (x, y) -> sort == 1 ? Long.compare(x.length(), y.length())
                                 : sort == 2 ? Long.compare(x.lastModified(), y.lastModified())
                                 : x.getName().compareToIgnoreCase(y.getName()));
        Vector entries = new Vector();
        Vector files = new Vector();
        for(int x = 0; x < list.length; ++x) {
            // Folders get the separator appended, which gives them the file list's folder icon.
            // They also skip the extension filter, because only files are passed to shown.
            final String name = list[x].getName() + (list[x].isDirectory() ? separator : "");
            // An anonymous File whose toString is the display name, so the list shows the name
            // while the path stays available for sizes, dates and expansion.
            File entry = new File(list[x].getPath()) {
                public String toString() { return name; }
            };
            if(list[x].isDirectory())
                entries.addElement(entry);
            else if(shown(name))
                files.addElement(entry);
        }
        return join(entries, files);
    }

    private boolean shown(String name) {
        for(int x = 0; x < extensions.size(); ++x) {
            String ext = extensions.elementAt(x).toString();
            // An empty filter shows no files and "*" shows all. Any other extension must match the
            // end of the name after a dot, ignoring case, so "txt" matches a.TXT.
            if(ext.equals("*") || name.toLowerCase().endsWith("." + ext.toLowerCase()))
                return true;
        }
        return false;
    }

    /** One local entry as its files: a file, a folder with all its contents, or "folder/*.ext". */
    public Vector expand(String entry) {
        Vector files = new Vector();
        int star = entry.indexOf("*.");
        File file = new File(star == -1 ? entry : entry.substring(0, star));
        File[] list = file.listFiles();
        // listFiles gives null for a file or an unreadable path, so a plain file becomes a
        // one-item list and anything else an empty one.
        if(list == null) {
            if(file.isFile())
                files.addElement(file.getPath());
            return files;
        }
        Arrays.sort(list);
        for(int x = 0; x < list.length; ++x) {
            // Without a pattern, every child is expanded in sorted order, recursing depth-first
            // into subfolders. With a pattern, only direct child files ending in the suffix are
            // taken.
            if(star == -1)
                files = join(files, expand(list[x].getPath()));
            else if(list[x].isFile() && list[x].getName().toLowerCase().endsWith(entry.substring(star + 1).toLowerCase()))
                files.addElement(list[x].getPath());
        }
        return files;
    }

    public Vector join(Vector first, Vector second) {
        Vector all = new Vector(first);
        all.addAll(second);
        return all;
    }

    /** The files a transfer of these entries sends: expanded, past the exclusions, at most maxfiles. */
    public Vector filesToSend(Vector entries) {
        Vector files = new Vector();
        for(int x = 0; x < entries.size(); ++x)
            files = join(files, expand(entries.elementAt(x).toString()));
        Vector sent = new Vector();
        // Exclusions are tested before the limit counts, so excluded files do not use up maxFiles.
        // With invertExclude, only files matching a pattern are sent.
        for(int x = 0; x < files.size() && (maxFiles < 0 || sent.size() < maxFiles); ++x)
            if(excluded(files.elementAt(x).toString()) == invertExclude)
                sent.addElement(files.elementAt(x));
        return sent;
    }

    private boolean excluded(String path) {
        String name = new File(path).getName();
        for(int x = 0; x < excluded.size(); ++x) {
            // Turns a glob into a quoted regex: "*.bak" becomes \Q\E.*\Q.bak\E, so * matches any
            // run and ? one character while all else stays literal. Only the file name is matched.
            String glob = "\\Q" + excluded.elementAt(x) + "\\E";
            if(name.matches(glob.replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q")))
                return true;
        }
        return false;
    }

    public void addExclusion(String pattern) { excluded.addElement(pattern); }

    public void setInvertExclusion(boolean invert) { invertExclude = invert; }

    public void setMaxFiles(int most) { maxFiles = most; }

    public void setServer(String s) { server = s; }

    public String getServer() { return server; }

    public void setPort(int p) { port = p; }

    public void setPassive(boolean p) { passive = p; }

    public void setRemoteDir(String dir) { remoteDir = dir; }

    public void setCreateDir(String dir) { createDir = dir; }

    public void setStorCommand(String command) { storCommand = command; }

    public void setFlat(boolean intoRemoteFolder) { flat = intoRemoteFolder; }

    public void setRenames(Hashtable names) { renames = names; }

    public void setRemoveAccents(Boolean b) { removeAccents = b.booleanValue(); }

    public void setRemoveSpaces(Boolean b) { removeSpaces = b.booleanValue(); }

    public void setTempName(Boolean b) { tempName = b.booleanValue(); }

    public void setSoLinger(int ms) { soLinger = ms; }

    public void setSoTimeout(int ms) { soTimeout = ms; }

    public void setConnectTimeout(int ms) { connectTimeout = ms; }

    public void setProtocol(int kind) { protocol = kind; }

    public int getProtocol() { return protocol; }

    public void setZipFolder(String dir) { zipFolder = dir; }

    public String getZipFolder() { return zipFolder; }

    public boolean disconnectAfterPost() { return true; }

    // Settings of the HTTP mode and of the other products: the FTP engine has none of them.
    public void new__3(boolean b) {}

    public void setHttpResume(Boolean b) {}

    public void setSaveFilesToWebServer(boolean b) {}

    public void try_(boolean b) {}

    public void for__6(boolean b) {}

    public void if__11(boolean b) {}

    /**
     * Clears the session state before a new connection; the client and the settings are left as
     * they are.
     */
    public void reset() {
        aborted = false;
        loggedIn = false;
        renames = new Hashtable();
    }

    public boolean isConnected() { return client != null && client.isConnected(); }

    public boolean isLoggedIn() { return loggedIn; }

    public Connection connect(String user, String pass) { return new Connection(user, pass); }

    public void sendSite(String site) {
        try {
            if(isConnected())
                client.sendSiteCommand(site);
        }
        catch(IOException e) {
            applet.display(e);
        }
    }

    public void upload(Vector entries) {
        // Does nothing unless logged in and not aborted; the upload runs on a thread of its own.
        if(isLoggedIn() && !aborted)
            new Thread(new Upload(entries)).start();
    }

    public void disconnect() {
        loggedIn = false;
        try {
            if(isConnected())
                client.logout();
        }
        catch(IOException e) {}
        try {
            if(isConnected())
                client.disconnect();
        }
        catch(IOException e) {}
    }

    public void abort() {
        // Setting aborted stops later uploads from starting. Cancelling first makes the running
        // Upload treat the IOException caused by the disconnect as a cancel, not an error.
        aborted = true;
        if(transfer != null)
            transfer.cancel();
        try {
            if(isConnected())
                client.disconnect();
        }
        catch(IOException e) {}
    }

    /** The connection: logs in on a thread of its own once it has an observer to tell. */
    public class Connection extends Observable implements Runnable {
        private String user;
        private String pass;
        private boolean done = false;
        private boolean failed = false;
        private Thread thread = null;

        Connection(String user, String pass) {
            this.user = user;
            this.pass = pass;
        }

        public boolean isDone() { return done; }

        public boolean hasFailed() { return failed; }

        /**
         * Only the first observer starts the login thread, so it is registered before any
         * notification can be sent.
         */
        public synchronized void addObserver(Observer o) {
            super.addObserver(o);
            if(thread == null)
                (thread = new Thread(this)).start();
        }

        public void run() {
            // A fresh client replaces any earlier one in the field that isConnected, sendSite,
            // disconnect and the uploads all use.
            client = new FTPClient();
            client.addProtocolCommandListener(log);
            try {
                // Negative timeout and linger values leave the client's defaults in place.
                if(connectTimeout >= 0)
                    client.setConnectTimeout(connectTimeout);
                if(soTimeout >= 0)
                    client.setDataTimeout(soTimeout);
                client.connect(server, port);
                if(soTimeout >= 0)
                    client.setSoTimeout(soTimeout);
                if(soLinger >= 0)
                    client.setSoLinger(true, soLinger);
                // Any failed step throws with the server's last reply, so the catch below handles
                // them all alike. The steps are a non-positive greeting, the login, binary mode,
                // and changing to a non-empty remoteDir.
                if(!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login(user, pass) ||
                   !client.setFileType(FTP.BINARY_FILE_TYPE) ||
                   (!remoteDir.equals("") && !client.changeWorkingDirectory(remoteDir)))
                    throw new IOException(client.getReplyString());
                if(passive)
                    client.enterLocalPassiveMode();
                // The result of making createDir is ignored, so a folder that already exists does
                // not fail the login.
                if(!createDir.equals(""))
                    client.makeDirectory(createDir);
                loggedIn = true;
            }
            catch(IOException e) {
                applet.display(e);
                failed = true;
                disconnect();
            }
            // done is set and observers are notified on success and failure alike; only on failure
            // is the busy dialog then hidden and the error redirect made.
            done = true;
            setChanged();
            notifyObservers();
            if(failed) {
                applet.hideBusyDialog();
                applet.redirectError();
            }
        }
    }

    /** A transfer as its observers see it. */
    public class Transfer extends Observable {
        boolean finished = false;
        boolean cancelled = false;
        long sent = 0;
        long total = 0;
        /**
         * Start time for getSpeed, taken when the transfer object is built rather than when
         * sending begins.
         */
        long started = System.currentTimeMillis();

        public boolean isFinished() { return finished; }

        public boolean isCancelled() { return cancelled; }

        public long getSent() { return sent; }

        public long getTotal() { return total; }

        /** KB/s since the start. */
        public double getSpeed() { return sent / 1024.0 / ((System.currentTimeMillis() - started) / 1000.0); }

        /** Cancel: the file under way stops after its current block. */
        public void cancel() { cancelled = true; }

        void changed() {
            setChanged();
            notifyObservers();
        }
    }

    /** The upload of local entries, one file after another. */
    public class Upload extends Transfer implements Runnable {
        private Vector entries;
        private boolean zip = false;
        private Vector names = new Vector();

        public Upload(Vector localFiles) { entries = localFiles; }

        /** Its one file is the temporary zip: sent under its own name, past every filter. */
        public void setZip(boolean isZip) { zip = isZip; }

        public Vector getNames() { return names; }

        public void run() {
            transfer = this;
            // A zip upload sends its entries as given; otherwise they are expanded and filtered
            // first.
            Vector files = zip ? entries : filesToSend(entries);
            // The total is summed up front, so the progress bar has its scale before the first
            // byte.
            for(int x = 0; x < files.size(); ++x)
                total += new File(files.elementAt(x).toString()).length();
            applet.showProgressDialog(this);
            String error = null;
            try {
                for(int x = 0; x < files.size() && !cancelled; ++x)
                    put(new File(files.elementAt(x).toString()));
            }
            catch(IOException e) {
                if(!cancelled) {
                    applet.display(e);
                    error = e.getMessage();
                }
                // An error also sets cancelled. error stays null when the failure followed a
                // cancel, so that case is redirected as a cancel.
                cancelled = true;
            }
            // finished is set before notifying, so the progress dialog disposes of itself on this
            // change.
            finished = true;
            changed();
            if(error != null) {
                if(!applet.redirectError())
                    applet.showMessageDialog(applet.getStrings().getProperty("DIALOG.ERROR.TITLE"),
                                         applet.getStrings().getProperty("MESSAGE.ERROR") + ": " + error);
            }
            else if(cancelled)
                applet.redirectCancel();
            else
                applet.redirectSuccess();
        }

        private void put(File file) throws IOException {
            String name = remoteName(file.getPath());
            // Creates each parent folder of a nested remote name in turn: for "a/b/c.txt" it makes
            // "a", then "a/b". The results are not checked.
            for(int x = name.indexOf('/'); x > 0; x = name.indexOf('/', x + 1))
                client.makeDirectory(name.substring(0, x));
            // A non-null SIZE reply means the file exists remotely. A shorter remote file offers
            // resume; an equal or longer one offers overwrite.
            String size = client.getSize(name);
            long offset = 0;
            if(size != null) {
                long remote = Long.parseLong(size.trim());
                String message = name + "\n" + applet.getStrings().getProperty(remote < file.length() ? "DIALOG.RESUME.MESSAGE" : "DIALOG.OVERWRITE.MESSAGE");
                int answer = remote < file.length()
                        ? applet.showConfirmResume(applet.getStrings().getProperty("DIALOG.RESUME.TITLE"), message)
                        : applet.showConfirmMultiple(applet.getStrings().getProperty("DIALOG.OVERWRITE.TITLE"), message);
                // Skipping or cancelling counts the whole file as sent, so the bar still reaches
                // the total; a cancel also ends the file loop in run.
                if(answer == 2)
                    cancelled = true;
                if(answer == 1 || answer == 2) {
                    sent += file.length();
                    return;
                }
                // Only resume starts past the remote length, while start over (3) and overwrite
                // keep offset 0. For a 1000-byte file with 400 bytes on the server, resume sends
                // from byte 400.
                if(answer == 0 && remote < file.length())
                    offset = remote;
            }
            if(!storCommand.equals(""))
                client.sendSiteCommand(storCommand);
            // The .tmp name is used only for uploads starting at 0; a resumed upload continues
            // under the real name.
            String target = tempName && offset == 0 ? name + ".tmp" : name;
            // Mode 3 wraps the file in MacBinary, and the offset then counts bytes of that wrapped
            // stream.
            InputStream in = applet.getMode() == 3 ? macBinary(file) : new FileInputStream(file);
            in.skip(offset);
            sent += offset;
            client.setRestartOffset(offset);
            OutputStream out = client.storeFileStream(target);
            if(out == null) {
                in.close();
                throw new IOException(client.getReplyString());
            }
            byte[] buffer = new byte[8192];
            long shown = 0;
            for(int n; !cancelled && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                sent += n;
                // Observers are notified at most every 200 ms; shown starts at 0, so the first
                // block always notifies.
                if(System.currentTimeMillis() - shown > 200) {
                    changed();
                    shown = System.currentTimeMillis();
                }
            }
            in.close();
            out.close();
            // Reads the final reply of the store; a cancelled file also gets here, after its
            // partial data.
            if(!client.completePendingCommand())
                throw new IOException(client.getReplyString());
            // After a .tmp upload, an existing remote file is deleted first and the .tmp file is
            // then renamed to the real name; if either fails, an error is thrown.
            if(!target.equals(name) && ((size != null && !client.deleteFile(name)) || !client.rename(target, name)))
                throw new IOException(client.getReplyString());
            names.addElement(name);
            applet.handleUFTPEvent(new UFTPEvent(name));
        }

        private String remoteName(String local) {
            String base = current.endsWith(separator) ? current : current + separator;
            // A zip, flat mode or a path outside the current folder sends just the file name.
            // Otherwise the relative path is kept with / separators, so /home/u/a/b.txt under
            // /home/u becomes a/b.txt.
            String name = zip || flat || !local.startsWith(base) ? new File(local).getName()
                        : local.substring(base.length()).replace(separator, "/");
            Object rename = zip ? null : renames.get(local);
            // A rename replaces only the last segment: a/b.txt renamed to c.txt becomes a/c.txt.
            if(rename != null)
                name = name.substring(0, name.lastIndexOf('/') + 1) + rename;
            if(removeAccents)
                name = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}|['\"`]", "");
            if(removeSpaces)
                name = name.replace(" ", "");
            return name;
        }

        /** MacBinary: the 128-byte header naming the file and its data fork, the data, padding to 128. */
        private InputStream macBinary(File file) throws IOException {
            byte[] header = new byte[128];
            byte[] fileName = file.getName().getBytes("ISO-8859-1");
            // The name length, capped at 63 bytes, goes at offset 1 and the name itself from
            // offset 2.
            header[1] = (byte)Math.min(fileName.length, 63);
            System.arraycopy(fileName, 0, header, 2, header[1]);
            // The data length is stored big-endian in bytes 83 to 86.
            for(int x = 0; x < 4; ++x)
                header[83 + x] = (byte)(file.length() >> (24 - 8 * x));
            // Padding brings the data to a multiple of 128: a 300-byte file gets 84 zero bytes,
            // and a 256-byte file gets none.
            return new SequenceInputStream(new SequenceInputStream(new ByteArrayInputStream(header), new FileInputStream(file)),
                                           new ByteArrayInputStream(new byte[(int)((128 - file.length() % 128) % 128)]));
        }
    }
}
