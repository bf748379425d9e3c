/*
 * Runs an HTTP server on the loopback address that the app's polling and upload code reaches
 * through MainActivity.homeUrl. Tests set pollReply before a poll starts, build poll bodies with
 * reply, and read what the app sent through nextRequest. nextRequest drains the requests queue,
 * which handle fills from the server's own threads.
 */
package com.syvetro.syvetro;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The chat site on 127.0.0.1 at the homeUrl setting's port: answers polls with pollReply, serves
 * avatar.png, and queues every other request's path and body.
 */
public final class LocalSite implements HttpHandler {
    public final HttpServer server;
    /**
     * This field is volatile because the test thread writes it while server threads read it; with
     * the empty default, a poll gets a 200 with no body.
     */
    public volatile String pollReply = "";
    /**
     * Each entry is the request URI, a newline, then the request body, in arrival order.
     */
    public final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();

    public LocalSite() throws IOException {
        // homeUrl must carry an explicit port for this bind to work; a backlog of 0 leaves the
        // queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(MainActivity.homeUrl).getPort()), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * The avatar name is appended to homeUrl, so "avatar.png" comes back to this server's image
     * route and any other .png name gets a 404; reply(7, "avatar.png") yields a successful poll
     * body with id 7, message "hi" and nick "ann".
     */
    public static String reply(long id, String avatar) {
        return "{\"logsres\":1,\"logsid\":" + id + ",\"logsmsg\":\"hi\",\"logshunt\":\"ann\",\"logshuntava\":\"" + MainActivity.homeUrl + avatar + "\"}";
    }

    public String nextRequest() throws InterruptedException {
        // This returns null after 10 seconds without a request, so callers that split the result
        // then throw instead of hanging.
        return requests.poll(10, TimeUnit.SECONDS);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        byte[] body = new byte[0];
        int status = 200;
        // This uses a prefix match because the poll URI carries a query string such as "?id=0".
        if (uri.startsWith("/system/app_notify2.php")) {
            body = pollReply.getBytes("UTF-8");
        } else if (uri.equals("/avatar.png")) {
            // The path is relative to the working directory, so tests must run from the module
            // directory.
            body = Files.readAllBytes(Paths.get("src/main/res/mipmap-nodpi/ic_open.png"));
        } else if (uri.endsWith(".png")) {
            status = 404;
        }
        // ISO-8859-1 maps each byte to one char, so binary upload bytes survive intact for string
        // matching.
        String received = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
        // Image fetches are not queued, so the queue holds only poll and upload requests.
        if (!uri.endsWith(".png")) requests.add(uri + "\n" + received);
        // A length of -1 sends no body; the 404 branch also takes this route.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
