/*
 * Collects the server addresses the app calls, as public static string constants that callers join
 * with their own parameters. One set is built from IP: eight module bases, each extended with an
 * ac action number and a time query value. The other set is built from URL plus an action name,
 * and many of those end in an open parameter such as userName= or id= that the caller completes.
 * Avatar images use imgURL, which stands apart from both bases.
 */
package com.ixtebex.alat.config;

import java.util.Date;

/**
 * The class has only static members and no instance state. Every constant that calls new
 * Date().getTime() is not a compile-time constant, so its value is worked out once while the class
 * is initialized, not on each request; a process whose DBConfig loads at time t sends time=t on
 * every LOGIN call until the process restarts. Each constant makes its own Date call, so two
 * constants can carry values a few milliseconds apart.
 */
public class DBConfig {
	/**
	 * 20*1000 evaluates to 20000, which equals the 20 seconds in the comment when read as
	 * milliseconds.
	 */
	public static final int REFRESH_TIME=20*1000;//定位时间20秒
	//服务器的IP和端口的
	public static final String IP ="http://test.farmhub.example";
	/**
	 * Ends with a slash so a caller can append a bare file name; it is not derived from IP or URL,
	 * so changing either base leaves avatar addresses unchanged.
	 */
	public static final String imgURL = "http://203.0.113.10:80/images/avatar/";

	/**
	 * Ends with a slash because the shop constants append action names straight onto it, as in URL
	 * plus apAccount!login.action; removing it would join the last path segment to the action
	 * name. Constants ending in = or ? expect the caller to append a value or further pairs, and
	 * some differ only in a fixed query value, such as type=1 for GOODS_NEED against type=2 for
	 * GOODS_SUPPLY, or type=1, 2 and 3 for the three selectQueryOne detail addresses before
	 * queId=. LOGIN_CODE holds a plain key, not an address.
	 */
	public static final String URL = "http://www.farmhub.example/nong/app/";
	
	/**
	 * IP has no trailing slash, so each module path starts with one. Changing IP moves all eight
	 * bases and every ac constant built on them. BASEAPI takes ac values 1001 to 1008, from
	 * REGISTER through MAIL.
	 */
	public static final String BASEAPI = IP+"/app/basicapi";//基础模块
	/**
	 * USER takes ac values 8002 to 8022 in steps of one, from USER_DETAIL through READ_NEWS.
	 */
	public static final String USER = IP+"/app/userapi";//用户模块
	/**
	 * STATION takes ac values 3001 to 3009, then 3012 for APPLY_STATION_AGAIN and 3013 for
	 * PRODUCT_CLASS_LIST; the constants are not declared in ac order, since APPLY_STATION_AGAIN
	 * sits second.
	 */
	public static final String STATION = IP+"/app/stationapi";//服务站模块
	/**
	 * TAKEQUESTION takes ac values 4001 to 4011, from ASK through SERVER_SHANGMEN.
	 */
	public static final String TAKEQUESTION = IP+"/app/questionapi";//提问模块
	/**
	 * COMMUNITY takes ac values 2001 to 2004 for the hot-topic list, its detail, a reply and a new
	 * post.
	 */
	public static final String COMMUNITY = IP+"/app/communityapi";//社区模块
	/**
	 * SEARCH takes ac 7001 for SEARCH_FOR and 7002 for HOT_LIST.
	 */
	public static final String SEARCH = IP+"/app/searchapi";//搜索模块
	/**
	 * LEARN takes only ac 5001, used by LEARN_LISTS; the shop constant LEARN_LIST is a separate
	 * address built on URL.
	 */
	public static final String LEARN = IP+"/app/learnapi";//学习模块
	/**
	 * NEEDSUPPLY takes ac 6001 for the list and 6002 for the detail. Every ac constant has the
	 * form base?ac=N&time=T, so a caller adding its own parameters must join them with &, not with
	 * a second ?.
	 */
	public static final String NEEDSUPPLY = IP+"/app/needsupplyapi";//供求模块
	
	
	// 注册链接
	public static final String REGISTER =BASEAPI+"?ac=1001&time="+new Date().getTime();
	// 登陆
	public static final String LOGIN =BASEAPI+"?ac=1002&time="+new Date().getTime();
	// 获取验证码
	public static final String GET_V_CODE =BASEAPI+"?ac=1003&time="+new Date().getTime();
	// 修改密码
	public static final String UPDATE_PWD =BASEAPI+"?ac=1004&time="+new Date().getTime();
	// 获取App版本信息
	public static final String APP_VERSION =BASEAPI+"?ac=1005&time="+new Date().getTime();
	// 省市区拿地
	public static final String GET_PCA_CODE =BASEAPI+"?ac=1006&time="+new Date().getTime();
	// 获取轮播图广告
	public static final String ADVERT =BASEAPI+"?ac=1007&time="+new Date().getTime();
	// 获取邮箱类型
	public static final String MAIL =BASEAPI+"?ac=1008&time="+new Date().getTime();
	
	// 获取个人信息
	public static final String USER_DETAIL =USER+"?ac=8002&time="+new Date().getTime();
	// 修改用户头像
	public static final String UPDATE_USER_HEADER_PIC =USER+"?ac=8003&time="+new Date().getTime();
	// 更改用户资料
	public static final String UPDATE_USER_NFO =USER+"?ac=8004&time="+new Date().getTime();
	// 添加收货地址
	public static final String ADD_ORDER_ADDR =USER+"?ac=8005&time="+new Date().getTime();
	// 更改收货地址
	public static final String UPD_ORDER_ADDR =USER+"?ac=8006&time="+new Date().getTime();
	// 获取个人收货地址
	public static final String GET_ORDER_ADDR =USER+"?ac=8007&time="+new Date().getTime();
	// 删除收货地址
	public static final String DET_ORDER_ADDR =USER+"?ac=8008&time="+new Date().getTime();
	// 个人供求信息
	public static final String USER_NEEDANDSUPPLY =USER+"?ac=8009&time="+new Date().getTime();
	// 用户指定的专家未回复的问题列表
	public static final String ASK_TO_ME_QUESTIONS =USER+"?ac=8010&time="+new Date().getTime();
	// 获取个人问题列表
	public static final String MYQUESTIONS =USER+"?ac=8011&time="+new Date().getTime();
	// 获取用户回复消息列表
	public static final String I_REP_MYQUESTIONS =USER+"?ac=8012&time="+new Date().getTime();
	
	// 申请专家
	public static final String APP_EXPERT =USER+"?ac=8013&time="+new Date().getTime();
	// 用户发出的订单
	public static final String MY_ORDERS =USER+"?ac=8014&time="+new Date().getTime();
	// 订单详情
	public static final String ORDER_DETAIL =USER+"?ac=8015&time="+new Date().getTime();
	// 附件商铺列表
	public static final String SHANGMEN_LIST =USER+"?ac=8016&time="+new Date().getTime();
	// 个人帖子列表
	public static final String FORUN_LIST =USER+"?ac=8017&time="+new Date().getTime();
	// 接单
	public static final String TAKE_ORDER =USER+"?ac=8018&time="+new Date().getTime();
	// 发布供求
	public static final String POST_NEED_SUPPLY =USER+"?ac=8019&time="+new Date().getTime();
	// 取消订单
	public static final String CANCEL_ORDER =USER+"?ac=8020&time="+new Date().getTime();
	// 获取系统消息列表
	public static final String NEWS_LIST =USER+"?ac=8021&time="+new Date().getTime();
	// 阅读消息
	public static final String READ_NEWS =USER+"?ac=8022&time="+new Date().getTime();
	
	// 服务站申请接口
	public static final String APPLY_STATION = STATION+"?ac=3001&time="+new Date().getTime();
	// 重新申请
	public static final String APPLY_STATION_AGAIN = STATION+"?ac=3012&time="+new Date().getTime();
	// 服务站列表接口
	public static final String STATIONS = STATION+"?ac=3002&time="+new Date().getTime();
	// 上架商品
	public static final String UP_GOOD = STATION+"?ac=3003&time="+new Date().getTime();
	// 获取服务站个人信息
	public static final String GET_STATION_INFO = STATION+"?ac=3004&time="+new Date().getTime();
	// 获取其他人服务站信息
	public static final String GET_STATION_INFO_BYID = STATION+"?ac=3005&time="+new Date().getTime();
	// 修改商品信息
	public static final String UPDATE_GOOD = STATION+"?ac=3006&time="+new Date().getTime();
	// 删除商品
	public static final String DELETE_GOOD = STATION+"?ac=3007&time="+new Date().getTime();
	// 商品列表
	public static final String GOODS_LIST = STATION+"?ac=3008&time="+new Date().getTime();
	// 商品详情
	public static final String GOODS_DETAIL = STATION+"?ac=3009&time="+new Date().getTime();
	// 服务站商品分类接口
	public static final String PRODUCT_CLASS_LIST = STATION+"?ac=3013&time="+new Date().getTime();
	
	
	// 提交问题
	public static final String ASK = TAKEQUESTION+"?ac=4001&time="+new Date().getTime();
	// 问题列表
	public static final String QUESTION_LIST = TAKEQUESTION+"?ac=4002&time="+new Date().getTime();
	// 问题详情
	public static final String QUESTION_DETAIL = TAKEQUESTION+"?ac=4003&time="+new Date().getTime();
	// 追问
	public static final String ZHUIWEN = TAKEQUESTION+"?ac=4004&time="+new Date().getTime();
	// 评价
	public static final String EVALUATE = TAKEQUESTION+"?ac=4005&time="+new Date().getTime();
	// 专家回答问题
	public static final String ANSWER = TAKEQUESTION+"?ac=4006&time="+new Date().getTime();
	// 回复列表
	public static final String REP_LIST = TAKEQUESTION+"?ac=4007&time="+new Date().getTime();
	// 获取专家类型
	public static final String EXPERT_TYPE = TAKEQUESTION+"?ac=4008&time="+new Date().getTime();
	// 金牌专家
	public static final String GOLD_EXPERT = TAKEQUESTION+"?ac=4009&time="+new Date().getTime();
	// 专家详情列表
	public static final String EXPERTS_LIST = TAKEQUESTION+"?ac=4010&time="+new Date().getTime();
	// 服务商门
	public static final String SERVER_SHANGMEN = TAKEQUESTION+"?ac=4011&time="+new Date().getTime();
	
	
	// 学习列表
	public static final String LEARN_LISTS = LEARN+"?ac=5001&time="+new Date().getTime();
	
	
	// 获取热点列表
	public static final String HOTCON_LISTS = COMMUNITY+"?ac=2001&time="+new Date().getTime();
	// 热点详情
	public static final String HOTCON_DETAIL = COMMUNITY+"?ac=2002&time="+new Date().getTime();
	// 热点回复
	public static final String REP_CON = COMMUNITY+"?ac=2003&time="+new Date().getTime();
	// 发帖子
	public static final String DOPOST = COMMUNITY+"?ac=2004&time="+new Date().getTime();
	
	
	// 供求列表
	public static final String NEEDSUPPLY_LIST = NEEDSUPPLY+"?ac=6001&time="+new Date().getTime();
	// 供求详情
	public static final String NEEDSUPPLY_DETAIL = NEEDSUPPLY+"?ac=6002&time="+new Date().getTime();

	
	// 搜索接口
	public static final String SEARCH_FOR = SEARCH+"?ac=7001&time="+new Date().getTime();
	// 热门搜索列表接口
	public static final String HOT_LIST = SEARCH+"?ac=7002&time="+new Date().getTime();

	
	// 登录信息
	public static final String LOGIN_CODE = "loginname";
	
	// ###############电商商城
	public static final String REGIST_URL = URL+"apAccount!region.action";
	// 登录
	public static final String LOGIN_URL = URL+"apAccount!login.action";
	// 更改个人资料
	public static final String CHANGE_DATA_URL = URL+"apAccount!updateInfo.action?userName=";
	// 登陆成功后头部推荐专家
	public static final String EXPERT_REFERRER_URL = URL+"APPaccount!selectHotExp.action?";
	// 获取个人资料
	public static final String PERSONAL_DATA_URL = URL+"APPaccount!selectAcc.action?userName=";
	// 上传头像
	public static final String PERSONAL_ICON_URL = URL+"APPaccount!userHeadEdit.action?userName=";
	// 我的订单
	public static final String PERSONAL_ORDER_URL = URL+"APPaccount!orders.action?accountName=";
	// 个人需求
	public static final String PERSONAL_NEED_URL = URL+"APPsupply!selectSupplyByAcc.action?userName=";
	// 个人问答
	public static final String PERSONAL_QUESTION_URL = URL+"APPquestion!selectQuestionByAcc.action?type=";
	// 个人论坛帖
	public static final String PERSONAL_FORUM_URL = URL+"APPjforum!selectTopicByAcc.action?userName=";
	// 增加收货地址
	public static final String PERSONAL_ADD_ADDRESS = URL+"APPaccount!addAddress.action?userName=";
	// 修改收货地址
	public static final String PERSONAL_MODFI_ADDRESS = URL+"APPaccount!updateAddress.action?addressId=";
	// 删除收货地址
	public static final String PERSONAL_MODFI_DLETE = URL+"APPaccount!deleteAddress.action?addressId=";
	// 获取收货地址信息
	public static final String PERSONAL_DATA_ADDRESS = URL+"APPaccount!selectAddress.action?userName=";
	// 学习列表
	public static final String LEARN_LIST = URL+"APPstudy!selectByType.action?";
	// 专家信息详情
	public static final String EXPERT_DETAILS_URL = URL+"apExpertAction!getExpertInfo.action?acc_id=";
	// 专家预约服务
	public static final String EXPERT_VISIT_URL = URL+"APPaccount!visitingService.action?title=nongye";
	// 专家列表
	public static final String EXPERT_LIST_URL = URL+"APPaccount!selectExperts.action?sorId=";
	// 广告
	public static final String ADVERT_URL = URL+"APPindexImg!selectIndexImgs.action";
	// 提问
	public static final String EXPERT_ASK_URL = URL+"APPquestion!askTo.action?";
	// 服务站申请
	public static final String STATION_APPLY = URL+"APPserviceStation!stationApp.action?userName=";
	// 服务站信息列表
	public static final String STATION_LIST = URL+"APPserviceStation!selectStations.action?city=";
	// 服务站申请状态
	public static final String STATION_STATE = URL+"APPserviceStation!selectStation.action?userName=";
	// 删除服务站申请
	public static final String STATION_DELETE = URL+"APPserviceStation!delApp.action?userName=";
	// 需求列表
	public static final String GOODS_NEED = URL+"APPsupply!selectSupplys.action?type=1";
	// 供应列表
	public static final String GOODS_SUPPLY = URL+"APPsupply!selectSupplys.action?type=2";
	// 供求信息详情		
	public static final String GOODS_DETAILS = URL+"APPsupply!selectSupply.action?id=";
	// 获取新闻列表
	public static final String NEWS_URL = "";
	// 论坛分类列表
	public static final String FORUM_CLASS_URL = URL+"APPjforum!selectForums.action?cId=";
	// 论坛列表
	public static final String FORUM_LIST_URL = URL+"APPjforum!selectTopics.action?fId=";
	// 论坛帖子详情
	public static final String FORUM_DETAILS_URL = URL+"APPjforum!selectPostText.action?topicId=";
	// 发表帖子
	public static final String FORUM_POST_INVITATION = URL+"APPjforum!insertTopic.action?forumId=";
	// 回复
	public static final String FORUM_REPLY_URL = URL+"APPjforum!insertPost.action?forumId=";
	// 论坛帖子列表
	public static final String FORUM_HOT_LIST = URL+"APPjforum!selectHotTopic.action";
	// 购买成功
	public static final String BUY_SUCCESS = URL+"APPorder!paySucc.action";
	// 购买
	public static final String PRODUCT_BUY = URL+"APPorder!insertAndPay.action";
	// 农技产品搜索
	public static final String SEARCH_ALL = URL+"APPquery!queryType.action?type=";
	// 农药详情
	public static final String SEARCH_AGROTECHNY_DETAILS = URL+"APPproduct!selectProduct.action?id=";
	// 学習資料詳情
	public static final String SEARCH_LEARN_DETAILS = URL+"APPquery!selectQueryOne.action?type=2&queId=";
	// 問題解答詳情
	public static final String SEARCH_QUESTION_DETAILS = URL+"APPquery!selectQueryOne.action?type=1&queId=";
	// 求購詳情
	public static final String SEARCH_NEED_DETAILS = URL+"APPquery!selectQueryOne.action?type=3&queId=";
	// 首页产品分类列表列表
	public static final String PRODUCT_CLASS = URL+"APPproduct!selectCatalogs.action";
	// 商品列表
	public static final String PRODUCT_LIST = URL+"APPproduct!selectProducts.action?cId=";
	
}
