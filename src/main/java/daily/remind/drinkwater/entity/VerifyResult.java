/*
 * Plain holder for a verification outcome, filled and read field by field; the class checks
 * neither the status value nor that the expiry time comes after the start time.
 */
package daily.remind.drinkwater.entity;

public class VerifyResult {
    // 校验状态码
    private int status;
    // 支付开始时间戳，单位毫秒
    private long startTimeMillis;
    // 支付过期时间戳，单位毫秒
    private long expiryTimeMillis;

    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public int getStatus() {
        return status;
    }

    public void setExpiryTimeMillis(long expiryTimeMillis) {
        this.expiryTimeMillis = expiryTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
