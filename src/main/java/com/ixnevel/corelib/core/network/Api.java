package com.ixnevel.corelib.core.network;

import com.galnerex.core.config.AppConfig;
import com.ixnevel.corelib.core.network.service.mockexam.MockExamService;
import com.ixnevel.corelib.core.network.service.task.TaskService;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit services of the app's server (AppConfig's server URL). Calls run on the thread that
 * subscribes (RxJava2CallAdapterFactory.create()); a String result is the raw body.
 */
public final class Api {

    private static Api sInstance;

    private final Retrofit mRetrofit;
    private final TaskService mTaskService;
    private final MockExamService mMockExamService;

    private Api() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.instance().getServerUrl())
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mTaskService = mRetrofit.create(TaskService.class);
        mMockExamService = mRetrofit.create(MockExamService.class);
    }

    public static synchronized Api instance() {
        if (sInstance == null) {
            sInstance = new Api();
        }
        return sInstance;
    }

    public TaskService getTaskService() {
        return mTaskService;
    }

    public MockExamService getMockExamService() {
        return mMockExamService;
    }

    /** A service of another module on the same server. */
    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }

    /**
     * Reads a String result as the plain body; other types go on to Gson.
     */
    private static final class StringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return type == String.class ? (Converter<ResponseBody, String>) ResponseBody::string : null;
        }
    }
}
