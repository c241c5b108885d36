/*
 * Contract for an animator that a player starts with the play time, that can pause, and that fills
 * animation parameters on each update.
 */
package lib.plistpng;

public interface Animator {

    /**
     * 动画启动，必须调用。播放器会把播放时间传进去供动画器判断时候该取出下一帧画面
     */
    void setUp(long currentTime);

    /**
     * 是否暂停动画
     */
    void pause(boolean pause);

    /**
     * 动画是否已暂停
     */
    boolean isPause();

    /**
     * 更新当前状态的动画参数
     */
    void updateAnimParam(AnimParameter paramOut);

    /**
     * 获取动画器创建时生成的动画参数
     */
    AnimParameter getInitialAnimParameter();

}
