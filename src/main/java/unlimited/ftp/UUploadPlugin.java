package unlimited.ftp;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.StringTokenizer;
import java.util.Vector;

public class UUploadPlugin extends UUpload {
    public void browseMulti() {
        try {
            // The dialog sequence runs with this class's own privileges. Any exception is only
            // printed, so callers see no failure.
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {                    
    
    ae.setTitle(I);
    ae.a(ab);
    ae.do_(else_);
    ae.setVisible(true);
    
    if (ae.for__2() != null)
    {
      // ab goes only between entries, so an empty field gets no leading separator.
      if (H.getText().equals(""))
          H.setText(ae.for__2());
      else
          H.setText(H.getText() +
              ab + ae.for__2());
    }

    if (T)
    {
      // substring drops just one character, so this trim holds only while D.T() is a single
      // character.
      else_ = ae.a();

      // drop the trailing separator
      if (else_.endsWith(D.T()))
          else_ = else_.substring(0, else_.length() - 1);
    }
    ae.if_("");
    // The caret moves to the end so the newest appended entry is in view.
    H.setCaretPosition(H.getText().length());
    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLocalDir(String dir) {
        else_ = dir;
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                ae.do_(else_);
                return null;
            }
        });
      }

    public String getFiles() {
        String palts = H.getText();
        final Vector tokens = new Vector();
        // Every character of ab is a delimiter and empty tokens are skipped. With ab ";", "a;;b"
        // gives two entries.
        StringTokenizer st = new StringTokenizer(palts, ab);
        while (st.hasMoreTokens())
            tokens.addElement(st.nextToken());
        final Vector files = new Vector();
        Vector filteredFiles = (Vector) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return D.case__2(tokens);
            }
        });
        // Each kept name is followed by ab, so two names give "a;b;" and none gives "".
        String file = "";
        for (int i = 0; i < filteredFiles.size(); i++) {
            String name = filteredFiles.elementAt(i).toString();
            file = file + name + ab;
        }
        return file;
    }

    public void upload() {
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                if__4(false);
                return null;
            }
        });
    }

}
