/*
 * Lets the user pick a file found on storage. It walks directories depth-first up to maxDepth
 * levels and adds each file accepted by a MediaFileFilter to the list adapter as an AppItem. Each
 * item holds a title, a size-and-folder description, the full path and an icon chosen by
 * extension. onCreate sets the theme, views and a cancelled result, reads the optional "filter"
 * extra, shows the progress bar and starts a FileScanThread on this activity. onDestroy sets a
 * volatile flag that makes any walk still running stop.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;

import java.io.File;

public class Picker extends Activity {
    Activity ctx = this;
    int deviceApi = 0;
    /**
     * Value of the optional "filter" intent extra. It is never null after onCreate, because an
     * absent extra becomes "".
     */
    String filter = "";

    ListView listView;
    TextView statusText;
    ProgressBar progressBar;
    FileListAdapter fileAdapter;
    private MediaFileFilter fileFilter = new MediaFileFilter(this);
    private AdapterView.OnItemClickListener itemClickListener = new PickerItemClickListener(this);
    final Handler uiHandler = new PickerHandler(this);
    /**
     * Volatile so that a change made in onDestroy is seen by the scanning thread started in
     * onCreate.
     */
    private volatile boolean destroyed = false;
    /**
     * Deepest level scanned. The root is level 0, so files in subdirectories down to eight levels
     * below it are listed.
     */
    int maxDepth = 8;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        deviceApi = MyApplication.sdkVersion;
        if (deviceApi >= 11) {
            this.setTheme(android.R.style.Theme_Holo);
        } else {
            this.setTheme(android.R.style.Theme_Black);
        }
        if (deviceApi >= 11) {
            new API_LV_11().setActionBarImage(ctx, R.drawable.app_background2);
        }
        if (deviceApi >= 11) {
            new API_LV_11().invalidateOptionsMenu(ctx);
        }
        this.setTitle(ctx.getString(R.string.picker));
        super.onCreate(savedInstanceState);
        ctx.setContentView(R.layout.picker);
        // The result stays RESULT_CANCELED unless something sets another one later, so backing out
        // reports a cancel.
        ctx.setResult(Activity.RESULT_CANCELED);
        listView = (ListView) ctx.findViewById(R.id.ListView01);
        statusText = (TextView) ctx.findViewById(R.id.TextView01);
        progressBar = (ProgressBar) ctx.findViewById(R.id.progressBar1);
        listView.setOnItemClickListener(this.itemClickListener);
        Intent it = ctx.getIntent();
        if (it != null) {
            filter = it.getStringExtra("filter");
        }
        if (this.filter == null) {
            this.filter = "";
        }
        this.destroyed = false;
        this.progressBar.setVisibility(ProgressBar.VISIBLE);
        this.statusText.setVisibility(TextView.GONE);
        new FileScanThread(this).start();
    }

    // Starts a scan at the given root directory.
    static void scanFromRoot(Picker picker, String path) {
        picker.scanDirectory(path, 0);
    }

    /**
     * Each subdirectory is fully walked before the next entry, and files go to the adapter in
     * listFiles order. The walk returns early once destroyed, on a null path, past maxDepth, or
     * when listFiles gives null because the path is not a readable directory.
     */
    final void scanDirectory(String path, int level) {
        if (this.destroyed) {
            return;
        }
        if (path == null) {
            return;
        }
        if (level > this.maxDepth) {
            return;
        }
        File dir = new File(path);
        // Only entries the filter accepts come back; whether directories pass depends on that
        // filter.
        File[] files = dir.listFiles(this.fileFilter);
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                scanDirectory(f.getAbsolutePath(), level + 1);
            } else {
                AppItem item = new AppItem();
                File file = new File(f.getAbsolutePath());
                item.title = file.getName();
                item.description = SecurityUtils.formatFileSize(file.length()) + " " + file.getParent();
                item.name = file.getAbsolutePath();
                // With no dot, lastIndexOf gives -1 and substring(0) takes the whole name, so
                // "README" gets type "readme". For "Report.DOCX" the type is "docx", which
                // startsWith("doc") matches.
                int index = item.title.lastIndexOf(".");
                String fileType = item.title.substring(index + 1).toLowerCase();
                item.iconRes = R.drawable.icon_text;
                if (fileType.startsWith("doc")) {
                    item.iconRes = R.drawable.icon_word;
                } else if (fileType.startsWith("xls")) {
                    item.iconRes = R.drawable.icon_excel;
                } else if (fileType.startsWith("ppt")) {
                    item.iconRes = R.drawable.icon_powerpointer;
                } else if (fileType.startsWith("pdf")) {
                    item.iconRes = R.drawable.icon_pdf;
                } else if (fileType.startsWith("apk")) {
                    item.iconRes = R.drawable.icon_apk;
                } else {
                    // amr, ogg, m4a and mp3 all share the audio icon. Any other type keeps the
                    // text icon set above.
                    if (fileType.startsWith("amr") || fileType.startsWith("ogg")) {
                        item.iconRes = R.drawable.icon_mp3;
                    } else if (fileType.startsWith("m4a")) {
                        item.iconRes = R.drawable.icon_mp3;
                    } else if (fileType.startsWith("mp3")) {
                        item.iconRes = R.drawable.icon_mp3;
                    }
                }
                this.fileAdapter.items.add(item);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.destroyed  = true;
    }
}
