package unlimited.ftp;

import java.io.File;
import java.util.Vector;

public class e extends i
{
    private String dirSeparator = "/";

    /**
     * This expands every local file into one list, then zips on a background thread so the caller
     * returns at once.
     */
    public void a(String zipName, boolean recurse, Vector localFiles) throws Exception 
    {
        aO.showBusyDialog(aO.getStrings().getProperty("DIALOG.BUSY.CREATINGZIP") + "...");

        Vector files = new Vector();
        for (int x=0; x < localFiles.size(); x++) {
            Vector v = void__3((String) localFiles.elementAt(x));
            files = a(files, v);                
        }

        if (au() && !af)
        {        
            File z = new File(zipName);
            new Thread(new e.ZipTask(z, recurse, files)).start();
        }
        else
            aO.hideBusyDialog();
    }

    public void E(String c) {
        dirSeparator = c;
    }

    public String ax() {
        return dirSeparator;
    }

    class ZipTask implements Runnable {
        
        File file;
        boolean recurse;
        Vector files;
        
        i.c callback = null;

        public ZipTask(File file, boolean recurse, Vector files) {
            this.file = file;
            this.files = files;
            this.recurse = recurse;
            
        }

        public void run() {
            if (ac() != 2 && ac() != 3) {

            }

            boolean error = false;
            try { 

                b localDownloadThread = null;

                // A lone entry ending in "zip" (case-sensitive, no dot needed) is handed on as it
                // is, with no new archive built.
                if (files.size() == 1 && files.elementAt(0).toString().endsWith("zip")) {
                    localDownloadThread = new b(files);
                } else {
                    String baseDir = Y();
                    // A base directory of "\\" is passed as an empty string. dirSeparator is
                    // whatever E last set, "/" by default.
                    unlimited.b.d.a(file, recurse, 
                            (baseDir.equals("\\")?"":baseDir), 
                            files, t(), dirSeparator);

                    // done creating, close dialog
                    aO.hideBusyDialog();

                    Vector filesToDownload = new Vector();
                    filesToDownload.addElement(file.getAbsolutePath());

                    localDownloadThread = new b(filesToDownload);
                    localDownloadThread.if__2(true);
                }
                new Thread(localDownloadThread).start();

            } catch (Exception e) { 
                error = true;
                aO.display(e); 
            } finally {
                // Hiding again here covers the exception path, where the earlier hide was never
                // reached.
                aO.hideBusyDialog();
                if (error) {
                    // The generic zip error dialog shows only when redirectOtherError() returns
                    // false.
                    if (!aO.redirectOtherError())
                        aO.showMessageDialog("Error", "Could not create Zip file");
                }
            }
        }        
    }
}
