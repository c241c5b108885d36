// Stand-in for the ijkplayer interface tv.danmaku.ijk.media.player.IMediaPlayer: only the video
// size the app reads.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    int getVideoWidth();

    int getVideoHeight();
}
