/*
 * A frame that shows a spinner until a bitmap arrives, then pans the image slowly up and down
 * within the frame. load hands the URL to Picasso with this view as the Target. onBitmapLoaded
 * posts to the UI thread, where applyBitmap sizes the image to the frame width and starts
 * scrolling shortly after. onMeasure gives the frame a 2:1 shape unless the image is wider than
 * 4:3. The animator drives setImagePosition and pauses one second at each end. clear, cancelLoad
 * and detaching from the window end the work.
 */
package com.wellelio.mittkorkort.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.wellelio.mittkorkort.CustomApplication;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

public class MovingImageView extends FrameLayout implements Target {
    private static final String tag = MovingImageView.class.getSimpleName();
    private ImageView imageView;
    private ProgressBar progressBar;
    private Bitmap currentBitmap;
    /**
     * load sets this to true and clear resets it; isLoading reports it.
     */
    private boolean loading = false;
    private int imageWidth;
    private int imageHeight;

    private ObjectAnimator animator;

    public MovingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    private void setupViews() {
        loading = false;
        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The spinner is added first, so the image view, added later, draws over it.
        addView(progressBar, params);

        imageView = new ImageView(getContext());
        // FIT_XY stretches the bitmap to exactly the size that applyBitmap sets on the layout
        // params.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(imageView, params);
    }

    private void applyBitmap() {
        if(currentBitmap != null) {
            progressBar.setVisibility(View.GONE);
            imageView.setImageBitmap(currentBitmap);
            imageWidth = currentBitmap.getWidth();
            imageHeight = currentBitmap.getHeight();
            postInvalidate();

            float aspectRatio = (float)imageWidth / (float)imageHeight;
            imageView.getLayoutParams().width = getWidth();
            // The image height is the frame width divided by the aspect ratio. For example, a 1000
            // × 500 bitmap in a 720 px frame gets height 360.
            imageView.getLayoutParams().height = (int)(getWidth() / aspectRatio);
            forceLayout();

            // The 100 ms delay lets the layout pass apply the new size before startScrolling reads
            // the heights.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScrolling();
                }
            }, 100);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        currentBitmap = bitmap;
        // Picasso's callback only stores the bitmap. Applying it is posted to the UI thread, which
        // owns the view.
        post(new Runnable() {
            @Override
            public void run() {
                applyBitmap();
            }
        });
    }

    public void clear() {
        imageView.setImageBitmap(null);
        currentBitmap = null;
        loading = false;
        stopScrolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScrolling();
    }

    private void stopScrolling() {
        if(animator != null) {
            animator.cancel();
            // Nulling the animator stops a pending resume runnable from restarting it.
            animator = null;
        }
    }

    public void cancelLoad() {
        // This cancels Picasso's pending request for this target. Any image already shown stays
        // visible.
        Picasso.with(getContext()).cancelRequest(this);
        currentBitmap = null;
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {}

    @Override
    public void onPrepareLoad(Drawable drawable) {}

    public void load(String url) {
        loading = true;
        Picasso.with(getContext())
        .load(url)
        .resize(CustomApplication.screenWidth, 0)
        .into(this);
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public void startScrolling() {
        if(animator != null) {
            animator.cancel();
            animator = null;
        }

        // The free space is negative when the image is taller than the frame and positive when it
        // is shorter.
        int freeSpace = getHeight() - imageView.getHeight();
        if(freeSpace != 0) {
            // ObjectAnimator calls setImagePosition on this view by property name with values from
            // 0 to 1.
            animator = ObjectAnimator.ofFloat(this, "imagePosition", 0, 1);
            // The duration is 2 s scaled by the image-to-frame height ratio, plus 1 s. A 540 px
            // image in a 360 px frame runs for 4000 ms per pass.
            long scrollPeriod = (long)(2000f * ((float)imageView.getHeight() / (float)getHeight()) + 1000f);
            animator.setDuration(scrollPeriod);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            // An infinite repeat count with REVERSE makes the position swing back and forth.
            animator.setRepeatMode(ObjectAnimator.REVERSE);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Hold at each end for a second before scrolling back
                    animator.pause();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The null check skips resuming once stopScrolling has dropped the
                            // animator.
                            if(animator != null) {
                                animator.resume();
                            }
                        }
                    }, 1000);
                }
            });
            animator.start();
        } else {
            setImagePosition(0);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default to a 2:1 frame unless the image is wider than 4:3
        float wRatio = 16f;
        float hRatio = 8f;
        // A 1600 × 900 image (ratio about 1.78, above 4:3) makes a 720 px frame 405 px tall,
        // matching the image, so nothing scrolls. Narrower images get a 720 × 360 frame.
        if(imageWidth > 0 && imageHeight > 0 && ((float)imageWidth / (float)imageHeight) > (4f / 3f)) {
            wRatio = imageWidth;
            hRatio = imageHeight;
        }

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height comes from the width alone, so the parent's height spec is ignored.
        int measuredHeight = (int)(measuredWidth * hRatio / wRatio);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        );
    }

    public void setImagePosition(float position) {
        int freeSpace = getHeight() - imageView.getHeight();
        if(freeSpace != 0) {
            // Position 0 puts the image top at the frame top. Position 1 aligns the image bottom
            // with the frame bottom.
            imageView.setY(freeSpace * position);
        }
    }

    public boolean isLoading() {
        return loading;
    }
}
