/*
 * Builds a Retrofit client for DemoRpApi against a base URL the caller supplies. It uses Gson for
 * bodies and RxJava2 call adapters so API methods can return Rx types.
 */
package com.zennelor.nexsign.client.flutter.plugin.flutter_uma.network

import com.zennelor.nexsign.client.flutter.plugin.flutter_uma.network.api.DemoRpApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class DemoNetworkOperator {
  companion object {
    /**
     * Each call builds a new Retrofit instance, and Retrofit rejects a base URL whose path does
     * not end in a slash.
     */
    fun getDemoRpRetrofitService(rpUrl: String): DemoRpApi {
      return Retrofit.Builder()
        .baseUrl(rpUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(DemoRpApi::class.java)
    }
  }
}
