/*
 * Robolectric tests for the app's HTTP and crypto helpers. They check how preProcessResponse sorts
 * server JSON into types and how MysoftAesCrypt behaves with matching and wrong keys. They also
 * check that NewHttpUtil.post sends its params and its entity body together, using a local
 * TestServer that echoes both.
 */
package com.zalrevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.AppRunner;
import com.zalrevio.TestServer;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void preProcessResponseTellsEachKindOfAnswer() {
        // A success of 1 together with data.code 1 is classed as OK.
        NewHttpUtil.BASE_RESPONSE ok = NewHttpUtil.preProcessResponse("{\"success\":1,\"data\":{\"code\":1,\"message\":\"m\",\"user\":{}}}");
        assertEquals(NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK, ok.type);
        // A success of 1 with another code is a business error. The code is kept and jsonObject
        // stays null.
        NewHttpUtil.BASE_RESPONSE business = NewHttpUtil.preProcessResponse("{\"success\":1,\"data\":{\"code\":7,\"message\":\"no\"}}");
        assertEquals(NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_BUSSINESS, business.type);
        assertEquals(7, business.code);
        assertNull(business.jsonObject);
        // A success of 0 is a framework error, and the string in data becomes the message.
        NewHttpUtil.BASE_RESPONSE framework = NewHttpUtil.preProcessResponse("{\"success\":0,\"data\":\"down\"}");
        assertEquals(NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_FRAMEWORK, framework.type);
        assertEquals("down", framework.message);
        // Input that is not JSON at all gets the invalid-JSON type instead of throwing.
        assertEquals(NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_JSON_INVAILD, NewHttpUtil.preProcessResponse("<html>").type);
    }

    @Test
    public void aesRoundTripsOnlyWithItsKey() {
        String encrypted = MysoftAesCrypt.encrypt("secret", "{\"a\":1}");
        assertEquals("{\"a\":1}", MysoftAesCrypt.decrypt("secret", encrypted));
        // Decrypting with the wrong key returns an empty string rather than throwing.
        assertEquals("", MysoftAesCrypt.decrypt("other", encrypted));
        // The one-argument encrypt and decrypt pair round-trips without a key being passed.
        assertEquals("{\"b\":2}", MysoftAesCrypt.decrypt(MysoftAesCrypt.encrypt("{\"b\":2}")));
        // An empty first argument gives an empty token.
        assertEquals("", MysoftAesCrypt.generateAccessToken("", "x"));
        // An MD5 digest is 128 bits, which is 32 hex characters at 4 bits each.
        assertEquals(32, MysoftAesCrypt.getMD5Str("abc").length());
    }

    @Test
    public void newHttpUtilPostsTheEntityWithTheQuery() throws Exception {
        try (TestServer server = new TestServer()) {
            // The reply joins the query and the body with "|", so a single string shows both.
            server.route("/echo", exchange -> TestServer.respond(exchange, 200, TestServer.utf8(
                    exchange.getRequestURI().getQuery() + "|" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"))));
            RequestParams params = new RequestParams();
            params.put("k", "v");
            // A one-element array, because the anonymous handler cannot assign to a local
            // variable.
            String[] answer = new String[1];
            NewHttpUtil.getInstance().post(RuntimeEnvironment.getApplication(), server.url("/echo"), params,
                    new StringEntity("body", "utf-8"), new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            answer[0] = responseString;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            answer[0] = "failed " + throwable;
                        }
                    });
            // The handler answers asynchronously, so the test waits until answer[0] is filled.
            AppRunner.waitFor(() -> answer[0] != null);
            // "k=v|body" shows that the params went into the query string and the entity became
            // the request body.
            assertEquals("k=v|body", answer[0]);
        }
    }
}
