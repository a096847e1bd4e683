package daily.remind.drinkwater.http;

/**
 * Envelope of every server reply: status code, message, the request code of the call it answers
 * and the result object.
 */
public class BaseResponse {

    private int code;

    private String msg;

    private int requestCode;

    /**
     * Untyped, so callers must convert the result to the type their request expects.
     */
    private Object result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Object getResult() {
        return result;
    }
}
