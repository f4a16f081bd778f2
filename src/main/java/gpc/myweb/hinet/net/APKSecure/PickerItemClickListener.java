/*
 * Ends the picker with the tapped file as its result. The item's name becomes a file URI carrying
 * read and write grant flags, which is returned with RESULT_OK before the activity finishes. When
 * deviceApi is 5 or more, API_LV_5 then overrides the closing transition.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

import java.io.File;

final class PickerItemClickListener implements AdapterView.OnItemClickListener {

 final Picker picker;

 PickerItemClickListener(final Picker picker) {
  this.picker = picker;
 }

 @Override
 public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
  if (picker.fileAdapter == null || picker.fileAdapter.items == null) {
   return;
  }
  AppItem item = (AppItem) picker.fileAdapter.items.get(position);
  Intent intent = new Intent();
  intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
  intent.setData(Uri.fromFile(new File(item.name)));
  picker.ctx.setResult(Activity.RESULT_OK, intent);
  picker.ctx.finish();
  if (picker.deviceApi >= 5) {
   new API_LV_5().overridePendingTransition(picker.ctx);
  }
 }

}
