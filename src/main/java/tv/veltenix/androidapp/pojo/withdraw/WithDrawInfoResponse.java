/*
 * Holds withdraw info on top of the shared ResponseResult fields: count, remain and tax_rate as
 * strings, and three int fields named JF_TIXIAN, XNB_TI_MIN and XNB_TI_MAX.
 */
package tv.veltenix.androidapp.pojo.withdraw;

import tv.veltenix.androidapp.pojo.ResponseResult;

public class WithDrawInfoResponse extends ResponseResult {
    /**
     * count and remain are strings, so numeric use needs parsing. Both are null until set.
     */
    private String count;
    private String remain;
    private String tax_rate;//税点
    /**
     * These ints read as 0 until their setters run, and the setters store any value as given.
     */
    private int JF_TIXIAN;
    private int XNB_TI_MIN;
    private int XNB_TI_MAX;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getRemain() {
        return remain;
    }

    public void setRemain(String remain) {
        this.remain = remain;
    }

    public String getTax_rate() {
        return tax_rate;
    }

    public void setTax_rate(String tax_rate) {
        this.tax_rate = tax_rate;
    }

    public int getJF_TIXIAN() {
        return JF_TIXIAN;
    }

    public void setJF_TIXIAN(int JF_TIXIAN) {
        this.JF_TIXIAN = JF_TIXIAN;
    }

    public int getXNB_TI_MIN() {
        return XNB_TI_MIN;
    }

    public void setXNB_TI_MIN(int XNB_TI_MIN) {
        this.XNB_TI_MIN = XNB_TI_MIN;
    }

    public int getXNB_TI_MAX() {
        return XNB_TI_MAX;
    }

    public void setXNB_TI_MAX(int XNB_TI_MAX) {
        this.XNB_TI_MAX = XNB_TI_MAX;
    }
}
