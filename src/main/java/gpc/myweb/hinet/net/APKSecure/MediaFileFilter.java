/*
 * Decides which entries the picker's directory scan keeps. Names starting with a dot are rejected,
 * and directories are always kept so the scan can descend into them.
 */
package gpc.myweb.hinet.net.APKSecure;

import java.io.File;
import java.io.FilenameFilter;

final class MediaFileFilter implements FilenameFilter {

 final Picker picker;

 public MediaFileFilter(final Picker picker) {
  this.picker = picker;
 }

 @Override
 public final boolean accept(File dir, String filename) {
  if (filename.startsWith(".")) {
   return false;
  }
  String fullpath = dir.getAbsolutePath() + "/" + filename;
  File current_file = new File(fullpath);
  // The filter is a |-separated list of extensions matched against the lower-cased name.
  String[] exts = picker.filter.split("\\|");
  if (current_file.isFile()) {
   for (String extension : exts) {
    // Example: with the filter "apk|zip", a readable 2 MB "Game.APK" passes. An empty file fails,
    // and so does any file of 6291456 bytes (6 MiB) or more.
    if (filename.toLowerCase().endsWith(extension) && current_file.exists()
      && current_file.canRead() && current_file.length() > 0
      && current_file.length() < 6291456L) {
     return true;
    }
   }
  } else if (current_file.isDirectory()) {
   return true;
  }
  return false;
 }
}
