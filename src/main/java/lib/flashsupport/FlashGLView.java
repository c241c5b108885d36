package lib.flashsupport;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import lib.flashsupport.glview.GLView;

/**
 * GLView Container
 */
public class FlashGLView extends GLView {
    private int mFps = 15;                                                                          // 帧数
    private Timer mTimer;                                                                           // 计时器

    private long lastUpdateTime;                                                                    // 上一次更新时间
    /**
     * 要显示的列表
     */
    private List<DisplayBase> mDisplayList = new ArrayList<>();


    /**
     * 要绘制的列表
     */
    private final List<DisplayBase> mDrawingList = new ArrayList<>();


    public FlashGLView(Context context) {
        super(context);
    }

    public FlashGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        // Render on demand; each tick requests a render
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    @Override
    protected void onGLDraw(ICanvasGL canvas) {

        synchronized (this) {
            // A null canvas skips the frame, and nothing is copied into mDrawingList.
            if (canvas != null) {
                mDrawingList.addAll(mDisplayList);
                //清除掉被置空的块
                mDrawingList.removeAll(Collections.singleton(null));
                Collections.sort(mDrawingList);
                for (DisplayBase b : mDrawingList) {
                    if (b != null)
                        b.draw(canvas);
                }
                mDrawingList.clear();
            }
        }
    }

    public void tickStart() {
        // Cancel any running timer so that repeated onResume calls never leave two timers ticking.
        tickStop();
        //开始闪存帧的计时
        lastUpdateTime = System.currentTimeMillis();
        this.mTimer = new Timer();
        this.mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long t = System.currentTimeMillis();
                onTick(t - lastUpdateTime);
                lastUpdateTime = t;
            }
        }, 0, 1000L / 25L);
    }

    public void tickStop() {
        if (this.mTimer != null) {
            this.mTimer.cancel();
            this.mTimer = null;
        }
    }

    /**
     * Runs on the Timer thread. It advances every object by the elapsed milliseconds, then asks
     * the GL thread to render. The lock keeps mDrawingList from being shared with onGLDraw, and
     * mDisplayList from being changed by the child methods below while it is copied.
     */
    private void onTick(long time) {
        synchronized (this) {
            mDrawingList.addAll(mDisplayList);
            //清除掉被置空的块
            mDrawingList.removeAll(Collections.singleton(null));
            // Only the copy is sorted, by DisplayBase's ordering, so indices in mDisplayList stay
            // in insertion order.
            Collections.sort(mDrawingList);
            for (DisplayBase b : mDrawingList) {
                if (b != null)
                    b.updateSpriteFrame(time);
            }
            mDrawingList.clear();

            // With RENDERMODE_WHEN_DIRTY, this queued request is what makes each tick redraw.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    requestRender();
                }
            });
        }
    }


    /**
     * Called when the surface is created or recreated.
     * <p>
     * Called when the rendering thread
     * starts and whenever the EGL context is lost. The EGL context will typically
     * be lost when the Android device awakes after going to sleep.
     * <p>
     * Since this method is called at the beginning of rendering, as well as
     * every time the EGL context is lost, this method is a convenient place to put
     * code to create resources that need to be created when the rendering
     * starts, and that need to be recreated when the EGL context is lost.
     * Textures are an example of a resource that you might want to create
     * here.
     * <p>
     * Note that when the EGL context is lost, all OpenGL resources associated
     * with that context will be automatically deleted. You do not need to call
     * the corresponding "glDelete" methods such as glDeleteTextures to
     * manually delete these lost resources.
     * <p>
     *
     * @param gl     the GL interface. Use <code>instanceof</code> to
     *               test if the interface supports GL11 or higher interfaces.
     * @param config the EGLConfig of the created surface. Can be used
     *               to create matching pbuffers.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
    }


    @Override
    public void onResume() {
        super.onResume();
        tickStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        tickStop();
    }

    /**
     * 添加一个层叠显示对象
     *
     * @param displayBase 显示对象
     * @return FlashGLView
     */
    public synchronized FlashGLView addChild(@NonNull DisplayBase displayBase) {
        displayBase.setUp(mFps);
        this.mDisplayList.add(displayBase);
        return this;
    }

    /**
     * 添加显示在指定层叠上
     *
     * @param location    位置 [0-getDisplayList().size()]
     * @param displayBase 显示对象
     * @return FlashGLView
     */
    public synchronized FlashGLView addChildAt(int location, @NonNull DisplayBase displayBase) {
        displayBase.setUp(mFps);
        // location must be in 0..size, or List.add throws IndexOutOfBoundsException.
        this.mDisplayList.add(location, displayBase);
        return this;
    }

    /**
     * 移除显示组件
     *
     * @param displayBase 显示对象
     * @return FlashGLView
     */
    public synchronized FlashGLView removeChild(@NonNull DisplayBase displayBase) {
        displayBase.disable();
        this.mDisplayList.remove(displayBase);
        return this;
    }


    /**
     * 通过位置索引移除显示组件
     *
     * @param location 索引
     * @return FlashGLView
     */
    public synchronized FlashGLView removeChildAt(int location) {
        final DisplayBase displayBase = this.mDisplayList.remove(location);
        if (displayBase != null) {
            displayBase.disable();
        }
        return this;
    }

    /**
     * 移除所有
     *
     * @return FlashGLView
     */
    public synchronized FlashGLView removeAllChildren() {
        // Children are dropped without disable(), unlike removeChild.
        this.mDisplayList.clear();
        return this;
    }

    /**
     * 交换两个显示对象的位置
     *
     * @param child1 对象1
     * @param child2 对象2
     * @return 如果2个对象都存在返回true
     */
    public synchronized boolean swapChildren(@NonNull DisplayBase child1, @NonNull DisplayBase child2) {
        boolean result = false;
        int childIndex1 = this.mDisplayList.indexOf(child1);
        int childIndex2 = this.mDisplayList.indexOf(child2);
        // indexOf matches by equals. If either object is absent, the list is left unchanged and
        // false is returned.
        if (childIndex1 != -1 && childIndex2 != -1) {
            removeChildAt(childIndex1);
            // Each remove is followed by an add at the same index, so the size never changes and
            // childIndex2 still points at child2 when the second pair runs. child1 is disabled and
            // both are set up again with mFps as they move; child2's old place is dropped without
            // disable, since child2 already sits at childIndex1.
            addChildAt(childIndex1, child2);
            this.mDisplayList.remove(childIndex2);
            addChildAt(childIndex2, child1);
            result = true;
        }
        return result;
    }

    public List<DisplayBase> getDisplayList() {
        // This is the live list, so edits made through it skip setUp and disable.
        return mDisplayList;
    }
}
