package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

// 发布外部停止
public class ReleaseOutStop implements Serializable {

}
