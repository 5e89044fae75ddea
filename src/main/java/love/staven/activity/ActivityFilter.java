/*
 * Loads the image at a path passed in the intent, shows it, and lets the user pick a filter from a
 * list; the chosen filter runs on a background task and the result is saved over the same file.
 * The list adapter drives everything: a tap stores the row in positionNow, redraws the list to
 * move the highlight, and then shows the untouched source (row 0), runs LomoTask (row 1), or runs
 * FilterTask with a colour matrix from filters_list (rows 2 and up). bmp_now holds whatever is on
 * screen, and it is what SaveTask writes. The three tasks share the pd dialog field.
 */
package love.staven.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import love.staven.R;
import love.staven.model.ResultCode;
import love.staven.utils.ImageUtils;
import love.staven.utils.LomoFilter;
import love.staven.utils.Utils;

public class ActivityFilter extends BaseActivity {

    /**
     * lastCropImg is the input path from the intent. filterImg starts as that same path and is
     * where SaveTask writes, so saving overwrites the cropped image file.
     */
    private String lastCropImg, filterImg;
    private ListView list_filters;
    private ImageView img_filtered;

    private FilterListAdapter adapter;
    /**
     * Indexed by list position. Entries 0 and 1 are empty arrays; they never reach a ColorMatrix
     * because the click handler sends those rows elsewhere.
     */
    private ArrayList<float[]> filters_list;
    /**
     * Sets the list's row count. It stays empty, so getCount returns 0, until init loads the
     * resource array.
     */
    private String[] nameArray = new String[]{};

    private Button btn_filter_done, btn_filter_cancel, btn_filter_show;
    /**
     * bitmap_src is the decoded original and is never drawn into. bmp_now is the image on screen
     * and the one SaveTask writes; choosing row 0 points it back at bitmap_src itself.
     */
    private Bitmap bitmap_src, bmp_now;
    /**
     * Shared by all three tasks: each onPreExecute overwrites it, and each onPostExecute dismisses
     * whatever dialog it holds at that moment.
     */
    private ProgressDialog pd;

    private int[] iconPreview;
    /**
     * Index of the highlighted row. It starts at 0, which matches the original image that init
     * shows.
     */
    private int positionNow = 0;
    /**
     * Each is a 4x5 ColorMatrix in row-major order, with rows for output R, G, B and A. In a row,
     * the first four numbers scale input R, G, B and A, and the fifth adds an offset on the 0–255
     * scale. Example with black-and-white: every output channel is 0.30R + 0.59G + 0.11B, so the
     * pixel (200,100,50) becomes 60+59+5.5 = 124.5 in all three channels.
     */
    private float[] filter_2_film, filter_3_impress, filter_4_blue,
            filter_5_pink, filter_6_wormwood, filter_7_japan, filter_8_black_white, filter_9_old_photo, filter_10_abao;

    /**
     * Read from the intent with a default of 480. Only photo_w is used, as the size passed to the
     * circular avatar step.
     */
    private int photo_w, photo_h;
    private boolean is_avatar = false;

    @Override
    protected int getLayoutXML() {
        return R.layout.activity_filter;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void init() {

        // Preview icons, in the same order as filters_list and the names array. getView indexes
        // this array by row position, so the names array must not be longer than it.
        iconPreview = new int[]{
                R.drawable.icon_filter_0_original,
                R.drawable.icon_filter_1_lomo,
                R.drawable.icon_filter_2_film,
                R.drawable.icon_filter_3_impress,
                R.drawable.icon_filter_4_blue,
                R.drawable.icon_filter_5_pink,
                R.drawable.icon_filter_6_wormwood,
                R.drawable.icon_filter_7_japan,
                R.drawable.icon_filter_8_black_white,
                R.drawable.icon_filter_9_old_photo,
                R.drawable.icon_filter_10_abao};

        filter_2_film = new float[]{
                0.79812986f, -0.03692375f, 0.13879387f, 0.0f, 15.35f,
                0.050508786f, 0.88103056f, -0.03153936f, 0.01f, 15.35f,
                -0.08030038f, 0.16421293f, 0.8160874f, 0.08f, 15.35f,
                0, 0, 0, 1, 0};
        filter_3_impress = new float[]{
                1.3327397f, -0.505208f, 0.072468355f, 0.0f, 24.35f,
                -0.18739876f, 1.1811647f, -0.093765974f, 0.0f, 24.35f,
                -0.31506014f, -0.3089115f, 1.5239717f, 0.0f, 24.35f,
                0, 0, 0, 1, 0};
        filter_4_blue = new float[]{
                1.1083436f, -0.12689151f, 0.28170806f, 0.02f, 20.38f,
                -0.011435755f, 1.1023787f, 0.053814422f, 0.07f, 20.38f,
                -0.24943618f, 0.6512234f, 0.9182128f, 0.112f, 20.38f,
                0, 0, 0, 1, 0};
        filter_5_pink = new float[]{
                0.88529557f, 0.07546337f, 0.15924105f, 0.0f, 37.18f,
                0.109984815f, 1.027416f, -0.017400818f, 0.0f, 37.18f,
                -0.02566914f, 0.28404957f, 0.8616196f, 0.0f, 37.18f,
                0, 0, 0, 1, 0};
        filter_6_wormwood = new float[]{
                0.8f, 0.0f, 0.0f, 0.05f, 40.0f,
                0.05f, 0.95f, 0.0f, 0.008f, 20.0f,
                0.07f, 0.3f, 0.8f, 0.0f, 20.0f,
                0, 0, 0, 1, 0};
        filter_7_japan = new float[]{
                1.1765035f, 0.07893938f, 0.08544294f, 0.0f, 38.59f,
                0.012351907f, 1.0459166f, -0.0264354f, 0.05f, 38.59f,
                0.0035662248f, 0.0631713f, 1.149605f, 0.04f, 38.59f,
                0, 0, 0, 1, 0};
        filter_8_black_white = new float[]{
                0.30f, 0.59f, 0.11f, 0.0f, 0.00f,
                0.30f, 0.59f, 0.11f, 0.0f, 0.00f,
                0.30f, 0.59f, 0.11f, 0.0f, 0.00f,
                0, 0, 0, 1, 0};
        filter_9_old_photo = new float[]{
                0.55059f, 0.59611f, 0.00330f, 0.02f, 0.00f,
                0.30059f, 0.74611f, 0f, -0.04f, 0.00f,
                0.00059f, 0.59611f, 0.30330f, -0.05f, 0.0f,
                0, 0, 0, 1, 0};
        // Unlike the other matrices, the alpha row adds 0.2 of the red input to alpha. For an
        // already opaque pixel the result is clamped back to 255.
        filter_10_abao = new float[]{
                0.41397643f, 0.18677215f, 1.5772043f, 0.00f, 15.375f,
                0.40171632f, 0.9001411f, -0.25185743f, 0.00f, 15.375f,
                -0.36502802f, 1.827035f, 0.11200693f, 0.01f, 15.375f,
                0.2f, 0.00f, 0.0f, 1, 0};

        // Must run after the matrix fields above are assigned, because the list stores those
        // references; if it ran earlier, rows 2 to 10 would hold null.
        initArrayList();

        // Path of the image to edit. Cancel returns this string unchanged, and it also becomes the
        // save target.
        lastCropImg = getIntent().getStringExtra("cropped_image");
        is_avatar = getIntent().getBooleanExtra("is_avatar", false);
        photo_w = getIntent().getIntExtra("prefer_image_w", 480);
        photo_h = getIntent().getIntExtra("prefer_image_h", 480);

        filterImg = lastCropImg;
        // Decoded once. Every filter starts from this bitmap rather than from the last result, so
        // filters never stack.
        bitmap_src = BitmapFactory.decodeFile(lastCropImg);
        bmp_now = bitmap_src;

        list_filters = (ListView) findViewById(R.id.list_filters);
        img_filtered = (ImageView) findViewById(R.id.img_filtered);
        btn_filter_done = (Button) findViewById(R.id.btn_filter_done);
        btn_filter_cancel = (Button) findViewById(R.id.btn_filter_cancel);
        btn_filter_show = (Button) findViewById(R.id.btn_filter_show);

        btn_filter_cancel.setOnClickListener(onClick);
        btn_filter_done.setOnClickListener(onClick);
        btn_filter_show.setOnClickListener(onClick);

        nameArray = getResources().getStringArray(R.array.filters_name_strings);

        adapter = new FilterListAdapter();
        list_filters.setAdapter(adapter);

        img_filtered.setImageBitmap(bitmap_src);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that Utils.isFastDoubleClick flags are dropped.
            if (!Utils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.btn_filter_done:
                        SaveTask task = new SaveTask();
                        task.execute();
                        break;
                    case R.id.btn_filter_cancel:
                        // Reports the FILTER result with the unchanged input path, so the caller
                        // gets back the cropped image as it was.
                        backToLastActivity(lastCropImg);
                        break;
                    case R.id.btn_filter_show:
                        // Toggles the filter strip. The button label names the action its next tap
                        // will perform.
                        if (list_filters.getVisibility() == View.VISIBLE) {
                            list_filters.setVisibility(View.GONE);
                            btn_filter_show.setText(R.string.filter_list_show);
                        } else {
                            list_filters.setVisibility(View.VISIBLE);
                            btn_filter_show.setText(R.string.filter_list_hide);
                        }
                }
            }
        }
    };

    private void initArrayList() {
        filters_list = new ArrayList<>();
        // Placeholders for "original" and "lomo", which don't use a color matrix
        filters_list.add(new float[]{});
        filters_list.add(new float[]{});

        filters_list.add(filter_2_film);
        filters_list.add(filter_3_impress);
        filters_list.add(filter_4_blue);
        filters_list.add(filter_5_pink);
        filters_list.add(filter_6_wormwood);
        filters_list.add(filter_7_japan);
        filters_list.add(filter_8_black_white);
        filters_list.add(filter_9_old_photo);
        filters_list.add(filter_10_abao);
    }


    private void backToLastActivity(String result) {

        Intent intent = new Intent(context, ActivityCrop.class);
        intent.putExtra("filter_image", result);
        // The caller identifies this result by FILTER and reads the path from the "filter_image"
        // extra.
        setResult(ResultCode.FILTER, intent);
        // finish hands the result set above back to the activity that started this one.
        finish();
    }

    private class FilterListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes from the names resource, not from filters_list or iconPreview.
            return nameArray.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder mHolder;
            // View recycling: a row is inflated only when no old row is offered; otherwise the
            // cached holder is reused. Every field below must therefore be reset on each call,
            // which is why both highlight branches set a background.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.list_row_filters, null);
                mHolder = new ViewHolder();
                mHolder.linear_filter_icon = (LinearLayout) view.findViewById(R.id.linear_filter_icon);
                mHolder.filter_type_img = (ImageView) view.findViewById(R.id.filter_type_img);
                mHolder.filter_type_name = (TextView) view.findViewById(R.id.filter_type_name);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            mHolder.filter_type_img.setBackgroundResource(iconPreview[position]);
            mHolder.filter_type_name.setText(nameArray[position]);
            if (position == positionNow) {
                mHolder.linear_filter_icon.setBackgroundResource(R.drawable.icon_filter_11_click_outside);
            } else {
                mHolder.linear_filter_icon.setBackgroundResource(R.color.transparent);
            }

            // A fresh listener is attached on each bind, so it captures the current position; a
            // recycled row never acts for its old position.
            mHolder.linear_filter_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utils.isFastDoubleClick()) {
                        positionNow = position;
                        // Rebinds the visible rows so the highlight moves to the new positionNow.
                        adapter.notifyDataSetChanged();
                        // Row 1 uses LomoFilter instead of a matrix. Row 0 restores the original
                        // without a task. Every other row passes its index to FilterTask as a
                        // string.
                        if (position == 1) {
                            LomoTask task = new LomoTask();
                            task.execute();
                        } else if (position == 0) {
                            bmp_now = bitmap_src;
                            img_filtered.setImageBitmap(bitmap_src);
                        } else {
                            FilterTask task = new FilterTask();
                            // position + "" turns the index into the String parameter that
                            // FilterTask parses back with Integer.valueOf.
                            task.execute(position + "");
                        }
                    }
                }
            });

            return view;
        }
    }

    /**
     * Draws the source through the chosen colour matrix onto a new ARGB_8888 bitmap of the same
     * size. The matrix is applied to each pixel during drawBitmap.
     */
    private class FilterTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            int filter_type = Integer.valueOf(params[0]);
            int bitW = bitmap_src.getWidth();
            int bitH = bitmap_src.getHeight();
            // Assigned on the background thread and displayed in onPostExecute. A new bitmap is
            // made each time, so bitmap_src is left unchanged.
            bmp_now = Bitmap.createBitmap(bitW, bitH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp_now);
            Paint paint = new Paint();
            paint.setColorFilter(null);
            ColorMatrix cm = new ColorMatrix();
            cm.set(filters_list.get(filter_type));
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            canvas.drawBitmap(bitmap_src, 0, 0, paint);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            img_filtered.setImageBitmap(bmp_now);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(context, "", context.getString(R.string.tips_handling));
        }
    }

    private class LomoTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            img_filtered.setImageBitmap(bmp_now);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(context, "", (getString(R.string.tips_handling)));
        }

        @Override
        protected String doInBackground(String... params) {
            bmp_now = LomoFilter.filter(bitmap_src);
            // Only this path crops the image to a circle for avatars; the matrix filters and row 0
            // are shown and saved without that step.
            if (is_avatar){
                bmp_now = ImageUtils.getCircleAvatarImage(context, bmp_now, photo_w, R.drawable.avatar_round_bottom);
            }
            return null;
        }
    }

    /**
     * Writes bmp_now to filterImg off the UI thread, then passes the path to backToLastActivity in
     * onPostExecute.
     */
    private class SaveTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            // Avatars are saved as PNG, which keeps an alpha channel; JPEG has none.
            if (is_avatar){
                format = Bitmap.CompressFormat.PNG;
            }
            ImageUtils.saveBitmap(new File(filterImg), bmp_now, format);
            // The result is the file path, not the bitmap, so the caller receives the image
            // through the "filter_image" extra.
            return filterImg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            backToLastActivity(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(context, "", context.getString(R.string.tips_saving));
        }
    }

    /**
     * Caches a row's three child views, so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        LinearLayout linear_filter_icon;
        ImageView filter_type_img;
        TextView filter_type_name;
    }

}
