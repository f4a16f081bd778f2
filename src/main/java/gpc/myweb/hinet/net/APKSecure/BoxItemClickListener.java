/*
 * Opens a tapped box row: a type 0 record that still holds encrypted content goes to
 * CloudBox.promptDecrypt, and any other record opens BoxDetail with its id, text lines and strong
 * flag.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import obvario.technique.BoxRecord;

final class BoxItemClickListener implements AdapterView.OnItemClickListener {
  final CloudBox cloudBox;

  BoxItemClickListener(CloudBox cloudBox) {
    this.cloudBox = cloudBox;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
    // Taps before the adapter or its list exist do nothing; a type 0 record with null content is
    // also ignored.
    if (cloudBox.adapter != null && cloudBox.adapter.items != null) {
      BoxRecord item = (BoxRecord) cloudBox.adapter.items.get(pos);
      if (item.type == 0) {
        if (item.content != null)
          CloudBox.promptDecrypt(cloudBox, item, pos);
      } else {
        Intent intent = new Intent(cloudBox.activity, BoxDetail.class);
        intent.putExtra("ID", item.id);
        intent.putExtra("str", item.lines);
        intent.putExtra("strong", item.strong);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Started for a result with request code 8, so the CloudBox activity's result callback
        // runs when BoxDetail closes.
        cloudBox.activity.startActivityForResult(intent, 8);
      }
    }
  }
}
