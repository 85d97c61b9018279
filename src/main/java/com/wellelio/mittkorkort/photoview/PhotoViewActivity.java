/*
 * Shows one image full-screen with pinch zoom, under a toolbar whose title and image URL come from
 * the launching intent's extras. If the static CustomApplication.photoBitmap is set, it is shown
 * at once. Otherwise Picasso downloads photoUrl and hands the result back to this activity, which
 * acts as its Target. finish() clears that static bitmap, so a later opening loads its URL unless
 * the bitmap is set again.
 */
package com.wellelio.mittkorkort.photoview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.chrisbanes.photoview.PhotoView;
import com.wellelio.mittkorkort.CustomApplication;
import com.wellelio.mittkorkort.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Full-screen zoomable image viewer. It reads the "titleName" and "photoUrl" extras and shows
 * CustomApplication.photoBitmap when set, otherwise it loads photoUrl.
 */
public class PhotoViewActivity extends AppCompatActivity implements Target {

    /**
     * Kept as a field because onBitmapLoaded sets the image later, after onCreate has returned.
     */
    private PhotoView photoView;

    @Override
    public void finish() {
        super.finish();

        // Clear Bitmap Reference
        CustomApplication.photoBitmap = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get Params
        String title = getIntent().getStringExtra("titleName");
        String photoUrl = getIntent().getStringExtra("photoUrl");

        setContentView(R.layout.activity_photo_view);

        // Toolbar Setup
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Photo View Setup
        photoView = findViewById(R.id.photoView);
        // Lets the user zoom in to four times the fitted size.
        photoView.setMaximumScale(4);

        if (CustomApplication.photoBitmap != null) {
            // Use the already loaded bitmap
            photoView.setImageBitmap(CustomApplication.photoBitmap);
        } else {
            // Load image from URL
            Picasso.with(this).load(photoUrl).resize(CustomApplication.screenWidth, 0).into(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow set in onCreate sends android.R.id.home, so tapping it closes the viewer.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {

    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
        // The bitmap is applied to the view only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photoView.setImageBitmap(bitmap);
            }
        });
    }
}
