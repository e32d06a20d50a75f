/*
 * Stand-in for the MultiImageSelector library's picker activity (me.nereo.multi_image_selector,
 * not served on Maven Central). It lists the device's images from MediaStore with check boxes;
 * "完成" (or a tap in single mode) returns the chosen file paths as an ArrayList<String> under
 * EXTRA_RESULT with RESULT_OK; back returns RESULT_CANCELED.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {

    /** int: most images that may be chosen */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /** int: MODE_SINGLE or MODE_MULTI */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    /** ArrayList<String>: paths shown as chosen at start */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    /** ArrayList<String>: the chosen paths */
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        final boolean single = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_SINGLE;
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        list = new ListView(this);
        list.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        // Each row shows only the image's file path as text, whereas the library's own picker
        // shows image thumbnails in a grid.
        list.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, paths));
        ArrayList<String> chosen = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (chosen != null) {
            for (String p : chosen) {
                if (paths.indexOf(p) >= 0) list.setItemChecked(paths.indexOf(p), true);
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (single) {
                finishWithResult();
            } else if (list.getCheckedItemCount() > max) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
            }
        });
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> finishWithResult());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(done, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    private void finishWithResult() {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (list.isItemChecked(i)) result.add(paths.get(i));
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
        finish();
    }
}
