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
    
    fileDialog.setTitle(fileDialogTitle);
    fileDialog.setSeparator(delimiter);
    fileDialog.navigate(localDir);
    fileDialog.setVisible(true);
    
    if (fileDialog.getSelected() != null)
    {
      // delimiter goes only between entries, so an empty field gets no leading separator.
      if (fileField.getText().equals(""))
          fileField.setText(fileDialog.getSelected());
      else
          fileField.setText(fileField.getText() +
              delimiter + fileDialog.getSelected());
    }

    if (useLocalDir)
    {
      // substring drops just one character, so this trim holds only while engine.getSeparator() is a
      // single character.
      localDir = fileDialog.getDirectoryPath();

      // drop the trailing separator
      if (localDir.endsWith(engine.getSeparator()))
          localDir = localDir.substring(0, localDir.length() - 1);
    }
    fileDialog.setFileName("");
    // The caret moves to the end so the newest appended entry is in view.
    fileField.setCaretPosition(fileField.getText().length());
    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLocalDir(String dir) {
        localDir = dir;
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                fileDialog.navigate(localDir);
                return null;
            }
        });
      }

    public String getFiles() {
        String fieldText = fileField.getText();
        final Vector tokens = new Vector();
        // Every character of delimiter is a delimiter and empty tokens are skipped. With delimiter ";", "a;;b"
        // gives two entries.
        StringTokenizer tokenizer = new StringTokenizer(fieldText, delimiter);
        while (tokenizer.hasMoreTokens())
            tokens.addElement(tokenizer.nextToken());
        Vector filteredFiles = (Vector) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return engine.filesToSend(tokens);
            }
        });
        // Each kept name is followed by delimiter, so two names give "a;b;" and none gives "".
        String result = "";
        for (int i = 0; i < filteredFiles.size(); i++) {
            String name = filteredFiles.elementAt(i).toString();
            result = result + name + delimiter;
        }
        return result;
    }

    public void upload() {
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                uploadFiles(false);
                return null;
            }
        });
    }

}
