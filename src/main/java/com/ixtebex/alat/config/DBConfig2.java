/*
 * Holds a second set of server paths: a few are full addresses built on URL, while most are
 * relative paths with no host, so they become usable only after a caller joins them to a base such
 * as URL. Many end in an open parameter like qt_id= or account= for the caller to complete.
 */
package com.ixtebex.alat.config;

public class DBConfig2 {
    /**
     * URL ends with a slash, so the paths joined to it start without one, as in URL plus
     * app/apExpertAction!getAgroType.action.
     */
    public static final String URL="http://192.168.31.169:8080/agriculturehelper/";
    public static final String MANAGEMENT=URL+"attached/agroico/";
    /**
     * IMGURL holds the same text as URL but is a separate constant, so the two can be changed
     * independently.
     */
    public static final String IMGURL="http://192.168.31.169:8080/agriculturehelper/";

    public static final String GETMANAGEMENT = URL + "app/apExpertAction!getAgroType.action";
    public static final String GETTYPEZHUANJIAS = URL + "app/apExpertAction!getExpertList.action?";
    /**
     * From here the paths are relative and carry the app/ prefix; each ends with ?, an open
     * parameter, or a bare action name.
     */
    public static final String INITQUESTION = "app/APPreply!initQuestion.action?user_id=";
    public static final String ADDQUESTION = "app/APPreply!addQuestion.action?";
    public static final String GETQUESTIONS = "app/APPreply!getQuestionList.action";
    public static final String GETQUESTIONPAGE = "app/APPreply!getQuestionList.action?page_no=";
    public static final String SEARCHQUESTION = "app/apEncy!selectList.action?offset=";
    public static final String LEARN = "app/apStudy!selectList.action?offset=";
    public static final String SENDIMAGE = "app/APPuploadPic!uploadFileByWeb.action?";
    public static final String GETREPLY = "app/APPreply!getReplyList.action?qt_id=";
    public static final String ADDREPLY = "app/APPreply!addReply.action?qt_id=";
    public static final String CANCALQUESTION = "app/APPreply!deletQuestion.action?qt_id=";
    public static final String GETNEARBYSTATION = "app/stationAction!listStation.action?station_latitude=";
    public static final String GETSTATION = "app/stationAction!apply.action?station_account=";
    public static final String APPLYSTATION="app/stationAction!update.action?station_account=";
    public static final String ADDSTATIONIMG ="app/stationAction!uploadImg.action?station_account=";
    public static final String SEARCHDETIL = "apEncy!queryDetail.action?en_id=";

    /**
     * SERVER_URL and SERVER_ALL_URL are joined to URL here and leave out the app/ segment.
     */
    public static final String SERVER_URL = URL+"homeService!appAddHomeServiceReq.action";
    public static final String SERVER_ALL_URL = URL+"homeService!appListHomeServiceByUser.action?userid=";

    public static final String ZHUANJIA = "app/apExpertAction!apply.action?account=";
    public static final String ZHUANJISHENQING = "app/apExpertAction!edit.action?";
    /**
     * ZHUANJIALEIBIE is the relative form of the path that GETMANAGEMENT already joins to URL.
     */
    public static final String ZHUANJIALEIBIE = "app/apExpertAction!getAgroType.action";
    //学习详情
    public static final String LEARNDETAILS = URL + "study!selectOne.action?studyId=";
    /**
     * Like SERVER_URL, this joins URL without the app/ segment and ends with an open srcId= for
     * the caller's id.
     */
    public static final String LEARNPPTDETAILS = URL + "apStudy!showPptContent.action?srcId=";


}
