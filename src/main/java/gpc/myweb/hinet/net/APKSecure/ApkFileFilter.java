/*
 * Decides which directory entries a listing shows: names starting with a dot are dropped, any
 * directory is kept, and a regular file is kept only if its name ends in .apk in any letter case,
 * it can be read and it is not empty.
 */
package gpc.myweb.hinet.net.APKSecure;

import java.io.File;
import java.io.FilenameFilter;

final class ApkFileFilter implements FilenameFilter {
    
    public ApkFileFilter() {
        super();
    }

    @Override
    public final boolean accept(File parent, String name) {
        boolean accepted = false;
        if (!name.startsWith(".")) {
            // The path is rebuilt from the parent's absolute path so the type, size and read
            // checks below look at the real entry on disk.
            String path = parent.getAbsolutePath() + "/" + name;
            File f = new File(path);
            if (f.isFile()) {
                if (name.toLowerCase().endsWith(".apk") && f.exists() && 
                        f.canRead() && f.length() > 0)
                    accepted = true;
            } else if (f.isDirectory()) {
                accepted = true;
            }
        }
        return accepted;
    }
}
