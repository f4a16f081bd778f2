/*
 * Comparable entry ordered by the shared static sortMode. Every mode first puts items with a
 * positive folderRank before those with folderRank 0. Mode 0 then orders by path ignoring case,
 * while modes 1 and 2 order by size and by modified, largest first, falling back to path. Any
 * other mode treats all items as equal.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.graphics.drawable.Drawable;

public final class SortableItem implements Comparable {

 String name;
 String path;
 int folderRank = 0;
 Drawable icon = null;
 int iconRes = 0;
 /**
  * This field is static, so changing it affects every comparison made afterwards. It starts in
  * size order.
  */
 public static int sortMode = 1;
 long size = 0;
 long modified = 0;

 @Override
 public final int compareTo(Object another) {
  if (sortMode == 0) {
   if (this.folderRank == 0 && ((SortableItem) another).folderRank > 0) {
    return 1;
   } else if (this.folderRank > 0 && ((SortableItem) another).folderRank == 0) {
    return -1;
   } else {
    if (this.path.compareToIgnoreCase((((SortableItem) another).path)) < 0) {
     return -1;
    } else if (this.path.compareToIgnoreCase((((SortableItem) another).path)) > 0) {
     return 1;
    } else {
     return 0;
    }
   }
  } else if (sortMode == 1) {
   if (this.folderRank == 0 && ((SortableItem) another).folderRank > 0) {
    return 1;
   } else if (this.folderRank > 0 && ((SortableItem) another).folderRank == 0) {
    return -1;
   } else {
    // Example: in mode 1 an item of size 500 compared with one of size 200 returns -1, so larger
    // items come first.
    if (this.size < (((SortableItem) another).size)) {
     return 1;
    } else if (this.size > (((SortableItem) another).size)) {
     return -1;
    } else {
     if (this.path.compareToIgnoreCase((((SortableItem) another).path)) < 0) {
      return -1;
     } else if (this.path.compareToIgnoreCase((((SortableItem) another).path)) > 0) {
      return 1;
     } else {
      return 0;
     }
    }
   }
  } else if (sortMode == 2) {
   if (this.folderRank == 0 && ((SortableItem) another).folderRank > 0) {
    return 1;
   } else if (this.folderRank > 0 && ((SortableItem) another).folderRank == 0) {
    return -1;
   } else {
    if (this.modified < (((SortableItem) another).modified)) {
     return 1;
    } else if (this.modified > (((SortableItem) another).modified)) {
     return -1;
    } else {
     if (this.path.compareToIgnoreCase((((SortableItem) another).path)) < 0) {
      return -1;
     } else if (this.path.compareToIgnoreCase((((SortableItem) another).path)) > 0) {
      return 1;
     } else {
      return 0;
     }
    }
   }
  } else {
   return 0;
  }
 }
}
