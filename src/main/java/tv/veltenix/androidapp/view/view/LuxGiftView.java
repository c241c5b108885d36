/*
 * Plays queued gift animations one after another over two stacked views, one for plist sprite
 * sheets and one for flash sprite sheets, with an optional sound. addLuxGift appends to mGifts and
 * starts playback only when the gift is the sole entry, so the head of the list is the gift being
 * played. When an animation ends, its callback removes the drawing object and, on a new thread,
 * calls removeGiftAndNew, which drops the head and starts the next gift. Hosts must forward
 * onResume and onPause so both views follow the lifecycle.
 */
package tv.veltenix.androidapp.view.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import lib.flashsupport.FlashGLView;
import lib.flashsupport.spritesheet.SpriteSheet;
import lib.plistpng.DisplayObject;
import lib.plistpng.FPSGLView;
import lib.plistpng.callback.AnimCallBack;
import lib.plistpng.drawer.SpriteSheetDrawer;
import lib.plistpng.entity.FrameInfo;
import lib.plistpng.parser.PListArray;
import lib.plistpng.parser.PListDict;
import lib.plistpng.parser.PListException;
import lib.plistpng.parser.PListParser;

import library.mlibrary.util.common.MediaPlayerUtil;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.entity.LuxGift;

public class LuxGiftView extends RelativeLayout {
    private FPSGLView fpsGLView;
    private FlashGLView flashGLView;

    /**
     * Queue of gifts, created on the first accepted gift. The head is the one playing. Changes go
     * through the synchronized methods.
     */
    private ArrayList<LuxGift> mGifts;

    public LuxGiftView(Context context) {
        super(context);
        init();
    }

    public LuxGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LuxGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LuxGiftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    private void init(){
        // Both views are inflated without attaching and then added in order, so the flash view,
        // added last, is drawn above the plist view.
        fpsGLView = (FPSGLView) LayoutInflater.from(getContext()).inflate(R.layout.layout_fpsview, this,false);
        flashGLView = (FlashGLView) LayoutInflater.from(getContext()).inflate(R.layout.layout_flashview, this,false);
        addView(fpsGLView);
        addView(flashGLView);
    }
    /**
     * Forward from the host's lifecycle so both views resume and pause together.
     */
    public void onResume() {
        fpsGLView.onResume();
        flashGLView.onResume();
    }
    public void onPause() {
        fpsGLView.onPause();
        flashGLView.onPause();
    }

    /**
     * Empties the queue behind the gift playing so no further gift starts, then stops any gift
     * sound.
     */
    public void release() {
        clearLuxGift();
        MediaPlayerUtil.getInstance().stop();
    }

    /**
     * Parses a plist sprite sheet into one FrameInfo per subimage. The sprite's source size is
     * overwritten for each subimage, so the width and height handed to the drawer come from the
     * last subimage, or 100 by 100 if there are none. Example: source {200,300}, rect
     * {10,20,50,80}, offset {5,40}, not rotated gives a 50 by 80 frame with offy = 300-80-40 =
     * 180, and a candidate maxHeight of 300-40 = 260.
     */
    private void playPlist(String plist,int repeat) {
        ArrayList<FrameInfo> frameInfos;
        float frameWidth = 100;
        float frameHeight = 100;

        float maxHeight = 0;
        frameInfos = new ArrayList<>();
        File parent = new File(plist).getParentFile();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(plist);
            PListDict root = (PListDict) PListParser.parse(inputStream);
            PListArray images = root.getPListArray("images");
            for (int i = 0, size = images.size(); i < size; ++i) {
                PListDict image = images.getPListDict(i);
                String pngpath = parent.getAbsolutePath() + "/" + image.getString("path");
                PListArray subimages = image.getPListArray("subimages");
                for (int j = 0, size1 = subimages.size(); j < size1; ++j) {
                    PListDict pnginfo = subimages.getPListDict(j);
                    String frame = pnginfo.getString("textureRect");
                    String spriteOffset = pnginfo.getString("spriteOffset");
                    String sourceSize = pnginfo.getString("spriteSourceSize");

                    // Strips braces and splits on commas: "{10,20,50,80}" becomes
                    // ["10","20","50","80"].
                    sourceSize = sourceSize.replace("{", "").replace("}", "");
                    String[] sourceSizes = sourceSize.split(",");
                    frameWidth = Float.valueOf(sourceSizes[0]);
                    frameHeight = Float.valueOf(sourceSizes[1]);
                    FrameInfo frameInfo = new FrameInfo();
                    frame = frame.replace("{", "").replace("}", "");
                    String[] frameRect = frame.split(",");
                    frameInfo.x = Float.valueOf(frameRect[0]);
                    frameInfo.y = Float.valueOf(frameRect[1]);

                    spriteOffset = spriteOffset.replace("{", "").replace("}", "");
                    String[] spriteOffsets = spriteOffset.split(",");
                    frameInfo.rotated = pnginfo.getBool("textureRotated");//是否被旋转
                    // For a rotated texture the stored width and height come from the rect's
                    // swapped entries.
                    if (frameInfo.rotated) {
                        frameInfo.width = Float.valueOf(frameRect[3]);
                        frameInfo.height = Float.valueOf(frameRect[2]);
                    } else {
                        frameInfo.width = Float.valueOf(frameRect[2]);
                        frameInfo.height = Float.valueOf(frameRect[3]);
                    }
                    frameInfo.name = pnginfo.getString("name");
                    frameInfo.offx = Float.valueOf(spriteOffsets[0]);
                    frameInfo.offy = frameHeight - frameInfo.height - Float.valueOf(spriteOffsets[1]);
                    frameInfo.transx = 0;
                    frameInfo.png = pngpath;
                    frameInfos.add(frameInfo);
                    float height = frameHeight - Float.valueOf(spriteOffsets[1]);
                    if (height > maxHeight) {
                        maxHeight = height;
                    }
                }
            }
            // Frames are ordered by FrameInfo's own ordering before drawing.
            Collections.sort(frameInfos);

        } catch (PListException e) {
            // On a parse or read error this gift is dropped and the queue advances, so later gifts
            // are not stalled.
            removeGiftAndNew();
            return ;
        } catch (IOException e) {
            removeGiftAndNew();
            return ;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // A failed close also drops the gift and advances, even though all frames were
                // read.
                removeGiftAndNew();
                return ;
            }
        }
        final DisplayObject displayObject = new DisplayObject();

        SpriteSheetDrawer spriteSheetDrawer = new SpriteSheetDrawer(maxHeight, frameWidth, frameHeight, SpriteSheetDrawer.CANVAS_GRAVITY_CENTER, frameInfos);
        // When the sprite ends, the object is removed from the view, and the queue advances on a
        // separate thread.
        spriteSheetDrawer.spriteAnimationEndCallBack(new AnimCallBack() {
            @Override
            public void call() {
                fpsGLView.removeChild(displayObject);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        removeGiftAndNew();
                    }
                }).start();
            }
        }).spriteLoopNum(repeat).spriteLoop(false);
        displayObject.with(spriteSheetDrawer).tween().end();
        fpsGLView.addChild(displayObject);
    }

    private void playFlash(String plist,int repeat,float scale) {
        final lib.flashsupport.DisplayObject displayObject = new lib.flashsupport.DisplayObject();
        lib.flashsupport.drawer.SpriteSheetDrawer spriteSheetDrawer = new lib.flashsupport.drawer.SpriteSheetDrawer(new SpriteSheet(plist),scale);
        spriteSheetDrawer.spriteAnimationEndCallBack(new lib.flashsupport.callback.AnimCallBack() {
            @Override
            public void call() {
                flashGLView.removeChild(displayObject);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        removeGiftAndNew();
                    }
                }).start();
            }
        }).spriteLoopNum(repeat).spriteLoop(false);
        displayObject.with(spriteSheetDrawer).tween().end();
        flashGLView.addChild(displayObject);
    }

    /**
     * Removes the finished head of the queue and starts the next one. It does nothing if the queue
     * is already empty.
     */
    private synchronized void removeGiftAndNew() {
        if (mGifts != null && mGifts.size() > 0) {
            mGifts.remove(0);
            if (mGifts.size() >= 1) {
                LuxGift gift = mGifts.get(0);
                play(gift);
            }
        }
    }

    /**
     * A flash file takes precedence over a plist; the sound is started independently of which
     * animation ran.
     */
    private void play(LuxGift gift) {
        if(!TextUtils.isEmpty(gift.flajson)){
            // The drawer scale is the view width divided by the gift's scale: a 1080 px wide view
            // with scale 2 gives 540.
            playFlash(gift.flajson,gift.repeat,getWidth()/gift.scale);
        }else if(!TextUtils.isEmpty(gift.plist)){
            playPlist(gift.plist,gift.repeat);
        }
        if(!TextUtils.isEmpty(gift.mp3)) {
            File mp3f = new File(gift.mp3);
            // Sound plays only if the file exists, and any exception from the player is ignored,
            // so the animation proceeds either way.
            if (mp3f.exists()) {
                try {
                    MediaPlayerUtil.getInstance().play(mp3f.getAbsolutePath(),0.2f);
                } catch (Exception e) {

                }
            }
        }
    }

    public synchronized void addLuxGift(LuxGift gift) {
        // Gifts with neither a plist nor a flash file are not queued, even if they carry a sound.
        if (!TextUtils.isEmpty(gift.plist) || !TextUtils.isEmpty(gift.flajson)){
            if (mGifts == null) {
                mGifts = new ArrayList<>();
            }
            mGifts.add(gift);
            // A size of 1 means nothing else was playing, so this gift starts now; otherwise it
            // waits for removeGiftAndNew.
            if (mGifts.size() == 1) {
                play(gift);
            }
        }

    }

    /**
     * Drops the gifts waiting behind the one playing; that one leaves the queue when its animation
     * ends.
     */
    public synchronized void clearLuxGift() {
        if (mGifts != null && mGifts.size() > 1) {
            mGifts.subList(1, mGifts.size()).clear();
        }
    }
}
