package unlimited.ftp;

import java.util.EventObject;

/** What the engine tells the applet's handleUFTPEvent: a file stored on the server, by its remote name. */
public class f extends EventObject {
    public f(String remoteName) {
        super(remoteName);
    }
}
