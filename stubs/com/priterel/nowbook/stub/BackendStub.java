// Stand-in for the app's backend (api.*.example) and its Aliyun OSS storage: a JDK HttpServer on 127.0.0.1 answering from a data folder.
// Data folder: ads/<name>.png|jpg launch ads; html/<appId>/<versionCode>.zip web bundles and patches; apk/<versionCode>.apk (+ <versionCode>.txt notes); oss/<bucket>/<key> OSS objects; any file also at /files/<path>.
package com.priterel.nowbook.stub;

import com.google.gson.Gson;
import com.priterel.nowbook.ali.AliDownloadBean;
import com.priterel.nowbook.model.BaseEntity;
import com.priterel.nowbook.model.FileMd5Data;
import com.priterel.nowbook.model.FileMd5Entity;
import com.priterel.nowbook.model.FileMd5ListRes;
import com.priterel.nowbook.model.HtmlVersionInfoEntity;
import com.priterel.nowbook.model.HtmlVersionInfoRes;
import com.priterel.nowbook.model.LaunchImageEntity;
import com.priterel.nowbook.model.LaunchImageEntityRes;
import com.priterel.nowbook.model.VersionInfoEntity;
import com.priterel.nowbook.model.VersionInfoRes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BackendStub {
    private static final long DAY = 24 * 3600 * 1000L;
    private final File data;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Gson gson = new Gson();
    private final List<Map<String, String>> forms = new CopyOnWriteArrayList<>();

    public BackendStub(File data, int port) throws IOException {
        this.data = data.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(pool);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new BackendStub(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0).start());
    }

    public String start() {
        server.start();
        return base();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Form fields of every submitOpenid received, oldest first. */
    public List<Map<String, String>> getForms() {
        return forms;
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        switch (path) {
            case "/api/app/launchImages": json(ex, 200, launchImages(q.get("appId"))); break;
            case "/api/app/getLatestHtmlVersion": json(ex, 200, htmlVersion(q.get("appId"))); break;
            case "/api/app/getFileMd5List": json(ex, 200, md5List(file("html/" + q.get("appId") + "/" + q.get("versionCode") + ".zip"))); break;
            case "/api/app/getLatestVersion": json(ex, 200, apkVersion()); break;
            case "/api/app/submitOpenid":
                forms.add(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                json(ex, 200, ok(new BaseEntity()));
                break;
            case "/api/oss/token": ossToken(ex, q.get("ossKey")); break;
            default:
                File f = file(path.startsWith("/files/") ? path.substring(7) : "oss" + path);
                if (f != null && f.isFile()) {
                    send(ex, 200, URLConnection.guessContentTypeFromName(f.getName()), Files.readAllBytes(f.toPath()));
                } else if (path.startsWith("/files/")) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                            + "<Message>The specified key does not exist.</Message></Error>").getBytes(StandardCharsets.UTF_8));
                }
        }
    }

    private LaunchImageEntityRes launchImages(String appId) {
        LaunchImageEntityRes res = ok(new LaunchImageEntityRes());
        res.data = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (File ad : files(new File(data, "ads"))) {
            LaunchImageEntity e = new LaunchImageEntity();
            e.id = res.data.size() + 1;
            e.image = url(ad);
            e.appId = appId;
            e.status = 1;
            e.createTime = time(ad.lastModified());
            e.beginTime = time(now - DAY);
            e.endTime = time(now + DAY);
            res.data.add(e);
        }
        return res;
    }

    private HtmlVersionInfoRes htmlVersion(String appId) throws Exception {
        File zip = latest(file("html/" + appId), ".zip");
        HtmlVersionInfoRes res = zip == null ? none(new HtmlVersionInfoRes()) : ok(new HtmlVersionInfoRes());
        if (zip != null) {
            HtmlVersionInfoEntity e = res.data = new HtmlVersionInfoEntity();
            e.versionCode = e.id = code(zip);
            e.versionName = String.valueOf(e.versionCode);
            e.downUrl = url(zip);
            e.updateDescription = "";
            e.publishTime = time(zip.lastModified());
            e.checksum = md5(Files.readAllBytes(zip.toPath()));
        }
        return res;
    }

    /** MD5 of each file in the bundle, keyed by its path inside the zip (as it lies under the unpack folder). */
    private FileMd5ListRes md5List(File zip) throws Exception {
        if (zip == null || !zip.isFile()) {
            return none(new FileMd5ListRes());
        }
        FileMd5ListRes res = ok(new FileMd5ListRes());
        res.data = new FileMd5Data();
        res.data.list = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry en : Collections.list(z.entries())) {
                if (!en.isDirectory()) {
                    FileMd5Entity e = new FileMd5Entity();
                    e.file = en.getName();
                    e.md5 = md5(z.getInputStream(en).readAllBytes());
                    res.data.list.add(e);
                }
            }
        }
        return res;
    }

    private VersionInfoRes apkVersion() throws IOException {
        File apk = latest(new File(data, "apk"), ".apk");
        VersionInfoRes res = apk == null ? none(new VersionInfoRes()) : ok(new VersionInfoRes());
        if (apk != null) {
            VersionInfoEntity e = res.data = new VersionInfoEntity();
            e.versionCode = code(apk);
            e.versionName = String.valueOf(e.versionCode);
            e.downUrl = url(apk);
            File notes = new File(apk.getParentFile(), e.versionCode + ".txt");
            e.updateDescription = notes.isFile() ? new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8) : "";
            e.publishTime = time(apk.lastModified());
        }
        return res;
    }

    /** STS token for an object held in any bucket folder; 404 when none holds it. Credentials are fresh random strings, never checked. */
    private void ossToken(HttpExchange ex, String key) throws Exception {
        File obj = null;
        for (File bucket : files(new File(data, "oss"))) {
            File f = key == null ? null : file("oss/" + bucket.getName() + "/" + key);
            if (f != null && f.isFile()) {
                obj = f;
            }
        }
        if (obj == null) {
            json(ex, 404, none(new AliDownloadBean()));
            return;
        }
        AliDownloadBean b = ok(new AliDownloadBean());
        b.ossKey = key;
        b.secret = md5(Files.readAllBytes(obj.toPath()));
        b.sts = b.new Sts();
        b.sts.accessKeyId = "STS." + UUID.randomUUID().toString().replace("-", "");
        b.sts.accessKeySecret = UUID.randomUUID().toString().replace("-", "");
        b.sts.securityToken = UUID.randomUUID().toString();
        b.sts.expiration = Instant.now().plusSeconds(3600).toString();
        json(ex, 200, b);
    }

    private static <T extends BaseEntity> T ok(T t) {
        t.code = 0;
        t.message = "ok";
        return t;
    }

    private static <T extends BaseEntity> T none(T t) {
        t.code = 1;
        t.message = "not found";
        return t;
    }

    /** File under the data folder for a relative path, or null if the path leaves it. */
    private File file(String rel) throws IOException {
        File f = new File(data, rel).getCanonicalFile();
        return f.toPath().startsWith(data.toPath()) ? f : null;
    }

    private static List<File> files(File dir) {
        File[] fs = dir == null ? null : dir.listFiles();
        List<File> list = fs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(fs));
        Collections.sort(list);
        return list;
    }

    /** The <versionCode><ext> file with the highest code in dir, or null. */
    private static File latest(File dir, String ext) {
        File best = null;
        for (File f : files(dir)) {
            if (f.getName().matches("\\d+" + java.util.regex.Pattern.quote(ext)) && (best == null || code(f) > code(best))) {
                best = f;
            }
        }
        return best;
    }

    private static int code(File f) {
        return Integer.parseInt(f.getName().substring(0, f.getName().indexOf('.')));
    }

    private String url(File f) {
        StringBuilder sb = new StringBuilder(base()).append("/files");
        for (String part : data.toPath().relativize(f.toPath()).toString().split("/")) {
            sb.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return sb.toString();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
