/*
 * Keeps one lazily created instance, which builds a Retrofit UserService through Api and exposes
 * its user-info GET as an RxJava Observable for the caller to subscribe to.
 */
package com.galnerex.caidou.network;

import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;

import java.util.Map;

import io.reactivex.Observable;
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
        service = Api.instance().create(UserService.class);
    }

    /**
     * synchronized, so two first calls from different threads cannot each create an instance.
     */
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
        // The map entries are sent as query parameters. The request does not run until the
        // returned Observable is subscribed to.
        return service.getUserInfo(params);
    }
}
