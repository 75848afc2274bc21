/*
 * Keeps the logged-in user's profile as string fields in the private "user_info" SharedPreferences
 * file, reached through one shared instance. Every getter and setter reopens that file through the
 * context held by AppConfig, so AppConfig must have its context before the first call. Unset
 * strings read back as "". Writes go through apply(), so later reads in the same process see them
 * at once while the disk write finishes in the background. isVip is stored as an int and
 * taskEnabled as a boolean that defaults to true.
 */
package com.galnerex.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnerex.core.config.AppConfig;

/**
 * 用户信息: the logged-in user's profile, kept in SharedPreferences.
 */
public class UserInfoStore {
    private static final UserInfoStore INSTANCE = new UserInfoStore();

    public static UserInfoStore getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is cached: each call fetches the preferences again from AppConfig's context, so the
     * store works even if that context is replaced.
     */
    private SharedPreferences prefs() {
        return AppConfig.getInstance().getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /**
     * Missing keys come back as "", so a caller cannot tell an unset field from one saved as
     * empty.
     */
    private String get(String key) {
        return prefs().getString(key, "");
    }

    private void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getUserId() {
        return get("userId");
    }

    public String getTrueName() {
        return get("trueName");
    }

    public String getVipEndTime() {
        return get("vipEndTime");
    }

    /** 作业 tab shows the task module */
    public boolean isTaskEnabled() {
        // With the key unset this returns true, and no setter in this class writes "taskEnabled",
        // so the task module shows unless something else stores false.
        return prefs().getBoolean("taskEnabled", true);
    }

    public void setUserId(String value) {
        put("userId", value);
    }

    public void setAccountId(String value) {
        put("accountId", value);
    }

    public void setMobile(String value) {
        put("mobile", value);
    }

    public void setUserName(String value) {
        put("userName", value);
    }

    public void setTrueName(String value) {
        put("trueName", value);
    }

    public void setSex(String value) {
        put("sex", value);
    }

    public void setAvatar(String value) {
        put("avatar", value);
    }

    public void setRole(String value) {
        put("role", value);
    }

    /**
     * Unlike the other fields, this one is written with putInt, so it must also be read back as an
     * int.
     */
    public void setIsVip(int value) {
        prefs().edit().putInt("isVip", value).apply();
    }

    public void setVipEndTime(String value) {
        put("vipEndTime", value);
    }

    public void setStudentId(String value) {
        put("studentId", value);
    }

    public void setStudentState(String value) {
        put("studentState", value);
    }

    public void setSchoolId(String value) {
        put("schoolId", value);
    }

    public void setSchoolName(String value) {
        put("schoolName", value);
    }

    public void setClassId(String value) {
        put("classId", value);
    }

    public void setClassName(String value) {
        put("className", value);
    }

    public void setGradeId(String value) {
        put("gradeId", value);
    }

    public void setGradeName(String value) {
        put("gradeName", value);
    }

    public void setVersionId(String value) {
        put("versionId", value);
    }

    public void setPeriod(String value) {
        put("period", value);
    }

    public void setPeriodName(String value) {
        put("periodName", value);
    }
}
