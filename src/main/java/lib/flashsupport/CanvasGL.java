/*
 * Keeps a current model matrix and alpha, changed by translate, scale, rotate and setMatrix and
 * saved or restored on two paired stacks, and combines them with the orthographic projection from
 * setSize when drawBitmap draws a textured quad. Each frame must run beginFrame, the draws, then
 * endFrame: beginFrame resets transform and stacks and counts the frame, drawBitmap stamps the
 * texture it uses with that count, and endFrame deletes textures whose stamp is too old. GL calls
 * belong on the thread owning the context.
 */
package lib.flashsupport;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A 2D canvas over OpenGL ES 2.0 in view pixels (y down). Bitmaps are decoded from their file
 * once, kept as textures and freed after some frames without use. Until onSurfaceCreated has
 * run on a GL thread the canvas keeps its transforms but draws nothing (no GL context, e.g. under
 * Robolectric).
 */
public class CanvasGL implements ICanvasGL {
    /**
     * Multiplies each 2D vertex by uMatrix with z 0 and w 1, and passes the texture coordinate on
     * unchanged.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMatrix;attribute vec2 aPosition;attribute vec2 aTexCoord;"
            + "varying vec2 vTexCoord;void main(){gl_Position=uMatrix*vec4(aPosition,0.0,1.0);vTexCoord=aTexCoord;}";
    /**
     * Scales all four channels by uAlpha, which keeps premultiplied colour consistent with the
     * ONE, ONE_MINUS_SRC_ALPHA blend.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;uniform sampler2D uTexture;uniform float uAlpha;"
            + "varying vec2 vTexCoord;void main(){gl_FragColor=texture2D(uTexture,vTexCoord)*uAlpha;}";
    /** Frames a texture may go unused before it is deleted. */
    private static final int TEXTURE_KEEP_FRAMES = 60;

    private final float[] mProjection = new float[16];
    private final float[] mMvp = new float[16];
    private final float[] mTemp = new float[16];
    private float[] mMatrix = new float[16];
    private int mAlpha = 255;
    /**
     * save and restore push and pop both stacks together, so they always hold the same number of
     * entries.
     */
    private final ArrayDeque<float[]> mMatrixStack = new ArrayDeque<>();
    private final ArrayDeque<Integer> mAlphaStack = new ArrayDeque<>();
    private int mWidth;
    private int mHeight;

    /**
     * False until onSurfaceCreated; it gates GL calls, and endFrame's delete needs no gate because
     * only drawBitmap, which requires GL, fills the texture cache.
     */
    private boolean mHasGL;
    private int mProgram;
    private int aPosition;
    private int aTexCoord;
    private int uMatrix;
    private int uAlpha;
    private int uTexture;
    /**
     * Four vertices of x, y, u, v: 16 floats, 64 bytes, in a direct native-order buffer as
     * glVertexAttribPointer needs.
     */
    private final FloatBuffer mVertices = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final Map<String, Texture> mTextures = new HashMap<>();
    private long mFrame;

    private static class Texture {
        final int id;
        final int width;
        final int height;
        long lastFrame;

        Texture(int id, int width, int height) {
            this.id = id;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * A 4x4 matrix for a flash key frame's rotation and skew.
     */
    public static class BitmapMatrix {
        final float[] values = new float[16];

        public BitmapMatrix() {
            Matrix.setIdentityM(values, 0);
        }

        /**
         * Turns the x axis by skewY and the y axis by skewX degrees (clockwise on screen), after
         * what the matrix already holds; equal angles are a plain rotation.
         */
        public void postRotate(float skewY, float skewX) {
            double ry = Math.toRadians(skewY);
            double rx = Math.toRadians(skewX);
            float[] skew = new float[16];
            Matrix.setIdentityM(skew, 0);
            skew[0] = (float) Math.cos(ry);
            skew[1] = (float) Math.sin(ry);
            skew[4] = (float) -Math.sin(rx);
            skew[5] = (float) Math.cos(rx);
            float[] result = new float[16];
            // The product goes to a new array because multiplyMM's result must not overlap its
            // inputs. Example: skewY = skewX = 90 sends the x axis to (0, 1), down on screen, and
            // the y axis to (-1, 0), a clockwise quarter turn.
            Matrix.multiplyMM(result, 0, skew, 0, values, 0);
            System.arraycopy(result, 0, values, 0, 16);
        }
    }

    public CanvasGL() {
        Matrix.setIdentityM(mMatrix, 0);
        Matrix.setIdentityM(mProjection, 0);
    }

    /**
     * GL thread, new context: builds the shader and drops textures of an older context.
     */
    public void onSurfaceCreated() {
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
        aPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
        aTexCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        uMatrix = GLES20.glGetUniformLocation(mProgram, "uMatrix");
        uAlpha = GLES20.glGetUniformLocation(mProgram, "uAlpha");
        uTexture = GLES20.glGetUniformLocation(mProgram, "uTexture");
        GLES20.glEnable(GLES20.GL_BLEND);
        // Uploaded bitmaps are premultiplied.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // The old ids died with the old context, so the cache is emptied rather than deleted and
        // texture() uploads again on next use.
        mTextures.clear();
        mHasGL = true;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // Width and height are kept even when zero, but the projection keeps its previous value
        // because orthoM rejects an empty range.
        if (width == 0 || height == 0) {
            return;
        }
        // Top is 0 and bottom is height, so y grows downward: for 1080 by 1920, pixel (0, 0) maps
        // to (-1, 1) and (1080, 1920) to (1, -1).
        Matrix.orthoM(mProjection, 0, 0, width, height, 0, -1, 1);
        if (mHasGL) {
            GLES20.glViewport(0, 0, width, height);
        }
    }

    /**
     * Starts a frame: transparent, identity transform, opaque.
     */
    public void beginFrame() {
        // Incremented before any draw, so textures used in this frame are stamped with the new
        // count.
        mFrame++;
        Matrix.setIdentityM(mMatrix, 0);
        mAlpha = 255;
        mMatrixStack.clear();
        mAlphaStack.clear();
        if (mHasGL) {
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }

    /**
     * Ends a frame: deletes textures that have not been drawn for a while.
     */
    public void endFrame() {
        Iterator<Texture> it = mTextures.values().iterator();
        while (it.hasNext()) {
            Texture t = it.next();
            // With 60 kept frames, a texture last drawn in frame 100 survives through frame 160
            // and is deleted at the end of frame 161, since 61 > 60.
            if (mFrame - t.lastFrame > TEXTURE_KEEP_FRAMES) {
                GLES20.glDeleteTextures(1, new int[]{t.id}, 0);
                it.remove();
            }
        }
    }

    @Override
    public void save() {
        // A copy is pushed because translate, scale and rotate change mMatrix in place.
        mMatrixStack.push(mMatrix.clone());
        mAlphaStack.push(mAlpha);
    }

    @Override
    public void restore() {
        // An unmatched restore is ignored and leaves transform and alpha as they are.
        if (!mMatrixStack.isEmpty()) {
            mMatrix = mMatrixStack.pop();
            mAlpha = mAlphaStack.pop();
        }
    }

    @Override
    public void translate(float dx, float dy) {
        // translateM multiplies on the right, so each later transform acts on points before the
        // earlier ones.
        Matrix.translateM(mMatrix, 0, dx, dy, 0f);
    }

    @Override
    public void scale(float sx, float sy) {
        Matrix.scaleM(mMatrix, 0, sx, sy, 1f);
    }

    @Override
    public void scale(float sx, float sy, float px, float py) {
        // Moves the pivot to the origin, scales, and moves back: with px 100 and sx 2, x 150 ends
        // at 200 while x 100 stays put.
        translate(px, py);
        scale(sx, sy);
        translate(-px, -py);
    }

    @Override
    public void rotate(float degrees, float px, float py) {
        translate(px, py);
        // With y pointing down, a positive angle about z turns content clockwise on screen.
        Matrix.rotateM(mMatrix, 0, degrees, 0f, 0f, 1f);
        translate(-px, -py);
    }

    @Override
    public void setMatrix(BitmapMatrix matrix) {
        // Multiplies onto the current transform instead of replacing it, through mTemp because the
        // output must not overlap an input.
        Matrix.multiplyMM(mTemp, 0, mMatrix, 0, matrix.values, 0);
        System.arraycopy(mTemp, 0, mMatrix, 0, 16);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = Math.max(0, Math.min(255, alpha));
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    /**
     * Draws the src part of the file's bitmap (bitmap pixels) into dst (canvas units).
     */
    @Override
    public void drawBitmap(String filePath, Rect src, Rect dst) {
        // Alpha 0 returns before the lookup, so a fully transparent draw neither decodes the file
        // nor refreshes its age.
        if (!mHasGL || filePath == null || mAlpha == 0) {
            return;
        }
        Texture t = texture(filePath);
        if (t == null) {
            return;
        }
        t.lastFrame = mFrame;
        // Pixel edges become 0..1 texture coordinates: src left 50 on a 200-pixel-wide bitmap
        // gives u0 0.25.
        float u0 = (float) src.left / t.width;
        float v0 = (float) src.top / t.height;
        float u1 = (float) src.right / t.width;
        float v1 = (float) src.bottom / t.height;
        mVertices.clear();
        // Top-left, top-right, bottom-left, bottom-right: the order a triangle strip needs to
        // cover the rectangle with two triangles.
        mVertices.put(new float[]{
                dst.left, dst.top, u0, v0,
                dst.right, dst.top, u1, v0,
                dst.left, dst.bottom, u0, v1,
                dst.right, dst.bottom, u1, v1});
        // Projection on the left, so the model transform acts first and its result is then mapped
        // from pixels to clip space.
        Matrix.multiplyMM(mMvp, 0, mProjection, 0, mMatrix, 0);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t.id);
        GLES20.glUniform1i(uTexture, 0);
        GLES20.glUniformMatrix4fv(uMatrix, 1, false, mMvp, 0);
        GLES20.glUniform1f(uAlpha, mAlpha / 255f);
        // Stride 16 bytes is one vertex; the buffer position sets where each attribute starts, 0
        // for positions and 2 floats for texture coordinates.
        mVertices.position(0);
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 16, mVertices);
        GLES20.glEnableVertexAttribArray(aPosition);
        mVertices.position(2);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 16, mVertices);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private Texture texture(String path) {
        Texture t = mTextures.get(path);
        if (t == null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // A failed decode caches nothing, so the file is decoded again on every later draw of
            // it.
            if (bitmap == null) {
                return null;
            }
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            t = new Texture(ids[0], bitmap.getWidth(), bitmap.getHeight());
            // Recycled right after upload; the texture keeps its own copy and only the size is
            // kept from the bitmap.
            bitmap.recycle();
            mTextures.put(path, t);
        }
        return t;
    }
}
