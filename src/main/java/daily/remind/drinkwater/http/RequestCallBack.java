/*
 * Adapts Retrofit's Callback for BaseResponse into three abstract hooks. onResponse unwraps the
 * body, and handleMsg routes it: code 200 with a non-null result reaches onSucess as that result
 * re-serialised to JSON, anything else reaches onError, and onFailure reaches onRetrofitError.
 */
package daily.remind.drinkwater.http;

import app.util.TraceLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RequestCallBack implements Callback<BaseResponse> {
    protected abstract void onSucess(int requestCode,int code, String result);
    protected abstract void onError(int requestCode,int code, String msg);
    protected abstract void onRetrofitError(int code,String msg);


    public final String TAG="RequestCallBack";

    public final int RESPONSE_SUCESS=200;
    public final int RESPONSE_SERVER_ERROR=500;
    public final int RESPONSE_PARAM_ERROR=400;
    public final int RESPONSE_CLIENT_ERROR=100;


    private void handleMsg(BaseResponse msg){
        if(msg.getCode()==RESPONSE_SUCESS){
            // Example: code 200 with a null result still goes to onError, carrying code 200.
            if(msg.getResult()!=null){
                onSucess(msg.getRequestCode(),msg.getCode(), GsonHelper.objectToJSONString(msg.getResult()));
            }else {
                onError(msg.getRequestCode(),msg.getCode(),"返回值,result为null");
            }
        }else {
            onError(msg.getRequestCode(),msg.getCode(),msg.getMsg());
        }
    }


    @Override
    public void onFailure(Call<BaseResponse> call, Throwable t) {
        TraceLog.logWithTag(TAG,"onFailure: "+t.getMessage());
        // Transport failures report RESPONSE_CLIENT_ERROR.
        onRetrofitError(RESPONSE_CLIENT_ERROR,t.getMessage());
    }

    @Override
    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
        BaseResponse baseResponse=response.body();
        if(baseResponse!=null){
            handleMsg(baseResponse);
        }else {
            // Retrofit leaves the body null for non-2xx HTTP statuses such as 404, so those land
            // here with request code 0 and the HTTP status as code.
            onError(0,response.code(),"返回值code错误");
        }
    }
}
