/*
 * Exchanges an access token for session cookies by loading a front-door page on one fixed host,
 * storing returned cookies in React Native's cookie handler, and settling the promise.
 */
package com.quanelin.fourthapp

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.network.ForwardingCookieHandler
import java.io.IOException
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request

class SFAuth(context: ReactApplicationContext) {
  /**
   * Redirects stay off, so a redirect reply is returned as the response; cookies go to the app's
   * shared handler.
   */
  private var client: OkHttpClient = OkHttpClient().newBuilder()
    .followRedirects(false)
    .followSslRedirects(false)
    .cookieJar(JavaNetCookieJar(ForwardingCookieHandler(context)))
    .build()

  @Throws(IOException::class)
  fun refreshCookies(baseUri: String, accessToken: String, promise: Promise) {
    try {
      // Exact string match, so a trailing slash or different case is rejected.
      if (baseUri != "https://www.portal.example") {
        promise.reject(Error("SFAuth: Invalid base URI given"))
        return
      }

      val request = Request.Builder()
        .url("${baseUri}/secur/frontdoor.jsp?sid=${accessToken}&retURL=${baseUri}/apex/FMPApp")
        .build()

      val response = client.newCall(request).execute()
      // Only 200 succeeds; with redirects off, a 302 also rejects.
      if (response.code != 200) {
        promise.reject(Error("SFAuth: Could not refresh cookies"))
        return
      }
      promise.resolve(null)
    } catch (e: Exception) {
      // Network and other errors are logged and turned into a rejection instead of propagating.
      Log.d("SFAuth error", e.toString())
      promise.reject(Error("SFAuth: Could not refresh cookies"))
    }
  }
}
