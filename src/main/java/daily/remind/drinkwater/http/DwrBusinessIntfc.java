/*
 * Declares verifySub, which takes a RequestBody and returns a Retrofit Call, plus its request code
 * SUB_VERIFY.
 */
package daily.remind.drinkwater.http;

import retrofit2.Call;

import okhttp3.RequestBody;

public interface DwrBusinessIntfc {
    class RequestCode {
        public final static int SUB_VERIFY=1001;
    }

    Call<BaseResponse> verifySub(RequestBody verifyObject);


}
