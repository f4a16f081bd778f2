/*
 * Writes the date picked in a date dialog into the box detail's date field as a two-digit month, a
 * slash and a two-digit year.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class BoxDateListener implements DatePickerDialog.OnDateSetListener {
    
    final BoxDetail detail;
    
    BoxDateListener(BoxDetail boxDetail) {
        this.detail = boxDetail;
    }
    
    @Override
    public final void onDateSet(DatePicker picker, int year, int month,
            int day) {
        try {
            // Characters two and three of a four-digit year are its last two digits; a year
            // shorter than four digits throws, and the field is left unchanged.
            String y = String.valueOf(year).substring(2, 4);
            // The picker's month is zero-based, so index 0 becomes 1 and is then padded to 01.
            int m = month + 1;
            String ms = (m < 10) ? ("0" + m) : String.valueOf(m);
            detail.dateEdit.setText(ms + "/" + y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
