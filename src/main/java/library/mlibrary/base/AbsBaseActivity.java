/*
 * Gives every screen a fixed creation sequence and a small permission helper. onCreate calls the
 * subclass hooks in one order, handing the decor view to InjectUtil once the layout is set. The
 * check*Permission methods return at once when already granted; otherwise they record which kind
 * was asked under the request code. onRequestPermissionsResult later looks that kind up and calls
 * the matching callback.
 */
package library.mlibrary.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

import library.mlibrary.util.inject.InjectUtil;

/**
 * Base of every screen: runs the hooks in order (onGetIntent, beforeSetContentView,
 * onSetContentView, view injection, beforeOnCreate, initViews, onSetListener, afterOnCreate), asks
 * for permissions and reports each answer to its on*Permission callback.
 */
public abstract class AbsBaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kinds of permission stored in mPermissionRequests so an answer can be routed; they are
     * internal keys, separate from the caller's request codes.
     */
    private static final int STORAGE = 0;
    private static final int RECORD_AUDIO = 1;
    private static final int CAMERA = 2;
    private static final int READ_PHONE_STATE = 3;

    /** request code -> kind of permission asked for */
    private final HashMap<Integer, Integer> mPermissionRequests = new HashMap<Integer, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent handling comes before any layout work, so extras can decide what onSetContentView
        // inflates.
        onGetIntent(getIntent());
        beforeSetContentView();
        onSetContentView();
        // Injection has to follow onSetContentView, because only then does the decor view hold the
        // screen's layout.
        InjectUtil.inject(this, getWindow().getDecorView());
        beforeOnCreate(savedInstanceState);
        initViews();
        onSetListener();
        afterOnCreate(savedInstanceState);
    }

    protected void onGetIntent(Intent intent) {
    }

    /**
     * Window features and a base layout that onSetContentView's layout goes into.
     */
    protected void beforeSetContentView() {
    }

    protected abstract void onSetContentView();

    /**
     * After the views exist and are injected, before initViews: objects the views need.
     */
    protected void beforeOnCreate(Bundle savedInstanceState) {
    }

    protected abstract void initViews();

    protected abstract void onSetListener();

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    /**
     * Empty so subclasses can pass this as a click listener and override it only when they handle
     * clicks.
     */
    @Override
    public void onClick(View v) {
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showToastShort(final String msg) {
        // Posting to the UI thread lets background threads call this; on the UI thread it runs
        // immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AbsBaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public boolean checkStoragePermission(int requestCode) {
        return checkPermission(requestCode, STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean checkRecordAudioPermission(int requestCode) {
        return checkPermission(requestCode, RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    public boolean checkCameraPermission(int requestCode) {
        return checkPermission(requestCode, CAMERA, Manifest.permission.CAMERA);
    }

    public boolean checkReadPhoneStatePermission(int requestCode) {
        return checkPermission(requestCode, READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * True when granted; otherwise asks for it and answers later through on*Permission.
     */
    private boolean checkPermission(int requestCode, int kind, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Recorded before the request so the answer can be matched; reusing a request code before
        // its answer arrives replaces the earlier kind.
        mPermissionRequests.put(requestCode, kind);
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // remove makes each recorded request answer once; codes not asked through checkPermission
        // return here after super.
        Integer kind = mPermissionRequests.remove(requestCode);
        if (kind == null) {
            return;
        }
        // Granted only when at least one result came back and every result is granted; an empty
        // array counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        switch (kind) {
            case STORAGE:
                onStoragePermission(requestCode, granted);
                break;
            case RECORD_AUDIO:
                onRecordAudioPermission(requestCode, granted);
                break;
            case CAMERA:
                onCameraPermission(requestCode, granted);
                break;
            case READ_PHONE_STATE:
                onReadPhoneStatePermission(requestCode, granted);
                break;
        }
    }

    /**
     * The callbacks do nothing by default, and subclasses override the ones they ask for. granted
     * is false whenever any result was denied.
     */
    public void onStoragePermission(int requestCode, boolean granted) {
    }

    public void onRecordAudioPermission(int requestCode, boolean granted) {
    }

    public void onCameraPermission(int requestCode, boolean granted) {
    }

    public void onReadPhoneStatePermission(int requestCode, boolean granted) {
    }

    public void onLocationPermission(int requestCode, boolean granted) {
    }
}
