/*
 * Holds one listed app or file entry: name, title, icon, type and priority, plus scan, size, date
 * and view state used by list screens. Its ordering comes from compareTo, which reads the static
 * sortMode shared by every instance, so changing sortMode changes how all later sorts order items.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class AppItem implements Comparable<Object> {

  /**
   * Shared by all items and read only when the compared item's sortEnabled is true. Values 0, 1
   * and 2 pick title, modification time or file size; any other value falls through to the type
   * and priority ordering.
   */
  public static int sortMode = 1;
  String name;
  String title;
  boolean selected;
  boolean selectable = false;
  Drawable icon;
  int type, priority;
  String description;
  int iconRes = 0;

  boolean scanning = false;
  boolean checking = false;

  long sizeBytes = 0l;
  long sentBytes = 0l;
  long lastModified = 0l;
  long fileSize = 0l;

  boolean visible = true;
  boolean enabled = false;
  String webInfo = "";
  String report = "";
  View view = null;
  String signatureHash = "0";
  boolean sortEnabled = false;
  String tag = "";
  String versionName = "0";
  public String installedDate = "";
  protected String filePath = "";

  public AppItem() {
  }

  public AppItem(String name, String title, int type, int priority,
      Drawable icon, String desc) {
    this.name = name;
    this.title = title;
    this.type = type;
    this.priority = priority;
    this.selected = false;
    this.icon = icon;
    this.description = desc;
  }

  @Override
  public final int compareTo(Object o) {
    // Only this item's sortEnabled is checked, not the other's. Modes 1 and 2 put larger values
    // first and break ties by title ignoring case; for example lastModified 200 against 100
    // returns -1, so the newer item sorts first.
    if (sortEnabled) {
      // sort modes: 0 by title, 1 by modified time, 2 by file size
      if (sortMode == 0)
        return title.compareToIgnoreCase(((AppItem) o).title) < 0 ? -1
            : title.compareToIgnoreCase(((AppItem) o).title) > 0 ? 1 : 0;
      else if (sortMode == 1)
        return lastModified < ((AppItem) o).lastModified ? 1
            : lastModified > ((AppItem) o).lastModified ? -1 :
            title.compareToIgnoreCase(((AppItem) o).title) < 0 ? -1
                : title.compareToIgnoreCase(((AppItem) o).title) > 0 ? 1 : 0;
      else if (sortMode == 2)
        return fileSize < ((AppItem) o).fileSize ? 1
            : fileSize > ((AppItem) o).fileSize ? -1 :
            title.compareToIgnoreCase(((AppItem) o).title) < 0 ? -1
                : title.compareToIgnoreCase(((AppItem) o).title) > 0 ? 1 : 0;
    }
    // Items of type 0 go after items with a positive type, then higher priority comes first, then
    // titles ignoring case; a null title throws and the catch leaves 0.
    int result = 0;
    if (this.type == 0 && ((AppItem) o).type > 0)
      result = 1;
    else if (this.type > 0 && ((AppItem) o).type == 0)
      result = -1;
    else if (this.priority > ((AppItem) o).priority)
      result = -1;
    else if (this.priority < ((AppItem) o).priority)
      result = 1;
    else
      try {
        result =
            title.compareToIgnoreCase(((AppItem) o).title) < 0 ? -1
                : title.compareToIgnoreCase(((AppItem) o).title) > 0 ? 1 : 0;
      } catch (Exception e) {
      }
    return result;
  }
}
