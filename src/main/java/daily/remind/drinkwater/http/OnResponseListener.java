/*
 * Receives a typed result or an error, each with its request code, or a transport failure.
 */
package daily.remind.drinkwater.http;

public interface OnResponseListener<T> {
     void onSucess(int requestCode, T result);
     void onError(int requestCode,int code,String msg);
     void onRetrofitError(int code ,String msg);
}
