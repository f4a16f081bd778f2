package gpc.myweb.hinet.net.APKSecure;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class AppItem implements Comparable<Object> {

  /**
   * Static and shared by every item, so one change reorders all lists. It is read only when
   * sortEnabled is true.
   */
  public static int sortMode = 1;
  String name;
  String title;
  boolean selected;
  boolean selectable = false;
  Drawable icon;
  int type, priority;
  String description;
  int index = 0;

  boolean expanded = false;
  boolean checked = false;

  long sizeBytes = 0l;
  long createdTime = 0l;
  long downloadCount = 0l;
  long updatedTime = 0l;

  boolean visible = true;
  boolean enabled = false;
  String subtitle = "";
  String author = "";
  View view = null;
  String rating = "0";
  boolean sortEnabled = false;
  String tag = "";
  String score = "0";
  public String packageName = "";
  protected String category = "";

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
    if (sortEnabled) {
      // sort modes: 0 by title, 1 by download count, 2 by update time
      if (sortMode == 0)
        return title.compareToIgnoreCase(((AppItem) o).title) < 0 ? -1
            : title.compareToIgnoreCase(((AppItem) o).title) > 0 ? 1 : 0;
      else if (sortMode == 1)
        return downloadCount < ((AppItem) o).downloadCount ? 1
            : downloadCount > ((AppItem) o).downloadCount ? -1 :
            title.compareToIgnoreCase(((AppItem) o).title) < 0 ? -1
                : title.compareToIgnoreCase(((AppItem) o).title) > 0 ? 1 : 0;
      else if (sortMode == 2)
        return updatedTime < ((AppItem) o).updatedTime ? 1
            : updatedTime > ((AppItem) o).updatedTime ? -1 :
            title.compareToIgnoreCase(((AppItem) o).title) < 0 ? -1
                : title.compareToIgnoreCase(((AppItem) o).title) > 0 ? 1 : 0;
    }
    // Default order puts type > 0 before type 0, then higher priority first (5 before 2), then
    // title ignoring case. A null title is caught and yields 0.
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
