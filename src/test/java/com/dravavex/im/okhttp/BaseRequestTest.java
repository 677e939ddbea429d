/*
 * Drives BaseRequest's GET and POST helpers against a JDK HttpServer on a loopback port, recording
 * both what the server received and what reached the callback. The test class is the callback.
 * onResponse appends "id:body" to answers and onError appends "error id:message". The server's
 * handler appends the method, URI, Cookie header and body to seen. Every answer sets the cookie
 * SESSION=tok42, so the tests can check two things: the token in SharePreferenceUtil goes out as
 * the cookie, and it is then replaced by the one the server set.
 */
package com.dravavex.im.okhttp;

import com.dravavex.im.AppTestSupport;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest implements BaseStringCallbackInterface {

    private HttpServer server;
    private final List<String> seen = new ArrayList<>();
    private final List<String> answers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads the chosen port back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads the request body until read returns no more bytes, so multipart and form
            // bodies are recorded whole.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // Each record is three lines: the method and URI, the first Cookie header (the text
            // null when none came), and the body decoded as UTF-8.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + exchange.getRequestHeaders().getFirst("Cookie") + "\n" + body.toString("UTF-8"));
            // Only the path /broken answers 500, and the body is the same JSON either way, so the
            // error test rests on the status code alone.
            int code = exchange.getRequestURI().getPath().equals("/broken") ? 500 : 200;
            byte[] out = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Set-Cookie", "SESSION=tok42; Path=/");
            exchange.sendResponseHeaders(code, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops with no delay so the next test's @Before can bind a new server.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void getAndPostSendParamsCookieAndFiles() throws Exception {
        SharePreferenceUtil.setToken("abc");
        BaseRequest.get(url("/a.json"), 7, Collections.singletonMap("q", "1"), new BaseStringCallback(this));
        AppTestSupport.settle();
        // The callback gets the request id 7 next to the body, which is how an answer is matched
        // to its call.
        assertEquals("7:{\"success\":true}", answers.get(0));
        // The stored token abc goes out as the SESSION cookie, and the parameter map becomes the
        // query string q=1.
        assertTrue(seen.get(0), seen.get(0).startsWith("GET /a.json?q=1\nSESSION=abc"));
        // the session cookie that the server set is what the next request carries
        assertEquals("tok42", SharePreferenceUtil.getToken());

        File file = File.createTempFile("upload", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("file-body".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, File> files = new HashMap<>();
        files.put("up.txt", file);
        BaseRequest.post(url("/b.json"), 8, Collections.singletonMap("name", "值"), files, new BaseStringCallback(this));
        // The two POSTs may be recorded in either order, so the records below are told apart by
        // their request line, not their index.
        BaseRequest.post(url("/c.json"), 9, Collections.singletonMap("k", "v"), null, new BaseStringCallback(this));
        AppTestSupport.settle();
        String multipart = seen.get(1).startsWith("POST /b.json") ? seen.get(1) : seen.get(2);
        String form = seen.get(1).startsWith("POST /c.json") ? seen.get(1) : seen.get(2);
        // With a file map the body is multipart, carrying the file part, the file's bytes and the
        // non-ASCII parameter value.
        assertTrue(multipart, multipart.contains("SESSION=tok42") && multipart.contains("name=\"file\"")
                && multipart.contains("file-body") && multipart.contains("值"));
        // With a null file map the body is a plain form encoding k=v, and the cookie is tok42, the
        // value saved from the first answer.
        assertEquals("POST /c.json\nSESSION=tok42\nk=v", form);
    }

    @Test
    public void aFailedAnswerReachesOnErrorWithItsId() {
        BaseRequest.get(url("/broken"), 3, new HashMap<String, String>(), new BaseStringCallback(this));
        AppTestSupport.settle();
        // Exactly one answer arrives: the 500 reaches onError and nothing reaches onResponse.
        assertEquals(1, answers.size());
        // The error message carries the request id 3 and is expected to contain the status code
        // 500.
        assertTrue(answers.get(0), answers.get(0).startsWith("error 3:") && answers.get(0).contains("500"));
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        answers.add("error " + id + ":" + e.getMessage());
    }

    @Override
    public void onResponse(String response, int id) {
        answers.add(id + ":" + response);
    }

    @Override
    public void inProgress(float progress, long total, int id) {
    }

    @Override
    public void onBefore(Request request, int id) {
    }

    @Override
    public void onAfter(int id) {
    }
}
