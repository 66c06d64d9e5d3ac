package unlimited.ftp;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import unlimited.d.ImageButton;

/**
 * Base of the upload applet: its parameters, strings and images, the frame that holds it,
 * redirects of the page and the checks made while it starts.
 */
public abstract class BaseApplet extends Applet implements Observer {
    boolean debug = false;
    String user = "";
    String password = "";
    String server = "";
    String remoteDir = "";
    String localDir = "";
    int port = 21;
    boolean passive = true;
    // 0 is FTP, the one protocol handed to the engine; 1 would show securityIcon.
    int protocol = 0;
    ImageButton securityIcon = null;
    // The folder the zip is made in.
    String zipFolder = "";
    boolean char_ = false;
    boolean goto_ = false;
    boolean byte_ = false;
    // Width of the progress dialog.
    int progressWidth = 320;
    private Properties strings = new Properties();

    public String getParameter(String name, String def) {
        String value = getParameter(name);
        return value == null ? def : value;
    }

    public Properties getStrings() {
        return strings;
    }

    public void loadStrings() {
        try {
            InputStream in = getClass().getResourceAsStream("/strings.properties");
            strings.load(in);
            in.close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        securityIcon = new ImageButton(loadImage("/images/nonsecure.gif"));
    }

    public Image loadImage(String path) {
        return Toolkit.getDefaultToolkit().getImage(getClass().getResource(path));
    }

    public Frame getFrame() {
        Component c = this;
        while(c != null && !(c instanceof Frame))
            c = c.getParent();
        return c == null ? new Frame() : (Frame)c;
    }

    public boolean showDocument(String url, String target) {
        try {
            getAppletContext().showDocument(new URL(getDocumentBase(), url), target);
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public Color parseColor(String rgb) {
        try {
            StringTokenizer t = new StringTokenizer(rgb, ",");
            return new Color(Integer.parseInt(t.nextToken().trim()), Integer.parseInt(t.nextToken().trim()),
                             Integer.parseInt(t.nextToken().trim()));
        }
        catch(Exception e) {
            return Color.white;
        }
    }

    public String commonFolder(Vector files) {
        String common = null;
        for(int x = 0; x < files.size(); ++x) {
            String parent = new File(files.elementAt(x).toString()).getAbsoluteFile().getParent();
            if(common == null)
                common = parent;
            while(common != null && parent != null && !parent.equals(common) &&
                  !parent.startsWith(common.endsWith(File.separator) ? common : common + File.separator))
                common = new File(common).getParent();
        }
        return common == null ? "" : common;
    }

    /** A value sent encrypted: each byte of its UTF-8 text XOR the key's characters in turn, as two hex digits. */
    public String decrypt(String text, String key) {
        byte[] out = new byte[text.length() / 2];
        for(int x = 0; x < out.length; ++x) {
            int k = key.length() == 0 ? 0 : key.charAt(x % key.length());
            out[x] = (byte)(Integer.parseInt(text.substring(2 * x, 2 * x + 2), 16) ^ k);
        }
        return new String(out, java.nio.charset.StandardCharsets.UTF_8);
    }

    // There is no key: every product is refused.
    public boolean if__3(String product) {
        return false;
    }

    public boolean hasPermissions() {
        try {
            SecurityManager sm = System.getSecurityManager();
            if(sm != null) {
                sm.checkPropertyAccess("user.home");
                sm.checkRead(System.getProperty("user.home"));
            }
            return true;
        }
        catch(SecurityException e) {
            return false;
        }
    }

    private static String vendor() {
        return System.getProperty("java.vendor");
    }

    public boolean isMicrosoftVM() {
        return vendor().startsWith("Microsoft");
    }

    public boolean isNetscapeVM() {
        return vendor().startsWith("Netscape");
    }

    public boolean isAppleVM() {
        return vendor().startsWith("Apple");
    }

    public boolean isStandardVM() {
        return !isMicrosoftVM() && !isNetscapeVM() && !isAppleVM();
    }

    // The set-up steps of the other VMs: their security APIs do not exist on a standard VM.
    public void initNetscape() {}

    public void initMicrosoft() {}

    public void jbInitNetscape() {}

    public void readSettings() {
        zipFolder = System.getProperty("java.io.tmpdir");
    }

    public void readTransferSettings() {}

    // A stopped page ends its transfer; the browser itself calls destroy().
    public boolean abortOnStop() {
        return true;
    }

    public boolean destroyOnStop() {
        return false;
    }

    public void logTransfer(String log) {
        System.out.println(log);
    }
}
