package com.minebex.overlay.emotions.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minebex.overlay.emotions.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the image at the path in extra "image" under the colour filter that a button picks. Save
 * writes the filtered image to a new JPEG and returns its file URI as "ImageUri"; Back returns
 * no result.
 */
public class FilterActivity extends AppCompatActivity {

    /** Colour matrices in the order of the filter buttons: original, grayscale, sepia, invert. */
    private static final float[][] FILTERS = {
            {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0},
            {.299f, .587f, .114f, 0, 0, .299f, .587f, .114f, 0, 0, .299f, .587f, .114f, 0, 0, 0, 0, 0, 1, 0},
            {.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}};

    Bitmap bitmap;
    ImageView imageView;
    ColorMatrixColorFilter colorFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("image"));
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageBitmap(bitmap);
    }

    /** A filter button: its place in its row picks the matrix. */
    public void filter(View view) {
        colorFilter = new ColorMatrixColorFilter(FILTERS[((ViewGroup) view.getParent()).indexOfChild(view)]);
        imageView.setColorFilter(colorFilter);
    }

    public void save(View view) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        try {
            File file = File.createTempFile("filter", ".jpg", getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra("ImageUri", Uri.fromFile(file).toString()));
        } catch (IOException e) {
            // Nothing was saved: finish with no result.
        }
        finish();
    }
}
