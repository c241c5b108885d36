package tv.veltenix.androidapp.module.found.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.State;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.module.main.MainActivity;
import tv.veltenix.androidapp.module.personal.mine.MyGoodActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.veltenix.androidapp.module.found.FoundUser.*;

/** J23: showcase posts: publishing from the "+" menu, the user's list (like, recommend, delete), the detail. */
@RunWith(HostRunner.class)
public class ShowcasePostTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
        signIn(server, "10002");
    }

    @Test
    public void publishLikeRecommendCommentAndDelete() throws IOException {
        Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        tap(main, R.id.iv_plus);
        tap(dialog(), R.id.zhanshiLL);
        Activity publish = Host.follow(main);
        RecyclerView photos = publish.findViewById(R.id.rv_photo);
        assertTrue(rows(photos, 1));
        takePhoto(publish, photos, 0, "show-photo");
        assertTrue(rows(photos, 2));
        type(publish, R.id.et_text, "新买的狗窝");
        chooseFirstTag(publish);
        tap(publish, R.id.tv_submit);
        assertTrue(Host.waitFor(publish::isFinishing, 5000));
        Map<String, Object> post = stored(server, "posts", "content", "新买的狗窝").get(0);
        assertEquals("2", State.text(post.get("kind")));
        assertArrayEquals("show-photo".getBytes(), server.uploads.get(((List<?>) post.get("imgs")).get(0)));

        Activity mine = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MyGoodActivity.class));
        RecyclerView list = mine.findViewById(R.id.rv_dynamic);
        assertTrue(rows(list, 2));
        View row = row(list, 0);
        assertEquals("新买的狗窝", text(row, R.id.tv_content));
        row.findViewById(R.id.zanLL).performClick();
        assertTrue(toastSays("点赞成功"));
        assertTrue(Host.waitFor(() -> "1".equals(text(row(list, 0), R.id.tv_zan)), 5000));
        assertEquals("推荐", text(row, R.id.tv_hot));
        row(list, 0).findViewById(R.id.tv_hot).performClick();
        assertTrue(Host.waitFor(() -> "取消推荐".equals(text(row(list, 0), R.id.tv_hot)), 5000));
        assertEquals("1", post.get("ishot"));

        row(list, 0).performClick();
        Activity detail = Host.follow(mine);
        assertTrue(rows((RecyclerView) detail.findViewById(R.id.rv_liker), 1));
        type(detail, R.id.et_comment, "真好看");
        tap(detail, R.id.tv_publish);
        assertTrue(rows((RecyclerView) detail.findViewById(R.id.rv_comments), 1));
        assertEquals(1, stored(server, "post_comments", "post", State.text(post.get("id"))).size());
        assertEquals("1", text(row(list, 0), R.id.tv_comment));
        tap(detail, R.id.iv_like);
        assertTrue(toastSays("取消点赞"));
        assertTrue(stored(server, "post_likes", "post", State.text(post.get("id"))).isEmpty());

        tap(detail, R.id.iv_back);
        row(list, 0).findViewById(R.id.iv_more).performClick();
        tap(dialog(), R.id.tv_confirm);
        assertTrue(toastSays("删除成功"));
        assertTrue(rows(list, 1));
        assertTrue(stored(server, "posts", "content", "新买的狗窝").isEmpty());
    }

    @Test
    public void publishAsksForTextPhotoAndCategoryInTurn() throws IOException {
        Activity publish = Host.launch(new Intent(RuntimeEnvironment.getApplication(), PublishGoodActivity.class));
        tap(publish, R.id.tv_submit);
        assertTrue(toastSays("请输入交易内容"));
        type(publish, R.id.et_text, "新买的狗窝");
        tap(publish, R.id.tv_submit);
        assertTrue(toastSays("选择一张照片吧"));
        RecyclerView photos = publish.findViewById(R.id.rv_photo);
        assertTrue(rows(photos, 1));
        takePhoto(publish, photos, 0, "show-photo");
        assertTrue(rows(photos, 2));
        tap(publish, R.id.tv_submit);
        assertTrue(toastSays("请选择分类"));
        assertFalse(publish.isFinishing());
        assertTrue(stored(server, "posts", "content", "新买的狗窝").isEmpty());
    }
}
