/*
 * Zips the chosen local files and uploads the result; a lone file whose name ends in "zip" is
 * uploaded unchanged. zip() shows the busy dialog, expands each chosen path, then starts a ZipTask
 * thread, but only while logged in and not aborted. The task writes the zip with ZipWriter and
 * starts the Upload on its own thread, so zip() returns before either ends.
 */
package unlimited.ftp;

import java.io.File;
import java.util.Vector;

public class ZipEngine extends Engine
{
    /**
     * ZipWriter puts this in entry names in place of the local separator.
     */
    private String dirSeparator = "/";

    public void zip(String zipName, boolean pathInfo, Vector localFiles) throws Exception 
    {
        applet.showBusyDialog(applet.getStrings().getProperty("DIALOG.BUSY.CREATINGZIP") + "...");

        Vector files = new Vector();
        for (int x=0; x < localFiles.size(); x++) {
            Vector entryFiles = expand((String) localFiles.elementAt(x));
            files = join(files, entryFiles);                
        }

        // Checked only after every path is expanded; if it fails, nothing is written and the
        // dialog closes here.
        if (isLoggedIn() && !aborted)
        {        
            File zipFile = new File(zipName);
            new Thread(new ZipEngine.ZipTask(zipFile, pathInfo, files)).start();
        }
        else
            applet.hideBusyDialog();
    }

    public void setDirSeparator(String separator) {
        dirSeparator = separator;
    }

    public String getDirSeparator() {
        return dirSeparator;
    }

    class ZipTask implements Runnable {
        
        File file;
        boolean pathInfo;
        Vector files;
        
        Engine.Transfer callback = null;

        public ZipTask(File file, boolean pathInfo, Vector files) {
            this.file = file;
            this.files = files;
            this.pathInfo = pathInfo;
            
        }

        public void run() {
            boolean error = false;
            try { 

                Upload upload = null;

                // The test is on the name's end alone, so "a.zip" and "azip" both skip zipping,
                // and that upload is not marked with setZip.
                if (files.size() == 1 && files.elementAt(0).toString().endsWith("zip")) {
                    upload = new Upload(files);
                } else {
                    // With an empty base, ZipWriter keeps each file's whole path as its entry
                    // name.
                    String baseDir = getLocalDir();
                    // A base directory of "\\" is passed as an empty string. dirSeparator is
                    // whatever setDirSeparator last set, "/" by default.
                    unlimited.b.ZipWriter.write(file, pathInfo, 
                            (baseDir.equals("\\")?"":baseDir), 
                            files, getSeparator(), dirSeparator);

                    // done creating, close dialog
                    applet.hideBusyDialog();

                    Vector filesToUpload = new Vector();
                    filesToUpload.addElement(file.getAbsolutePath());

                    upload = new Upload(filesToUpload);
                    upload.setZip(true);
                }
                new Thread(upload).start();

            } catch (Exception e) { 
                error = true;
                applet.display(e); 
            } finally {
                // Runs on success and failure, so the dialog never stays open.
                applet.hideBusyDialog();
                if (error) {
                    // The fallback message appears only when redirectOtherError returns false.
                    if (!applet.redirectOtherError())
                        applet.showMessageDialog("Error", "Could not create Zip file");
                }
            }
        }        
    }
}
