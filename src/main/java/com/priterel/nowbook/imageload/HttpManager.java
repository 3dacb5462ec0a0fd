/*
 * Builds one shared OkHttp client and Retrofit instance on the first getInstance call and hands
 * out service proxies from it. The constructor sets a 10-second connect timeout, TLS checked
 * through the platform's default trust manager, connection retries, an optional logger, the
 * header-adding RequestInterceptor and a Gson converter with any registered type adapters.
 * createService and downloadFile both go through this Retrofit, so every request passes the same
 * interceptors. downloadFile streams a body to a file on an IO thread and reports to its callback
 * on the main thread.
 */
package com.priterel.nowbook.imageload;

import com.google.gson.GsonBuilder;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.listener.DownloadProgressListener;
import com.priterel.nowbook.listener.LogInterceptor;
import com.priterel.nowbook.model.HttpResult;
import com.priterel.nowbook.utils.EmptyUtils;
import com.priterel.nowbook.utils.FileWriteUtils;
import com.priterel.nowbook.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * <pre>
 *     desc   : 负责请求注册，分发，管理，处理
 * </pre>
 */
public class HttpManager {
    private Retrofit retrofit;
    private OkHttpClient httpClient;

    private HttpManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);

        // The SSLContext's socket factory and OkHttp's own certificate handling each get a
        // SystemTrustManager, so both defer to the platform's default X509 trust manager.
        builder.sslSocketFactory(createSslSocketFactory(), new SystemTrustManager());
        builder.retryOnConnectionFailure(true);
        //log
        if (BasicConfig.getInstance().isSdCardAvailable()) {// sd卡可用
            // OkHttp calls application interceptors in the order they are added, so when this
            // logger is present it runs first and RequestInterceptor runs inside its
            // chain.proceed.
            builder.addInterceptor(new LogInterceptor());
        }
        //request info
        builder.addInterceptor(new RequestInterceptor());

        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        });
        //data parse
        GsonBuilder gsonBuilder = new GsonBuilder();
        // A failure while registering is logged and swallowed; adapters registered before it stay
        // on the builder and the client is still built.
        try {
            if (!EmptyUtils.isEmpty(typeAdapters)) {
                for (Map.Entry<Class<?>, Object> entry : typeAdapters.entrySet()) {
                    gsonBuilder.registerTypeAdapter(entry.getKey(), entry.getValue());
                }
            }
        } catch (Throwable e) {
            LogUtils.logError(TAG, "init Deserializer fail!");
        }
        gsonBuilder.serializeNulls();
        httpClient = builder.build();
        // The base URL applies only to relative paths, because an absolute @Url replaces it;
        // RequestInterceptor may move hosts ending in .example, like this one, to the address in
        // the nowbook.backend system property.
        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl("https://backend.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build();
    }

    /**
     * 创建使用系统证书校验的SSLSocketFactory，失败时返回null
     */
    private static SSLSocketFactory createSslSocketFactory() {

        // Stays null if any step below throws, and null is then returned to the caller.
        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Server certificate chains are judged by SystemTrustManager; the null key manager
            // array leaves key managers to the provider's default.
            sc.init(null, new TrustManager[]{new SystemTrustManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            LogUtils.logError(TAG, "createSSLSocketFactory error " + e);
        }

        return ssfFactory;
    }

    /**
     * 交给系统默认TrustManager校验证书
     */
    public static class SystemTrustManager implements X509TrustManager {

        /**
         * Looked up once per instance; null when the platform lookup failed, and then every check
         * below throws CertificateException.
         */
        private final X509TrustManager systemTrustManager = findSystemTrustManager();

        /**
         * Initialising with a null KeyStore makes the factory use the platform's default trusted
         * certificates; the first X509TrustManager it offers is used.
         */
        private static X509TrustManager findSystemTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "init TrustManager error " + e);
            }
            return null;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (systemTrustManager == null) {
                throw new CertificateException("no system TrustManager");
            }
            systemTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (systemTrustManager == null) {
                throw new CertificateException("no system TrustManager");
            }
            systemTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            if (systemTrustManager == null) {
                return new X509Certificate[0];
            }
            return systemTrustManager.getAcceptedIssuers();
        }
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards, so the client
     * configuration and typeAdapters are read only once.
     */
    public static HttpManager getInstance() {
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = new HttpManager();
        }
        return InstanceHolder.instance;
    }


    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * 创建服务
     */
    public <T> T createService(final Class<T> service) {
        return getRetrofit().create(service);
    }

    private static class InstanceHolder {
        private static HttpManager instance = null;
    }

    private static final String TAG = "HttpManager";

    /**
     * Read only by the constructor, which registers each entry as type to adapter, so an entry
     * added after the first getInstance call has no effect.
     */
    private static Map<Class<?>, Object> typeAdapters = new HashMap<>();


    private static ExecutorService threadPool = Executors.newFixedThreadPool(5);

    public interface FileDownloadApi {
        @GET
        @Streaming
        Observable<ResponseBody> fetchBody(@Url String url);
    }

    /**
     * An empty URL is logged and dropped without any call to result. result may be null; when set,
     * it receives the Disposable, the string returned by writeStreamToFile, and then either
     * completion or the error.
     */
    public void downloadFile(String downloadUrl, final String filePath, final DownloadProgressListener listener, final HttpResult<String> result) {
        if (EmptyUtils.isEmpty(downloadUrl)) {
            LogUtils.logError(TAG, "url must be not null!");
            return;
        }
        // subscribeOn runs both the request and the file write in map on an IO thread; observeOn
        // moves only the Observer callbacks to the main thread.
        createService(FileDownloadApi.class).fetchBody(downloadUrl)
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(ResponseBody responseBody) throws Exception {
                        // Any exception thrown while writing ends the stream and reaches onError
                        // instead of onNext.
                        return FileWriteUtils.writeStreamToFile(filePath, responseBody, listener);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (result != null) {
                            result.onSubscribe(d);
                        }
                    }

                    @Override
                    public void onNext(String s) {
                        handleResponse(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (result != null) {
                            result.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (result != null) {
                            result.onComplete();
                        }
                    }

                    public void handleResponse(String s) {
                        if (result != null) {
                            result.onResponse(s);
                        }
                    }
                });
    }
}
