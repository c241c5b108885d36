package tv.veltenix.androidapp.module.found.dynamic;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.config.DIR;
import tv.veltenix.androidapp.view.activity.LargePhotoActivity;
import tv.veltenix.androidapp.view.activity.MultiImagePickActivity;
import tv.veltenix.androidapp.view.dialog.DynamicTagChooseDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.veltenix.androidapp.module.found.FoundUser.*;

/** J22: trade posts: the list, the detail with likes and comments, publishing. */
@RunWith(HostRunner.class)
public class TradePostTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
        signIn(server, "10002");
    }

    @Test
    public void likeCommentAndDeleteTheCommentOnAPost() {
        Activity main = found();
        RecyclerView list = main.findViewById(R.id.rv_dynamic);
        assertTrue(rows(list, 15));
        View row = row(list, 1);
        assertEquals("出售秋田幼犬，3个月，已打疫苗，健康活泼", text(row, R.id.tv_name));
        assertEquals("3", text(row, R.id.tv_num));
        row.performClick();
        Activity detail = Host.follow(main);
        RecyclerView comments = detail.findViewById(R.id.rv_comments);
        RecyclerView likers = detail.findViewById(R.id.rv_liker);
        assertTrue(rows(comments, 3));
        assertTrue(rows(likers, 3));
        assertEquals("3", text(detail, R.id.tv_likenum));
        assertEquals("3200", text(detail, R.id.tv_price));

        tap(detail, R.id.iv_like);
        assertTrue(toastSays("点赞成功"));
        assertEquals("4", text(detail, R.id.tv_likenum));
        assertEquals(1, stored(server, "post_likes", "user", "10002").size());
        assertTrue(rows(likers, 3));
        assertEquals("4", text(row(list, 1), R.id.tv_num));

        type(detail, R.id.et_comment, "这只狗多大了？");
        tap(detail, R.id.tv_publish);
        assertTrue(rows(comments, 4));
        assertEquals("", text(detail, R.id.et_comment));
        assertEquals("这只狗多大了？", text(row(comments, 0), R.id.tv_comment));

        row(comments, 2).performLongClick();
        assertFalse("no delete offered on another user's comment", dialog() != null && dialog().isShowing());
        row(comments, 0).performLongClick();
        tap(dialog(), R.id.tv_confirm);
        assertTrue(toastSays("删除成功"));
        assertTrue(rows(comments, 3));
        assertTrue(stored(server, "post_comments", "content", "这只狗多大了？").isEmpty());

        tap(detail, R.id.iv_like);
        assertTrue(toastSays("取消点赞"));
        assertEquals("3", text(detail, R.id.tv_likenum));
        assertTrue(stored(server, "post_likes", "user", "10002").isEmpty());
    }

    @Test
    public void pagesByCategoryAndShowsPhotosLarge() {
        Activity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(), DynamicListActivity.class));
        RecyclerView list = screen.findViewById(R.id.rv_dynamic);
        View pullView = screen.findViewById(R.id.pullView);
        assertTrue(rows(list, 15));
        row(list, 14);
        pull(pullView, false);
        assertTrue(rows(list, 18));
        assertEquals("出售柯基幼犬，2个月，已打疫苗，健康活泼", text(row(list, 17), R.id.tv_name));

        touch((RecyclerView) screen.findViewById(R.id.rv_tags), 1);
        assertTrue(rows(list, 3));
        assertEquals("布偶猫找新家，亲人不挠人", text(row(list, 1), R.id.tv_name));
        pull(pullView, true);
        assertTrue(rows(list, 3));

        row(list, 1).performClick();
        Activity detail = Host.follow(screen);
        Host.pass(500);
        detail.findViewById(R.id.cb_pic).findViewById(R.id.iv_photo).performClick();
        Intent large = shadowOf(detail).getNextStartedActivity();
        assertEquals(LargePhotoActivity.class.getName(), large.getComponent().getClassName());
        assertEquals(2, large.getStringArrayListExtra("list").size());
        assertNotNull(Host.launch(large).findViewById(R.id.cb_photo));
    }

    /** The device's camera and picture store: the camera writes the photo, the store lists one picture. */
    @Test
    public void publishWithCameraAndAlbumPhotos() throws IOException {
        File picture = new File(DIR.TEMP, "album.jpg");
        write(picture, "album-picture");
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        MediaStoreStandIn.sPath = picture.getPath();

        Activity main = found();
        tap(main, R.id.iv_publish);
        Activity publish = Host.follow(main);
        RecyclerView photos = publish.findViewById(R.id.rv_photo);
        assertTrue(rows(photos, 1));

        touch(photos, 0);
        tap(dialog(), R.id.tv_camera);
        Host.answerPermission(publish, true);
        Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
            camera = shadowOf(publish).getNextStartedActivityForResult().intent;
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "camera-photo");
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(rows(photos, 2));

        touch(photos, 1);
        tap(dialog(), R.id.tv_dcim);
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(MultiImagePickActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        Activity picker = Host.launch(pick);
        RecyclerView pictures = (RecyclerView) ((ViewGroup) picker.findViewById(R.id.framelayout)).getChildAt(0);
        assertTrue(rows(pictures, 1));
        row(pictures, 0).performClick();
        tap(picker, R.id.tv_ok);
        shadowOf(publish).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(rows(photos, 3));

        type(publish, R.id.et_text, "出售萨摩耶");
        type(publish, R.id.et_price, "2000");
        chooseFirstTag(publish);
        assertEquals("狗狗", text(publish, R.id.tv_tag));
        tap(publish, R.id.tv_submit);
        assertTrue(Host.waitFor(publish::isFinishing, 5000));
        Map<String, Object> post = stored(server, "posts", "content", "出售萨摩耶").get(0);
        assertEquals("10002", post.get("user"));
        assertEquals("2000", post.get("price"));
        assertEquals("1", post.get("cateid"));
        List<?> imgs = (List<?>) post.get("imgs");
        assertEquals(2, imgs.size());
        assertArrayEquals("camera-photo".getBytes(), server.uploads.get(imgs.get(0)));
        assertArrayEquals("album-picture".getBytes(), server.uploads.get(imgs.get(1)));
        RecyclerView list = main.findViewById(R.id.rv_dynamic);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() > 0
                && "出售萨摩耶".equals(text(row(list, 0), R.id.tv_name)), 5000));
    }

    @Test
    public void publishAsksForTextPriceCategoryAndPhotoInTurn() {
        Activity publish = Host.launch(new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class));
        tap(publish, R.id.tv_submit);
        assertTrue(toastSays("请输入交易内容"));
        type(publish, R.id.et_text, "出售萨摩耶");
        tap(publish, R.id.tv_submit);
        assertTrue(toastSays("请输入价格"));
        type(publish, R.id.et_price, "2000");
        tap(publish, R.id.tv_submit);
        assertTrue(toastSays("请选择分类"));
        chooseFirstTag(publish);
        tap(publish, R.id.tv_submit);
        assertTrue(toastSays("选择一张照片吧"));
        assertFalse(publish.isFinishing());
        assertTrue(stored(server, "posts", "content", "出售萨摩耶").isEmpty());
    }

    /** Opens the category wheel once the categories are in, and closes it on its first entry. */
    static void chooseFirstTag(Activity publish) {
        assertTrue(Host.waitFor(() -> {
            tap(publish, R.id.tv_tag);
            return dialog() instanceof DynamicTagChooseDialog && dialog().isShowing();
        }, 5000));
        dialog().dismiss();
        Host.pass(50);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    /** Stands in for the device's picture store: one picture at sPath. */
    public static class MediaStoreStandIn extends ContentProvider {
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{sPath});
            return cursor;
        }

        /** Scanning a file (the system does it for the camera's output) answers its address. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
