package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

// 注销账户
public class CancelAccountEvent implements Serializable {

}
