package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

import java.io.File;

final class PickerItemClickListener implements AdapterView.OnItemClickListener {

 final Picker p;

 PickerItemClickListener(final Picker p) {
  this.p = p;
 }

 @Override
 public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
  // Ignores clicks before the scan has built the adapter.
  if (p.fileAdapter == null || p.fileAdapter.items == null) {
   return;
  }
  AppItem item = (AppItem) p.fileAdapter.items.get(arg2);
  Intent intent = new Intent();
  // Grants the caller read and write access to the returned file URI.
  intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
  intent.setData(Uri.fromFile(new File(item.name)));
  p.ctx.setResult(Activity.RESULT_OK, intent);
  p.ctx.finish();
  // overridePendingTransition needs API level 5, so it sits in API_LV_5 and is called after
  // finish.
  if (p.deviceApi >= 5) {
   new API_LV_5().overridePendingTransition(p.ctx);
  }
 }

}
