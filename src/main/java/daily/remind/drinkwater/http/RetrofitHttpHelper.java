/*
 * Starts asynchronous calls whose BaseResponse result is turned back into typed objects before
 * reaching an OnResponseListener, and builds an OkHttp client that logs traffic. Each call method
 * enqueues an anonymous RequestCallBack. The string its onSucess receives is the result already
 * re-serialised to JSON, which GsonHelper parses again into the requested class, so the JSON
 * fields must match that class.
 */
package daily.remind.drinkwater.http;

import app.util.TraceLog;

import retrofit2.Call;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class RetrofitHttpHelper {


    //回调中已经进行了类型转换
    public static <T>void callEntities(Call<BaseResponse> call, final Class<T> entityclass, final OnResponseListener<List<T>> lisner,final int requestCode){
        // enqueue returns at once and runs the request in the background; on Android, Retrofit
        // delivers the callback on the main thread by default.
        call.enqueue(new RequestCallBack() {
            @Override
            protected void onSucess(int requestCode,int code, String result) {
                // convertEntities never returns null (a parse error gives the items read so far),
                // so the parsed list goes to the listener.
                List<T> info= GsonHelper.convertEntities(result,entityclass);

                if(info==null){
                    if(lisner!=null){
                        lisner.onError(requestCode,code,"对象解析失败");
                    }
                }else{
                    if(lisner!=null){
                        lisner.onSucess(requestCode,info);
                    }
                }
            }

            @Override
            protected void onError(int requestCode,int code, String msg) {
                if(lisner!=null){
                    lisner.onError(requestCode,code,msg);
                }
            }

            @Override
            protected void onRetrofitError(int code, String msg) {
                lisner.onRetrofitError(code,msg);
            }
        });
    }

    //回调中已经进行了类型转换
    public static <T>void callEntity(Call<BaseResponse> call, final Class<T> entityclass, final OnResponseListener<T> lisner){
        call.enqueue(new RequestCallBack() {
            @Override
            protected void onSucess(int requestCode,int code, String result) {
                // convertEntity returns null when parsing fails or the JSON is the literal null,
                // which turns a 200 response into onError with the parse-failure message.
                T info= GsonHelper.convertEntity(result,entityclass);
                if(info==null){
                    if(lisner!=null){
                        lisner.onError(requestCode,code,"对象解析失败");
                    }
                }else{
                    if(lisner!=null){
                        lisner.onSucess(requestCode,info);
                    }
                }
            }

            @Override
            protected void onError(int requestCode,int code, String msg) {
                if(msg!=null){
                    lisner.onError(requestCode,code,msg);
                }
            }

            @Override
            protected void onRetrofitError(int code, String msg) {
                lisner.onRetrofitError(code,msg);
            }
        });
    }


    /**
     * Logs each request and response with headers and full body through TraceLog; the BODY level
     * reads whole bodies into memory to print them.
     */
    public static OkHttpClient getOkHttpClient(){
        HttpLoggingInterceptor.Level level= HttpLoggingInterceptor.Level.BODY;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                TraceLog.logInfo("OkHttpClient=" + message);
            }
        });
        logging.setLevel(level);
        OkHttpClient.Builder client=new OkHttpClient.Builder();
        client.addInterceptor(logging);
        return client.build();
    }
}
