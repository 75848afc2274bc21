package com.galnerex.caidou.network;

import com.galnerex.core.config.AppConfig;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 用户信息接口.
 */
public class HomeApiService {
    private static HomeApiService instance;
    private final UserService service;

    interface UserService {
        @GET("user/info")
        Observable<BaseEntity<UserInfoSettingEntity>> getUserInfo(@QueryMap Map<String, String> params);
    }

    private HomeApiService() {
        service = new Retrofit.Builder()
                .baseUrl(AppConfig.getInstance().getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(UserService.class);
    }

    public static synchronized HomeApiService getInstance() {
        if (instance == null) {
            instance = new HomeApiService();
        }
        return instance;
    }

    /**
     * @param params "access-token"
     */
    public Observable<BaseEntity<UserInfoSettingEntity>> getUserInfo(Map<String, String> params) {
        return service.getUserInfo(params);
    }
}
