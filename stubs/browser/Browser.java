/*
 * Browser stand-in: the host that runs a page's applet, not a browser. It reads the page's <applet>
 * and <param> tags, gives the applet a stub and a context that print showDocument and showStatus,
 * puts it in a Frame, runs init() and start(), and stop() and destroy() when the window closes.
 * Each line typed on standard input, "method arg ...", calls the applet's public method of that
 * name with those String arguments and prints what it returns, as the page's JavaScript would.
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class Browser implements AppletStub, AppletContext {
    public final Applet applet;
    public final Frame frame;
    /** Every document shown, as "url target". */
    public final Vector<String> shown = new Vector<>();
    private final URL page;
    private final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Browser(File file) throws Exception {
        page = file.getAbsoluteFile().toURI().toURL();
        Map<String, String> tag = null;
        Matcher m = Pattern.compile("<(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE)
                .matcher(Files.readString(file.toPath()));
        while (m.find()) {
            Map<String, String> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            Matcher a = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(m.group(2));
            while (a.find())
                attributes.put(a.group(1), a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4));
            if (m.group(1).equalsIgnoreCase("applet"))
                tag = attributes;
            else
                params.put(attributes.get("name"), attributes.get("value"));
        }
        applet = (Applet) Class.forName(tag.get("code").replaceAll("\\.class$", "")).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(Integer.parseInt(tag.get("width")), Integer.parseInt(tag.get("height"))));
        frame = new Frame(file.getName());
        frame.add(applet);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        frame.pack();
        applet.init();
        applet.start();
        frame.pack();
        frame.setVisible(true);
    }

    /** A script call: "method arg ...", its last argument taking the rest of the line. */
    public Object call(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        for (int count = words.length - 1; count >= Math.min(1, words.length - 1); count--) {
            Class<?>[] types = new Class<?>[count];
            Arrays.fill(types, String.class);
            try {
                Method method = applet.getClass().getMethod(words[0], types);
                String[] args = line.trim().split("\\s+", count + 1);
                return method.invoke(applet, (Object[]) Arrays.copyOfRange(args, 1, args.length));
            } catch (NoSuchMethodException e) {
                // fewer arguments, the last one with spaces
            }
        }
        throw new NoSuchMethodException(words[0]);
    }

    public void close() {
        applet.stop();
        applet.destroy();
        frame.dispose();
    }

    public static void main(String[] args) throws Exception {
        Browser browser = new Browser(new File(args[0]));
        browser.frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty())
                continue;
            try {
                Object result = browser.call(line);
                if (result != null)
                    System.out.println(line + " -> " + result);
            } catch (Exception e) {
                System.out.println(line + " failed: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        browser.close();
    }

    /**
     * Always true here; an AppletStub reports active only between start() and stop().
     */
    public boolean isActive() { return true; }

    public URL getDocumentBase() { return page; }

    public URL getCodeBase() {
        try {
            return new URL(page, ".");
        } catch (Exception e) {
            return page;
        }
    }

    public String getParameter(String name) { return params.get(name); }

    public AppletContext getAppletContext() { return this; }

    public void appletResize(int width, int height) {}

    public void showDocument(URL url) { showDocument(url, "_self"); }

    public void showDocument(URL url, String target) {
        shown.add(url + " " + target);
        System.out.println("showDocument: " + url + " " + target);
    }

    public void showStatus(String status) { System.out.println("showStatus: " + status); }

    public AudioClip getAudioClip(URL url) { return null; }

    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

    /**
     * Always null, even for this page's own applet, where an AppletContext finds applets on the
     * page by name.
     */
    public Applet getApplet(String name) { return null; }

    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }

    /**
     * The stream is dropped, so getStream always gives null, while an AppletContext keeps streams
     * by key.
     */
    public void setStream(String key, InputStream stream) {}

    public InputStream getStream(String key) { return null; }

    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
