package tv.veltenix.androidapp.module.found.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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

    @Test
    public void publishWithCameraAndAlbumPhotos() throws IOException {
        File picture = new File(DIR.TEMP, "album.jpg");
        write(picture, "album-picture");
        MediaStoreStandIn.sPath = picture.getPath();

        Activity main = found();
        tap(main, R.id.iv_publish);
        Activity publish = Host.follow(main);
        RecyclerView photos = publish.findViewById(R.id.rv_photo);
        assertTrue(rows(photos, 1));

        takePhoto(publish, photos, 0, "camera-photo");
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
}
