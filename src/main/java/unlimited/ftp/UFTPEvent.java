package unlimited.ftp;

import java.util.EventObject;

/** What the engine tells the applet's handleUFTPEvent: a file stored on the server, by its remote name. */
public class UFTPEvent extends EventObject {
    public UFTPEvent(String remoteName) {
        super(remoteName);
    }
}
