/*
 * Lets the user cut a fixed-ratio part out of a picture file and returns the saved crop.
 * afterOnCreate decodes the picture downsampled and upright and shows it in CropView, whose frame,
 * kept in view coordinates, is moved and pinched by touch and clamped to the drawn picture.
 * saveCrop maps the frame back to bitmap pixels, shrinks the result to a fixed output size when it
 * is wider, and writes it to a file. The "type" extra read in onGetIntent chooses both the frame
 * aspect and that output size.
 */
package tv.veltenix.androidapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.DIR;

/**
 * Crops the image at extra "photo": a square for an avatar, or the cover's 250:310 when extra
 * "type" is 1. The frame is dragged and pinched over the picture; "完成" writes the crop to a JPEG
 * in DIR.TEMP and returns its path as "photo" with RESULT_OK.
 */
public class ImageCropActivity extends BaseActivity {
    /**
     * Any other "type", including the default 0, gives the square avatar crop.
     */
    private static final int TYPE_COVER = 1;
    /** Longest side of the picture kept in memory. */
    private static final int MAX_SIDE = 1600;

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.fl_crop)
    private FrameLayout fl_crop;

    private String mPath;
    private int mType;
    /**
     * Null until afterOnCreate builds it, which saveCrop checks.
     */
    private CropView mCropView;

    @Override
    protected void onGetIntent(Intent intent) {
        mPath = intent.getStringExtra("photo");
        mType = intent.getIntExtra("type", 0);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_imagecrop);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                saveCrop();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // A missing path or an undecodable file closes the screen with a toast, so CropView always
        // gets a bitmap.
        Bitmap bitmap = CommonUtil.isEmpty(mPath) ? null : loadBitmap(mPath);
        if (bitmap == null) {
            showToastShort("图片读取失败");
            finish();
            return;
        }
        // Width over height: 250/310 is about 0.81, so the cover frame is taller than it is wide.
        float aspect = mType == TYPE_COVER ? 250f / 310f : 1f;
        mCropView = new CropView(this, bitmap, aspect);
        fl_crop.addView(mCropView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Decodes the file at most MAX_SIDE on its longer side, turned upright by its EXIF orientation.
     */
    private Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits: a 4000x3000 file is still 4000 at 1
        // and 2000 at 2, so it stops at 4 and decodes to 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // Only the three pure rotations are handled; mirrored orientations and unreadable EXIF
            // leave the bitmap as decoded.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            LogDebug.e(e);
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Turns the pixels upright, so 90 and 270 swap width and height; true filters the rotated
        // pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void saveCrop() {
        if (mCropView == null) {
            return;
        }
        Bitmap crop = mCropView.crop();
        // Output sizes match the aspects: 500x620 is 250:310 doubled, 400x400 is square.
        int outWidth = mType == TYPE_COVER ? 500 : 400;
        int outHeight = mType == TYPE_COVER ? 620 : 400;
        // Only a crop wider than the target is shrunk; a narrower one is saved at its own size.
        // Since the frame keeps the aspect, forcing both sizes changes the shape only by rounding.
        if (crop.getWidth() > outWidth) {
            crop = Bitmap.createScaledBitmap(crop, outWidth, outHeight, true);
        }
        File dir = new File(DIR.TEMP);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A millisecond-stamped name gives each save a new file.
        File file = new File(dir, CommonUtil.getCurrentMS() + "_crop.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogDebug.e(e);
            showToastShort("图片保存失败");
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogDebug.e(e);
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("photo", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The picture fitted in the view with a frame of a fixed aspect over it; a drag moves the
     * frame, a pinch resizes it, always inside the picture.
     */
    private static class CropView extends View {
        private final Bitmap mBitmap;
        private final float mAspect;
        /**
         * Where the bitmap is drawn, in view pixels; empty until the first layout.
         */
        private final RectF mImageRect = new RectF();
        /**
         * The crop frame in the same view coordinates; each resize keeps its width-to-height ratio
         * at mAspect.
         */
        private final RectF mFrame = new RectF();
        private final Paint mShade = new Paint();
        private final Paint mBorder = new Paint();
        private final ScaleGestureDetector mScaleDetector;
        private float mLastX;
        private float mLastY;

        CropView(Context context, Bitmap bitmap, float aspect) {
            super(context);
            mBitmap = bitmap;
            mAspect = aspect;
            // Translucent black dims everything outside the frame.
            mShade.setColor(0x99000000);
            mBorder.setColor(Color.WHITE);
            mBorder.setStyle(Paint.Style.STROKE);
            mBorder.setStrokeWidth(3);
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float width = mFrame.width() * detector.getScaleFactor();
                    // Example: a picture shown at 1000x800 with aspect 1 allows widths from 80 to
                    // 800; height then follows width, so the aspect holds.
                    width = Math.max(80, Math.min(width, Math.min(mImageRect.width(), mImageRect.height() * mAspect)));
                    float height = width / mAspect;
                    float cx = mFrame.centerX();
                    float cy = mFrame.centerY();
                    // Resizes about the current centre; keepInside then slides the frame back if
                    // it now sticks out.
                    mFrame.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
                    keepInside();
                    invalidate();
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The smaller ratio fits the whole bitmap: a 1600x1200 bitmap in a 1080x1500 view
            // scales by 0.675 to 1080x810 and sits 345 px from the top.
            float scale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
            float bw = mBitmap.getWidth() * scale;
            float bh = mBitmap.getHeight() * scale;
            mImageRect.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
            // Any size change resets the frame to 90% of the largest fitting frame, centred: the
            // example above with aspect 1 gives a 729 px square.
            float width = Math.min(mImageRect.width(), mImageRect.height() * mAspect) * 0.9f;
            float height = width / mAspect;
            mFrame.set(mImageRect.centerX() - width / 2, mImageRect.centerY() - height / 2, mImageRect.centerX() + width / 2, mImageRect.centerY() + height / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(mBitmap, null, mImageRect, null);
            // Four rectangles shade around the frame without covering its inside.
            canvas.drawRect(0, 0, getWidth(), mFrame.top, mShade);
            canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mShade);
            canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShade);
            canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mShade);
            canvas.drawRect(mFrame, mBorder);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Gets every event first so the pinch state is current before the move check.
            mScaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Drags only with one finger outside a pinch; the last position still updates
                    // below, so lifting a finger after a pinch does not make the frame jump.
                    if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        mFrame.offset(event.getX() - mLastX, event.getY() - mLastY);
                        keepInside();
                        invalidate();
                    }
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
            }
            // Returning true keeps this view receiving the rest of the gesture.
            return true;
        }

        private void keepInside() {
            // Shifts by the overhang on each side: a frame 20 px past the picture's left edge
            // moves right by 20, and one 15 px past the bottom moves up by 15.
            mFrame.offset(Math.max(0, mImageRect.left - mFrame.left) - Math.max(0, mFrame.right - mImageRect.right),
                    Math.max(0, mImageRect.top - mFrame.top) - Math.max(0, mFrame.bottom - mImageRect.bottom));
        }

        /**
         * The part of the picture under the frame, at the picture's own resolution.
         */
        Bitmap crop() {
            // Before the first layout there is no frame, so the whole bitmap is returned.
            if (mImageRect.isEmpty()) {
                return mBitmap;
            }
            // One factor serves both axes because the fit keeps proportions: in the example above,
            // 1600/1080 is about 1.48.
            float scale = mBitmap.getWidth() / mImageRect.width();
            Rect source = new Rect(
                    Math.max(0, Math.round((mFrame.left - mImageRect.left) * scale)),
                    Math.max(0, Math.round((mFrame.top - mImageRect.top) * scale)),
                    0, 0);
            // Clamped to the bitmap and kept at least 1 px, so createBitmap gets a valid rectangle
            // despite rounding.
            source.right = Math.min(mBitmap.getWidth(), source.left + Math.max(1, Math.round(mFrame.width() * scale)));
            source.bottom = Math.min(mBitmap.getHeight(), source.top + Math.max(1, Math.round(mFrame.height() * scale)));
            return Bitmap.createBitmap(mBitmap, source.left, source.top, source.width(), source.height());
        }
    }
}
