package lib.flashsupport.spritesheet;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lib.flashsupport.callback.AnimCallBack;
import lib.flashsupport.entity.AnimData;
import lib.flashsupport.entity.KeyFrameData;

/**
 * A flash animation exported as .flajson (frameRate, anims[] of layers[] of key frames). Key frames
 * are expanded into every frame they cover, tweens interpolated. Textures resolve to files in
 * "&lt;name&gt;/" beside the json, or beside it. The first animation plays; without spriteLoop it
 * plays spriteLoopNum times (at least once), then stops on its last frame and calls the finish
 * callback once. A file that cannot be read gives an empty animation that finishes at once.
 */
public class SpriteSheet {
    private static final String TAG = "SpriteSheet";

    public boolean spriteLoop;
    public int spriteLoopNum;
    public final Map<String, AnimData> mParsedData = new HashMap<>();
    public String defaultAnim = "";
    public volatile int currentFrame;

    private int mFrameCount;
    private double mFrameTime = 1000d / 24;
    private double mTime;
    private int mLoops;
    private boolean mPause;
    private boolean mFinished;
    private AnimCallBack mFinishCallback;

    public SpriteSheet(String flajsonPath) {
        mParsedData.put(defaultAnim, new AnimData());
        try {
            parse(new File(flajsonPath));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "cannot read " + flajsonPath, e);
        }
    }

    private void parse(File file) throws IOException, JSONException {
        JSONObject json = new JSONObject(readText(file));
        int rate = json.optInt("frameRate");
        if (rate > 0) {
            mFrameTime = 1000d / rate;
        }
        String flashName = file.getName().replaceFirst("\\.[^.]*$", "");
        File dir = file.getParentFile();
        Map<String, String> paths = new HashMap<>();
        JSONArray anims = json.getJSONArray("anims");
        for (int a = 0; a < anims.length(); a++) {
            JSONObject anim = anims.getJSONObject(a);
            String animName = anim.optString("animName", String.valueOf(a));
            int frames = anim.optInt("frameMaxNum");
            AnimData data = new AnimData();
            JSONArray layers = anim.getJSONArray("layers");
            for (int l = 0; l < layers.length(); l++) {
                JSONArray keys = layers.getJSONObject(l).getJSONArray("frames");
                for (int k = 0; k < keys.length(); k++) {
                    JSONObject key = keys.getJSONObject(k);
                    if (key.optBoolean("isEmpty")) {
                        continue;
                    }
                    JSONObject next = k + 1 < keys.length() ? keys.getJSONObject(k + 1) : null;
                    addKeyFrame(data, key, next, frames, texturePath(paths, dir, flashName, key.getString("texName")));
                }
            }
            if (a == 0) {
                mParsedData.clear();
                defaultAnim = animName;
                mFrameCount = frames;
            }
            mParsedData.put(animName, data);
        }
    }

    /**
     * Adds the key frame to each frame it lasts; a tween moves toward the next key frame when that
     * one starts right after it.
     */
    private static void addKeyFrame(AnimData data, JSONObject key, JSONObject next, int frames, String texPath) throws JSONException {
        int index = key.getInt("frameIndex");
        int duration = Math.max(1, key.optInt("duration", 1));
        boolean tween = key.optBoolean("isTween") && next != null && !next.optBoolean("isEmpty")
                && next.optInt("frameIndex") == index + duration;
        for (int i = index; i < index + duration && i < frames; i++) {
            float per = tween ? (float) (i - index) / duration : 0f;
            KeyFrameData f = new KeyFrameData();
            f.texName = texPath;
            f.x = lerp(key, next, "x", per, false);
            f.y = lerp(key, next, "y", per, false);
            f.sx = lerp(key, next, "scaleX", per, false);
            f.sy = lerp(key, next, "scaleY", per, false);
            f.skewX = lerp(key, next, "skewX", per, true);
            f.skewY = lerp(key, next, "skewY", per, true);
            f.alpha = lerp(key, next, "alpha", per, false);
            ArrayList<KeyFrameData> list = data.keyFrameData.get(String.valueOf(i));
            if (list == null) {
                list = new ArrayList<>();
                data.keyFrameData.put(String.valueOf(i), list);
            }
            list.add(f);
        }
    }

    /**
     * Angles take the short way round: 170 to -170 passes 180.
     */
    private static float lerp(JSONObject from, JSONObject to, String name, float per, boolean angle) {
        float a = (float) from.optDouble(name, 0);
        if (per == 0f) {
            return a;
        }
        float d = (float) to.optDouble(name, 0) - a;
        if (angle && d > 180) {
            d -= 360;
        } else if (angle && d < -180) {
            d += 360;
        }
        return a + d * per;
    }

    private static String texturePath(Map<String, String> paths, File dir, String flashName, String texName) {
        String path = paths.get(texName);
        if (path == null) {
            path = new File(dir, texName).getAbsolutePath();
            for (String name : new String[]{texName, texName + ".png"}) {
                File inFolder = new File(new File(dir, flashName), name);
                File beside = new File(dir, name);
                if (inFolder.isFile() || beside.isFile()) {
                    path = (inFolder.isFile() ? inFolder : beside).getAbsolutePath();
                    break;
                }
            }
            paths.put(texName, path);
        }
        return path;
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public void setSpriteSheetFinishCallback(AnimCallBack callBack) {
        mFinishCallback = callBack;
    }

    public void setSpritePause(boolean pause) {
        mPause = pause;
    }

    public boolean isSpritePause() {
        return mPause;
    }

    /**
     * @param delta milliseconds since the previous update
     */
    public synchronized void updateFrame(double delta) {
        if (mPause || mFinished) {
            return;
        }
        mTime += delta;
        int frame = mFrameCount > 0 ? (int) (mTime / mFrameTime) : 0;
        while (frame >= mFrameCount) {
            if (mFrameCount <= 0 || (!spriteLoop && ++mLoops >= Math.max(1, spriteLoopNum))) {
                currentFrame = Math.max(0, mFrameCount - 1);
                mFinished = true;
                if (mFinishCallback != null) {
                    mFinishCallback.call();
                }
                return;
            }
            mTime -= mFrameCount * mFrameTime;
            frame -= mFrameCount;
        }
        currentFrame = frame;
    }
}
