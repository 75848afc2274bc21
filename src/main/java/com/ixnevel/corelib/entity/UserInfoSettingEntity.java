/*
 * A plain data holder filled from the user-info JSON by field name; every field is public and
 * mutable, and all but isVip arrive as text, including the ids and the VIP end time.
 */
package com.ixnevel.corelib.entity;

/**
 * The user's info as the server sends it (user-info endpoint).
 */
public class UserInfoSettingEntity {
    /** 1 = VIP. */
    public int isVip;
    public String id;
    public String mobile;
    public String username;
    public String truename;
    public String sex;
    public String avatar;
    public String role;
    public String vipEndtime;
    public String studentId;
    public String studentState;
    public String schoolId;
    public String schoolName;
    public String classId;
    public String className;
    public String gradeId;
    public String gradeName;
    public String versionId;
    public String period;
    public String periodName;
}
