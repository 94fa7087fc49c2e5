package com.veltetor.download.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.setting.SlidingActivity;
import com.veltetor.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The folder of a downloaded file ("extraPath"): its files, and a tap opens one.
 */
public class DownLoadDirManagerActivity extends SlidingActivity {

    /**
     * Entries of the shown folder, sorted. Row positions in the list are indexes into this list,
     * so it must stay in step with the adapter's rows.
     */
    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_dir);
        String path = getIntent().getStringExtra("extraPath");
        File dir = TextUtils.isEmpty(path) ? null : new File(path.replaceFirst("^file://", ""));
        // A path to a file, or to nothing that exists, is replaced by its parent, so
        // "/sdcard/Download/a.apk" lists "/sdcard/Download".
        if (dir != null && !dir.isDirectory()) {
            dir = dir.getParentFile();
        }
        setTitle(dir == null ? "" : dir.getPath());
        // listFiles gives null when the folder can't be read, and that is treated like an empty
        // folder.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            files.addAll(Arrays.asList(children));
            // File's natural order compares the path names.
            Collections.sort(files);
        }
        List<String> rows = new ArrayList<>();
        for (File file : files) {
            // Folders get a trailing slash. Files get their name followed by a readable size.
            rows.add(file.isDirectory() ? file.getName() + "/"
                    : file.getName() + "  " + Formatter.formatFileSize(this, file.length()));
        }
        ListView listView = (ListView) findViewById(R.id.download_dir_list);
        TextView emptyView = (TextView) findViewById(R.id.download_dir_empty);
        listView.setEmptyView(emptyView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isFile()) {
                    String name = file.getName();
                    int dot = name.lastIndexOf('.');
                    String type = dot < 0 ? null : android.webkit.MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
                    AppInfo.installApk(DownLoadDirManagerActivity.this, AppUtils.getFileProviderAuthority(),
                            file.getPath(), type == null ? "*/*" : type);
                }
            }
        });
    }
}
