/*
 * Wraps a bind reply: the shared ResponseResult fields plus one UserDetailResponse in data, which
 * is null until set.
 */
package tv.veltenix.androidapp.pojo.setting;

import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;

public class BindResponse extends ResponseResult {
    private UserDetailResponse data;

    public UserDetailResponse getData() {
        return data;
    }

    public void setData(UserDetailResponse data) {
        this.data = data;
    }
}
