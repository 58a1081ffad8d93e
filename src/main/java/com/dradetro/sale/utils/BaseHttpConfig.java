/*
 * Central list of backend endpoint URLs, each made by appending an action name to the shared base
 * path, so changing SALE_BASE moves every endpoint at once. Because these are static final String
 * constant expressions, the compiler inlines them into the classes that use them, and those
 * classes must be recompiled for a new value to take effect.
 */
package com.dradetro.sale.utils;

/**
 * 分类名：所有的接口路径
 */

public class BaseHttpConfig {

    /**
     * The base ends with a slash, so each action name below is appended directly with no
     * separator.
     */
    public static final String SALE_BASE = "https://backend.example/admin/index.php/Salesmans/";
    //登陆接口
    public static final String LOGIN = SALE_BASE + "login";
    //获取分享列表
    public static final String CLIENTVISITLIST = SALE_BASE + "clientVisitList";
    //获取用户信息
    public static final String USERINFO = SALE_BASE + "userInfo";
    //上传头像
    public static final String UPPHOTO = SALE_BASE + "uploadUserPhoto";
    //客户类型占比
    public static final String CLIENTTYPERATIO = SALE_BASE + "clientTypeRatio";
    //我的分享统计
    public static final String CENSUS = SALE_BASE + "Census";
    //类别占比
    public static final String CATETYPERATION = SALE_BASE + "cateTypeRation";
    //我想传照片
    public static final String IWANTTOUPLOAD = SALE_BASE + "iWantToUpload";
    //户口多使
    public static final String HUKOUDUOSHI = SALE_BASE + "hukouduoshi";
    //区域筛选
    public static final String AREACODE = SALE_BASE + "areaCode";
    //我的客户
    public static final String MYCLIENT = SALE_BASE + "myClient";
    //我的团队
    public static final String MYTEAM = SALE_BASE + "myTeam";
    //精选客户
    public static final String SELECTIVECLIENT = SALE_BASE + "selectiveClient";
    //放弃客户
    public static final String ABANDON = SALE_BASE + "abandon";
    //客户分享
    public static final String CLIENTVISIT = SALE_BASE + "clientVisit";
    //认领
    public static final String CLAIM = SALE_BASE + "claim";
    //保存客户
    public static final String MYFAVORITE = SALE_BASE + "myFavorite";
    //客户详情
    public static final String CLIENTDETAIL = SALE_BASE + "clientDetail";
}
