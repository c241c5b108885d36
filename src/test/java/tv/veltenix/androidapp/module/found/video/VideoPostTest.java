package tv.veltenix.androidapp.module.found.video;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.State;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.module.found.dynamic.PublishVideoActivity;
import tv.veltenix.androidapp.module.found.dynamic.VideoRecordActivity;
import tv.veltenix.androidapp.view.activity.VideoPlayActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.veltenix.androidapp.module.found.FoundUser.*;

/** J24: video posts: recording, the upload to the file store, the list, the detail and the player. */
@RunWith(HostRunner.class)
public class VideoPostTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
        signIn(server, "10002");
    }

    @Test
    public void recordUploadAndPublishAVideo() throws Exception {
        Activity main = found();
        tap(main, R.id.tv_video);
        RecyclerView list = shown(main, R.id.rv_dynamic);
        assertTrue(rows(list, 14));

        tap(main, R.id.iv_plus);
        tap(dialog(), R.id.videoLL);
        while (Host.answerPermission(main, true)) {
            Host.pass(50);
        }
        Activity record = Host.follow(main);
        assertEquals(VideoRecordActivity.class, record.getClass());
        tap(record, R.id.iv_start);
        Host.pass(3000);
        tap(record, R.id.stopRL);
        Activity publish = Host.follow(record);
        assertTrue(record.isFinishing());
        File video = new File(publish.getIntent().getStringExtra("picpath"));
        assertTrue(video.getName().startsWith("10002_"));

        type(publish, R.id.et_text, "我的第一个视频");
        tap(publish, R.id.tv_submit);
        assertTrue(Host.waitFor(publish::isFinishing, 10000));
        assertArrayEquals(Files.readAllBytes(video.toPath()),
                server.uploads.get("lgwz/static_data/uploaddata/photo3/" + video.getName()));
        Map<String, Object> post = stored(server, "posts", "content", "我的第一个视频").get(0);
        assertEquals("3", State.text(post.get("kind")));
        assertEquals("1", post.get("cateid"));
        assertTrue(Host.waitFor(() -> "我的第一个视频".equals(text(row(list, 0), R.id.tv_content)), 5000));
    }

    @Test
    public void likeCommentAndPlayAVideo() {
        Activity main = found();
        tap(main, R.id.tv_video);
        RecyclerView list = shown(main, R.id.rv_dynamic);
        assertTrue(rows(list, 14));
        touch((RecyclerView) shown(main, R.id.rv_tags), 1);
        assertTrue(rows(list, 1));
        row(list, 0).performClick();
        Activity detail = Host.follow(main);
        String id = stored(server, "posts", "content", "小猫第一次见雪").get(0).get("id").toString();

        tap(detail, R.id.iv_like);
        assertTrue(toastSays("点赞成功"));
        assertEquals("1", text(detail, R.id.tv_likenum));
        assertEquals(1, stored(server, "post_likes", "post", id).size());
        type(detail, R.id.et_comment, "好可爱");
        tap(detail, R.id.tv_publish);
        assertTrue(rows((RecyclerView) detail.findViewById(R.id.rv_comments), 1));
        assertEquals("好可爱", stored(server, "post_comments", "post", id).get(0).get("content"));

        tap(detail, R.id.videoRL);
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(System.getProperty("tv.veltenix.host") + "lgwz/static_data/uploaddata/photo3/seed_cat.mp4",
                play.getStringExtra("videopath"));
        assertFalse(Host.launch(play).isFinishing());
    }

    @Test
    public void recordingStopsByItselfAfterAMinuteAndAVideoNeedsText() {
        Activity record = Host.launch(new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class));
        tap(record, R.id.iv_start);
        record.onBackPressed();
        tap(record, R.id.iv_close);
        Host.pass(30000);
        assertFalse("no way out while recording", record.isFinishing());
        Host.pass(31000);
        assertTrue(record.isFinishing());
        Activity publish = Host.follow(record);
        assertEquals(PublishVideoActivity.class, publish.getClass());

        tap(publish, R.id.tv_submit);
        assertTrue(toastSays("请输入动态内容"));
        assertFalse(publish.isFinishing());
        String name = new File(publish.getIntent().getStringExtra("picpath")).getName();
        assertFalse(server.uploads.containsKey("lgwz/static_data/uploaddata/photo3/" + name));
    }
}
