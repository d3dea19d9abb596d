// Stand-in for the lcw ImagePicker library's picker screen (com.lcw.library:imagepicker is not
// served). Lists the image and video files found under the device's Pictures and DCIM folders,
// newest first; a tap toggles a file (up to the maximum count), "Done" returns the chosen paths
// as the string list extra "selectItems".
package com.lcw.library.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lcw.library.imagepicker.ImagePicker;
import com.lcw.library.imagepicker.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ImagePickerActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SHOW_IMAGE = "showImage";
    public static final String EXTRA_SHOW_VIDEO = "showVideo";
    public static final String EXTRA_SINGLE_TYPE = "singleType";
    public static final String EXTRA_MAX_COUNT = "maxCount";

    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp"};
    private static final String[] VIDEO_TYPES = {".mp4", ".3gp", ".mkv", ".webm"};

    private final List<File> files = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private boolean singleType;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean showImage = intent.getBooleanExtra(EXTRA_SHOW_IMAGE, true);
        boolean showVideo = intent.getBooleanExtra(EXTRA_SHOW_VIDEO, true);
        singleType = intent.getBooleanExtra(EXTRA_SINGLE_TYPE, false);
        maxCount = Math.max(1, intent.getIntExtra(EXTRA_MAX_COUNT, 1));

        // In this stub only the Pictures and DCIM folders are walked on disk, while the library's
        // picker reads the device's media store, so it also lists images and videos kept in other
        // folders.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), showImage, showVideo);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), showImage, showVideo);
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(intent.getStringExtra(EXTRA_TITLE));
        titleView.setTextSize(18);
        titleView.setPadding(24, 24, 24, 24);
        root.addView(titleView);

        ListView listView = new ListView(this);
        listView.setAdapter(new FileAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            toggle(files.get(position));
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        doneButton = new Button(this);
        doneButton.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, selected));
            finish();
        });
        root.addView(doneButton);
        updateDoneText();
        setContentView(root);
    }

    private void collect(File dir, boolean showImage, boolean showVideo) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, showImage, showVideo);
            } else if ((showImage && isImage(child.getPath())) || (showVideo && isVideo(child.getPath()))) {
                files.add(child);
            }
        }
    }

    private void toggle(File file) {
        String path = file.getAbsolutePath();
        if (selected.remove(path)) {
            updateDoneText();
            return;
        }
        if (selected.size() >= maxCount) return;
        if (singleType && !selected.isEmpty() && isVideo(selected.get(0)) != isVideo(path)) return;
        selected.add(path);
        updateDoneText();
    }

    private void updateDoneText() {
        doneButton.setText("Done (" + selected.size() + "/" + maxCount + ")");
    }

    private static boolean endsWithAny(String path, String[] suffixes) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (lower.endsWith(suffix)) return true;
        }
        return false;
    }

    private static boolean isImage(String path) {
        return endsWithAny(path, IMAGE_TYPES);
    }

    private static boolean isVideo(String path) {
        return endsWithAny(path, VIDEO_TYPES);
    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(ImagePickerActivity.this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(16, 8, 16, 8);
                ImageView thumb = new ImageView(ImagePickerActivity.this);
                row.addView(thumb, new LinearLayout.LayoutParams(160, 160));
                CheckBox check = new CheckBox(ImagePickerActivity.this);
                check.setClickable(false);
                check.setFocusable(false);
                row.addView(check, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            File file = files.get(position);
            ImageView thumb = (ImageView) row.getChildAt(0);
            CheckBox check = (CheckBox) row.getChildAt(1);
            ImageLoader loader = ImagePicker.getInstance().getImageLoader();
            if (loader != null) loader.loadImage(thumb, file.getAbsolutePath());
            check.setText(file.getName());
            check.setChecked(selected.contains(file.getAbsolutePath()));
            return row;
        }
    }
}
