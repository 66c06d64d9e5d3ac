package unlimited.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The zip writer. */
public class ZipWriter {
    /**
     * Writes files into zip: each entry named by the file's name alone, or with pathInfo by its path
     * under baseDir, its separator turned into entrySeparator.
     */
    public static void write(File zip, boolean pathInfo, String baseDir, Vector files, String separator,
                         String entrySeparator) throws IOException {
        String base = baseDir.equals("") || baseDir.endsWith(separator) ? baseDir : baseDir + separator;
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            for(int x = 0; x < files.size(); ++x) {
                String path = files.elementAt(x).toString();
                out.putNextEntry(new ZipEntry(pathInfo && path.startsWith(base)
                        ? path.substring(base.length()).replace(separator, entrySeparator) : new File(path).getName()));
                InputStream in = new FileInputStream(path);
                for(int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                in.close();
                out.closeEntry();
            }
        }
        finally {
            out.close();
        }
    }
}
