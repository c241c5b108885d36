package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

// 计算未读
public class CalculationUnreadEvent implements Serializable {

}
