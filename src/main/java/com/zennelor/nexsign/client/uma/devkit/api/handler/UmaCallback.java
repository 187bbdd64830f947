/*
 * Retrofit callback that folds every outcome of a call into two hooks. A 2xx reply goes to
 * onSuccess, while HTTP errors and transport failures become an UMA status code and a message for
 * onFailure.
 */
package com.zennelor.nexsign.client.uma.devkit.api.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.client.uma.devkit.exception.ExceptionVO;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class UmaCallback<T> implements Callback<T> {
	public abstract void onSuccess(T data);
	public abstract void onFailure(int uafStatusCode, String message);

	@Override
	public void onFailure(Call<T> call, Throwable t) {
        // Retrofit calls this for I/O or conversion failures where no HTTP response exists.
        // t.toString() keeps the exception class name in the message.
        onFailure(UmaStatusCode.UMA_NETWORK_ERROR.getCode(), "Network Error: " + t.toString());
	}

	@Override
	public void onResponse(Call<T> call, Response<T> result) {
	    if (result.isSuccessful()) {
	        onSuccess(result.body());
        } else {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            try {
                // An empty error body makes Gson return null, so the getter call throws
                // NullPointerException. The second catch then reports the HTTP reason phrase
                // instead.
                ExceptionVO exceptionVO = gson.fromJson(result.errorBody().string(), ExceptionVO.class);
                onFailure(exceptionVO.getUmaStatusCode(), exceptionVO.getErrorMessage());
            } catch (IOException | IllegalStateException e) {
                onFailure(UmaStatusCode.UMA_EXPECTATION_FAILED.getCode(), "message: " + e.getMessage());
            } catch (JsonSyntaxException | NullPointerException e) {
                onFailure(UmaStatusCode.UMA_EXPECTATION_FAILED.getCode(), "message: " + result.message());
            }
        }
	}
}
