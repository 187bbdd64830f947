/*
 * An OkHttp interceptor that adds a fixed User-Agent and the configured Accept header to each
 * request passing through it. It then reads the whole response body as a string, stores the
 * response and its header multimap in static fields of RetrofitClient, and logs the body. It
 * returns a rebuilt response carrying the buffered text, so code downstream can still read the
 * body.
 */
package uaf.asm.client;

import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.http.RetrofitClient;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class AcceptHeaderInterceptor implements Interceptor {

    /**
     * Sent as the Accept header on every intercepted request; fixed at construction.
     */
    public final String acceptHeader;

    public AcceptHeaderInterceptor(String acceptHeader) {
        this.acceptHeader = acceptHeader;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request newRequest = request.newBuilder()
                .addHeader("User-Agent", "O2RPC/1.0" )
                .addHeader("Accept", acceptHeader)
                .build();
        
        Response response = chain.proceed(newRequest);
        RetrofitClient.response = response;

        String bodyStr = response.body().string();
        if ( response.headers() != null) {
        	RetrofitClient.headers = response.headers().toMultimap();
        }
        Log.d("RetrofitClient", "Response: \n" + bodyStr );

        // ResponseBody는 1회 사용이므로 버퍼링하여 미디어 타입을 다시 설정합니다.
        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), bodyStr)).build();
    }
}
