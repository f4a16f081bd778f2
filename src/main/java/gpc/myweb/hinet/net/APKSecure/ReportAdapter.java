/*
 * Binds scan results to rows of a list. A row is inflated once and its views are kept in a
 * DetailViewHolder stored in the row's tag, so recycled rows are rebound rather than rebuilt. That
 * is why getView resets every panel, color, animation and tag it touches before applying the item.
 * For an enabled, visible item with a non-empty tag it opens the detail panel, builds report text
 * from the item's JSON webInfo and report, and wires six action buttons to one AppActionListener.
 * The alternate icon's image and tag are chosen last, from item state and priority bits against
 * Security.flagValues.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import obvario.ui.UiStyle;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class ReportAdapter extends BaseAdapter {
    final Security owner;
    /**
     * Labels from R.array.report_issue. Only indices 1 to 3 are read, as the labels beside
     * securityScore, speedScore and electricScore.
     */
    private String[] issueNames = null;
    /**
     * 16 dp converted to pixels for the display density of the context passed in.
     */
    private float temp = 16;
    /**
     * 2 dp in pixels, cut to an int, so a display of density 1.5 gives 3. Each bind applies it to
     * all four sides of packageList.
     */
    private int margin = 2;
    /**
     * Raw list whose elements getView casts to AppItem, so any other element type fails when its
     * row is bound.
     */
    List items;
    LayoutInflater inflater;

    public ReportAdapter(Security owner, Context context) {
        this.owner = owner;
        issueNames = owner.activity.getResources()
                .getStringArray(R.array.report_issue);
        Resources r = context.getResources();
        temp = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());
        margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics());
        items = new ArrayList();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        // With a null list this returns Integer 0 instead of an item. Otherwise position must be
        // in range or get throws.
        return items == null ? Integer.valueOf(0) : items
                .get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Reassigned on every getView call; it refers to the holder of the row being bound at that
     * moment.
     */
    DetailViewHolder holder;

    @Override
    public final View getView(int position, View convertView,
            ViewGroup parent) {
        // A new row is inflated and stores a fresh holder as its tag. A recycled row brings its
        // holder back through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.apk_bobyguard_list, null);
            holder = new DetailViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }

        // get data
        AppItem item = (AppItem) items.get(position);
        if (owner.enableAnimation) {
            // The item keeps its detail panel view only when enableAnimation is set.
            item.view = holder.detailPanel;
        }

        // update ui style
        holder.title.setTextColor(Color.WHITE);
        // Colors and shadows are set on every bind, so they never depend on what a recycled row
        // last showed.
        holder.subtitle.setTextColor(UiStyle.COLOR_GRAY);
        holder.summary.setTextColor(UiStyle.COLOR_LIGHT_GRAY);
        holder.title.setShadowLayer(1.3f, 3f, 3f,
                UiStyle.COLOR_DARK);
        holder.subtitle.setShadowLayer(1.3f, 3f,
                3f, UiStyle.COLOR_DARK);
        holder.summary.setShadowLayer(1.3f, 3f,
                3f, UiStyle.COLOR_DARK);
        // update content
        holder.title.setText(item.title);
        // Cleared first, so a recycled row does not keep the previous item's subtitle when this
        // item has no description.
        holder.subtitle.setText("");
        if (item.description != null) {
            // Square brackets stand for angle brackets and newlines become breaks. A description
            // "[b]Ads[/b]\nfound" becomes "<b>Ads</b><br>found" before Html.fromHtml renders it.
            String html = item.description
                    .replaceAll("\\[", "\\<").replaceAll("\\]", "\\>")
                    .replaceAll("\n", "\\<br\\>");
            holder.subtitle.setText(Html.fromHtml(html));
        }
        // A drawable on the item takes precedence over iconRes.
        if (item.icon == null) {
            // With no drawable, a positive iconRes is used as a drawable resource id; otherwise the
            // icon is cleared.
            if (item.iconRes > 0) {
                holder.icon.setImageResource(item.iconRes);
            } else {
                holder.icon.setImageBitmap(null);
            }
        } else {
            holder.icon.setImageDrawable(item.icon);
        }
        // hasIssues is true only for a non-empty tag. It gates the detail panel, the icon
        // actions and the expand button.
        boolean hasIssues = item.tag != null && item.tag.length() != 0;
        // Bit mask tested with a bitwise and against each entry of Security.flagValues; a nonzero
        // result means the item falls in that list.
        int priority = item.priority;

        // default is detail panel
        holder.reportPanel.setVisibility(View.GONE);
        holder.reportPanel2.setVisibility(View.GONE);
        // The operation panel is always shown, while the summary and both report panels start
        // hidden. Only the enabled-with-issues branch below can show them.
        holder.operationPanel.setVisibility(View.VISIBLE);
        holder.summary.setVisibility(View.GONE);
        // default show alter icon panel
        holder.iconAlt.setVisibility(View.VISIBLE);
        // clear alter icon
        holder.iconAlt.setImageBitmap(null);
        // A fresh rotation is started on each bind, and the scanning text replaces any description
        // set above.
        if (item.scanning) {
            // scanning item, show rotate image
            Animation rotateAnimation = AnimationUtils
                    .loadAnimation(owner.activity,
                    R.anim.scan_rotate);
            rotateAnimation
                    .setInterpolator(new LinearInterpolator());
            holder.iconAlt.startAnimation(rotateAnimation);
            holder.subtitle.setText(R.string.scanning);
        } else {
            // Clearing the animation stops a recycled row that was spinning for a scanning item.
            holder.iconAlt
                    .clearAnimation();
        }
        // A checking item shows the spinning scan image whatever its enabled state. Every later
        // tag step needs it not checking, so its iconAlt tag stays -1.
        if (item.checking) {
            // scanning item, show rotate image
            holder.detailPanel.setVisibility(View.GONE);
            holder.iconAlt.setVisibility(View.VISIBLE);
            holder.iconAlt.setImageResource(R.drawable.scan_color);

            Animation rotateAnimation = AnimationUtils
                    .loadAnimation(owner.activity,
                    R.anim.scan_rotate);
            rotateAnimation
                    .setInterpolator(new LinearInterpolator());
            holder.iconAlt.startAnimation(rotateAnimation);
        } else {
            // hide detail panel, show info/warning icon
            holder.detailPanel.setVisibility(View.GONE);
            holder.iconAlt.setVisibility(View.VISIBLE);
            // The row gets the empty background here and switches to the framed one only when the
            // detail panel opens.
            holder.packageList
                    .setBackgroundResource(R.drawable.empty);
            // A disabled item never opens the detail panel and leaves iconAlt visible.
            if (item.enabled) {
                // show detail panel
                if (hasIssues && item.visible) {
                    holder.summary.setVisibility(View.VISIBLE);

                    // Stays empty when webInfo is missing, when priority hits flagValues[0], or
                    // when parsing fails; the summary then holds only item.report.
                    String webInfoText = "";
                    // The report text is built only for a non-empty webInfo with no bit in
                    // Security.flagValues[0]. The webInfo is parsed as JSON; missing keys leave
                    // the scores and verified at 0 and has_report at unreported.
                    if (item.webInfo != null
                            && item.webInfo.length() > 0
                            && (Security.flagValues[0] & priority) == 0) {
                        try {
                            String[] statusesDescription = owner.activity
                                    .getResources().getStringArray(
                                            R.array.official_report_status);
                            int verified = 0;
                            int securityScore = 0;
                            int speedScore = 0;
                            int electricScore = 0;
                            boolean unreport = true;
                            JSONObject jo = new JSONObject(item.webInfo);
                            if (jo.has("has_report")) {
                                unreport = jo.getInt("has_report") == 0;
                            }
                            if (jo.has("slow_confidence")) {
                                speedScore = jo.getInt("slow_confidence");
                            }
                            if (jo.has("power_confidence")) {
                                electricScore = jo.getInt("power_confidence");
                            }
                            if (jo.has("confidence")) {
                                securityScore = jo.getInt("confidence");
                            }
                            if (jo.has("verified")) {
                                verified = jo.getInt("verified");
                            }
                            // verified 0 shows the three scores as percentages with labels
                            // issueNames[1..3]. Any other value indexes the status array. A parse
                            // or index failure is printed and leaves webInfoText empty.
                            if (verified == 0) {
                                // build report text
                                webInfoText = String
                                        .format(owner.activity
                                                .getString(R.string.web_info_word2),
                                                issueNames[1],
                                                securityScore
                                                        + "%",
                                                issueNames[2],
                                                speedScore
                                                        + "%",
                                                issueNames[3],
                                                electricScore
                                                        + "%");
                            } else {
                                // build report text
                                webInfoText = String
                                        .format(owner.activity
                                                .getString(R.string.web_info_word),
                                                statusesDescription[verified]);
                            }
                            // Both report panels open only when the scores were shown and
                            // has_report is 0 or absent. For webInfo
                            // {"confidence":80,"slow_confidence":10} the text reads 80%, 10% and
                            // 0%, and both panels open.
                            if (unreport && verified == 0) {
                                holder.reportPanel
                                        .setVisibility(View.VISIBLE);
                                holder.reportPanel2
                                        .setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // button
                    AppActionListener l = new AppActionListener(
                            this, item);
                    // All six buttons share one listener bound to this adapter and item, so their
                    // tags tell them apart. Tags 0 to 3 mark the rating buttons, 4 launch and 5
                    // uninstall.
                    holder.goodButton.setTag(0);
                    holder.badButton.setTag(1);
                    holder.slowButton.setTag(2);
                    holder.powerButton.setTag(3);
                    holder.goodButton.setOnClickListener(l);
                    holder.badButton.setOnClickListener(l);
                    holder.slowButton.setOnClickListener(l);
                    holder.powerButton.setOnClickListener(l);

                    holder.launchButton.setTag(4);
                    holder.uninstallButton.setTag(5);
                    holder.launchButton.setOnClickListener(l);
                    holder.uninstallButton.setOnClickListener(l);

                    // Here scanMode alone picks the buttons. Mode 5 shows launch as install and
                    // uninstall as delete, and modes 2 and 4 hide launch and show uninstall as
                    // delete. Any other mode shows launch and the plain uninstall label.
                    if (owner.scanMode == 5) {
                        holder.launchButton
                                .setVisibility(View.VISIBLE);
                        holder.launchButton
                                .setText(R.string.install_it);
                        holder.uninstallButton
                                .setText(R.string.uninstall_apk_delete);
                    } else if (owner.scanMode == 2 || owner.scanMode == 4) {
                        holder.launchButton
                                .setVisibility(View.GONE);
                        holder.uninstallButton
                                .setText(R.string.uninstall_apk_delete);
                    } else {
                        holder.launchButton
                                .setVisibility(View.VISIBLE);
                        holder.uninstallButton
                                .setText(R.string.uninstall_apk);
                    }
                    // The web report text comes first, then item.report, and both go through the
                    // same bracket-to-tag conversion as the description.
                    String html = webInfoText + item.report;
                    html = html.replaceAll("\\[", "\\<")
                            .replaceAll("\\]", "\\>")
                            .replaceAll("\n", "\\<br\\>");
                    holder.summary.setText(Html.fromHtml(html));
                    // show detail panel
                    holder.detailPanel.setVisibility(View.VISIBLE);
                    // For an item that is not scanning, the expand step at the end makes iconAlt
                    // visible again with the property image, so it stays hidden here only while
                    // item.scanning is set.
                    holder.iconAlt.setVisibility(View.GONE);
                    holder.packageList
                            .setBackgroundResource(R.drawable.panel_picture_frame_bg_normal);
                }
                // INVISIBLE keeps the icon's space in the layout, unlike GONE.
                if (!hasIssues) {
                    holder.iconAlt.setVisibility(View.INVISIBLE);
                }
            }
        }
        // The tag tells WarningClickListener what a tap means. -1 means none, 2 a
        // Security.flagValues[0] match, 1 a Security.flagValues[1] match, 0 an enabled-label
        // match, and -100 expand.
        holder.iconAlt.setTag(-1);
        // set icon/enable
        if (item.sortEnabled) {
            // sorting items, show rotate image
            holder.iconAlt
                    .setImageResource(R.drawable.scan_color);
        } else if (!item.checking && hasIssues) {
            // check prohibit list
            if ((Security.flagValues[0] & priority) > 0) {
                // show uninstall icon
                holder.iconAlt.setTag(2);
                // A priority that also matches flagValues[1] still gets only this dangerous image
                // and tag 2, because the privacy check sits in the else branch.
                holder.iconAlt
                        .setImageResource(R.drawable.dangerous);
            } else // check privacy list
                if ((Security.flagValues[1] & priority) > 0) {
                    // show info icon
                    holder.iconAlt
                            .setImageResource(R.drawable.info);
                    // button action: show detail panel
                    holder.iconAlt.setTag(1);
                } else { // check user defined list
                    // check enable labels
                    boolean alert = false;
                    // Reached only when flagValues[0] and flagValues[1] both missed, so only an
                    // index from 2 up can raise the alert, and enabledFlags must be at least as
                    // long as flagValues. With priority 4, flagValues[2] equal to 4 and
                    // enabledFlags[2] true, the tag becomes 0.
                    for (int j = 0; j < Security.flagValues.length; j++) {
                        if (Security.enabledFlags[j] && (Security.flagValues[j] & priority) > 0) {
                            alert = true;
                            break;
                        }
                    }
                    if (alert) {
                        // show warning icon
                        holder.iconAlt
                                .setTag(0);
                    }
                }
        }
        // A new listener is made on each bind with the current item and position, so a recycled
        // row does not act on its old item.
        WarningClickListener l = new WarningClickListener(
                this, item, position);
        holder.iconAlt.setOnClickListener(l);

        // This step runs last and overrides the tag and image chosen above. An enabled, visible
        // item with a non-empty tag whose priority hits flagValues[0] ends with tag -100 and the
        // property image instead of tag 2, once it is neither scanning nor checking.
        if (item.enabled && item.visible) {
            if (!item.scanning && !item.checking
                    && hasIssues) {
                // button action: expand scan panel
                holder.iconAlt.setTag(-100);
                holder.iconAlt.setVisibility(View.VISIBLE);
                holder.iconAlt
                        .setImageResource(R.drawable.property);
            }
        }
        // set margin for user defined config
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.packageList
                .getLayoutParams();
        // Margins are reapplied on every bind. If the panel has no layout params they are left
        // unset.
        if (lp != null) {
            lp.setMargins(margin, margin, margin, margin);
            holder.packageList
                    .setLayoutParams(lp);
        }
        return convertView;
    }
}
