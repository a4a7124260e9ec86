/*
 * Verifies that SFAuth.refreshCookies requests the frontdoor path with the token from an HTTPS
 * mock server, resolves the promise exactly once, and saves the server's Set-Cookie value for the
 * base URL.
 */
package com.quanelin.fourthapp

import android.webkit.CookieManager
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import javax.net.ssl.SSLContext
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SFAuthTest {
  @Test
  fun refreshCookies() {
    val base = "https://www.portal.example"
    val portal = MockWebServer()
    portal.useHttps(SSLContext.getDefault().socketFactory, false)
    portal.enqueue(MockResponse().addHeader("Set-Cookie", "a=b"))
    // Port 443 matches the base URL, which names no port.
    portal.start(443)
    var resolved = 0
    SFAuth(ReactApplicationContext(RuntimeEnvironment.getApplication())).refreshCookies(base, "t0k", PromiseImpl({ resolved++ }, null))
    assertEquals(1, resolved)
    // retURL holds the raw, unencoded base URL plus its path.
    assertEquals("/secur/frontdoor.jsp?sid=t0k&retURL=$base/apex/FMPApp", portal.takeRequest().path)
    assertEquals("a=b", CookieManager.getInstance().getCookie(base))
  }
}
