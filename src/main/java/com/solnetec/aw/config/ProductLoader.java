/*
 * Loads the product configuration from the server on a worker thread, caches the raw JSON in a
 * private file, stores the parsed result in ProductStore and delivers it to callbacks on the main
 * thread. A static loading flag lets at most one refresh run at a time. Callbacks added while the
 * store is empty wait in a list that is cleared after each delivery, including a delivery of null,
 * so each waiting callback is called once.
 */
package com.solnetec.aw.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.solnetec.aw.AppWallSdk;
import com.solnetec.aw.auth.AuthProvider;
import com.solnetec.aw.bean.Product;
import com.solnetec.aw.util.ConfigFileUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品配置加载与回调管理
 */
public class ProductLoader {
    /**
     * Set under the class lock but cleared on the worker thread, so it is volatile for the next
     * caller to see the cleared value.
     */
    private static volatile boolean loading = false;
    private static OkHttpClient httpClient = new OkHttpClient();
    private static List<ProductCallback> callbacks = new ArrayList<>();
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 刷新数据，请求接口拿数据，同时写入本地缓存
     */
    public static synchronized void refreshProducts(final Context context) {
        if (loading) {
            return;
        }
        loading = true;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                AuthProvider authSource = AuthProvider.getInstance();
                // Without a server or token no request is made, but waiting callbacks are still
                // released with null and the flag is cleared so a later call can retry.
                if (TextUtils.isEmpty(authSource.getServerUrl()) || TextUtils.isEmpty(authSource.getToken())) {
                    notifyCallbacks(null);
                    loading = false;
                    return;
                }
                Product product = null;
                try {
                    String url = String.format("https://%s/integrated/common_config", authSource.getServerUrl());
                    url = url + "?product_names=gbmx_family&product_names=gbmx_family_others";
                    Request request = new Request.Builder().addHeader("Cookie", "auth_token=" + authSource.getToken()).url(url).get().build();
                    Call call = httpClient.newCall(request);
                    Response response = call.execute();
                    ResponseBody body = response.body();
                    if (body != null) {
                        String data = body.string();
                        if (data != null) {
                            JSONObject res = new JSONObject(data);
                            // Only an error_code of "0" is parsed and cached; any other code
                            // leaves product null, which still reaches the callbacks through the
                            // finally block.
                            if ("0".equals(res.optString("error_code"))) {
                                if (AppWallSdk.getInstance().isDebugEnabled()) {
                                    Log.d("AppWall", "App product get data :" + data);
                                }
                                Gson gson = new Gson();
                                product = gson.fromJson(data, Product.class);
                                if (product != null && product.getGbmx_family() != null) {
                                    // Sorts by ascending weight, so weights 5, 1, 3 end up as 1,
                                    // 3, 5.
                                    Collections.sort(product.getGbmx_family(), new Comparator<Product.GbmxFamilyBean>() {
                                        public int compare(Product.GbmxFamilyBean o1, Product.GbmxFamilyBean o2) {
                                            return o1.getWeight() - o2.getWeight();
                                        }
                                    });
                                }
                                // The raw response text is cached, not the sorted object, so
                                // loadCachedProduct later parses it without this sort.
                                ConfigFileUtils.writeConfig(context, data);
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    // Reached on success and after any exception, so the store is overwritten,
                    // possibly with null, and the flag is released.
                    notifyCallbacks(product);
                    loading = false;
                }
            }
        });
    }

    /**
     * 返回数据接口回调
     */
    private static void notifyCallbacks(Product product) {
        // The store is set before the post, so hasProduct and addCallback see the new value even
        // before the callbacks run.
        ProductStore.getInstance().setProduct(product);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (ProductCallback callback : callbacks) {
                    if (callback != null) {
                        callback.onProductLoaded(ProductStore.getInstance().getProduct());
                    }
                }
                callbacks.clear();
            }
        });
    }

    public static boolean hasProduct() {
        return ProductStore.getInstance().getProduct() != null;
    }

    public static void loadCachedProduct(Context context) {

        Product product = null;
        String data = ConfigFileUtils.readConfig(context);
        // A missing or empty cache does nothing, while a cache that fails to parse notifies with
        // null and clears the store.
        if (!TextUtils.isEmpty(data)) {

            try {
                Gson gson = new Gson();
                product = gson.fromJson(data, Product.class);
            } catch (JsonSyntaxException e) {
                ThrowableExtension.printStackTrace(e);
            }
            notifyCallbacks(product);
        }
    }

    /**
     * 外部添加回调
     */
    public static void addCallback(ProductCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback can't null");
        }
        // With a product already present, the callback runs at once on the caller's thread and is
        // not kept; otherwise it waits for the next delivery.
        if (ProductStore.getInstance().getProduct() != null) {
            callback.onProductLoaded(ProductStore.getInstance().getProduct());
        } else {
            callbacks.add(callback);
        }
    }

    public static void removeCallback(ProductCallback callback) {
        callbacks.remove(callback);
    }
}
