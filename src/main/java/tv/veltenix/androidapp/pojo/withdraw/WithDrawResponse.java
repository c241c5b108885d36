package tv.veltenix.androidapp.pojo.withdraw;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Answer of withdraw?: api_code 200 done, 103 identity not verified, 104 WeChat not bound, 105
 * mobile not bound, 598 account closed.
 */
public class WithDrawResponse extends ResponseResult {
}
