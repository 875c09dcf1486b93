/*
 * Sends HTTP requests to a backend and turns the JSON replies into maps, lists and model objects.
 * Every endpoint address is built once from one host string, and parameters are either appended to
 * the address for GET (getURL, getJsonData) or sent as a UTF-8 form body for POST (PostJsonData).
 * Each parsing method follows the same steps: it sets the shared app.status to -1 and app.msg to
 * null, fetches the text, reads the "status" field, and on success builds its result; on a
 * rejected status it sets app.status to 0 and copies "msg". Some endpoints signal success with
 * status 1 and others with 200, so each method checks only its own code. Every call overwrites
 * app.status and app.msg, so a caller must read them right after the call it cares about.
 */
package com.belvovik.until;

import android.util.Log;

import com.belvovik.MyApplication;
import com.belvovik.model.Brand;
import com.belvovik.model.ClickablePic;
import com.belvovik.model.ErrorModel;
import com.belvovik.model.ListData;
import com.belvovik.model.Products;
import com.belvovik.model.Seriesdimens;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Communication {
	
	public static final int pagesize = 50;
	public static String LOCALHOST = "http://10.0.0.165:8080/app/";
	public static String SERVERTEST = "http://www.server.example:8080/app5/";
	public static String SERVERHOST = System.getProperty("belvovik.server", "https://www.server.example:8080/appformal/");
	/**
	 * HOST and HOST1 copy SERVERHOST, and every endpoint string below is joined when the class
	 * loads, so changing HOST later does not change any endpoint already built.
	 */
	public static String HOST1 = SERVERHOST;
	public static String HOST = SERVERHOST;
	/**
	 * getURL adds key=value pairs directly with no separator, so only addresses that end in "?"
	 * give a well-formed query string when a parameter map is passed.
	 */
	public static String CHECKMOBILE = HOST+"checkMobilePhone.sp?";
	public static String LOGIN = HOST+"loginUser.sp?";
	public static String REGISTER = HOST+"registerUser3.sp";
	public static String VERIFY_MOBILE = HOST+"phoneVerify.sp";
	public static String RESET_PASSWORD = HOST+"umodifypwd.sp";
	public static String BRANDS = HOST+"listBrands.sp";
	public static String SERIES = HOST+"seriesofkind.sp?";
	public static String SEARCH_SERIES = HOST+"searchSeries.sp";
	public static String TYPES = HOST+"getTyperList.sp?";
	public static String PRODUCTS = HOST+"productList.sp?";
	public static String SEARCH = HOST+"versionTwoSearchProductList.sp?";
	public static String DOCS = HOST+"listDocs.sp?";
	public static String INSTALLS = HOST+"installation.sp?";
	public static String LIST_COLLECTIONS = HOST+"usercollectionlist.sp?";
	public static String ADD_COLLECTIONS = HOST+"usercollection.sp?";
	public static String DEL_COLLECTIONS = HOST+"delusercollection.sp";
	public static String PRODUCT_DETAILS = HOST+"detailedProductsList.sp?";
	public static String PRODUCTPARAMS = HOST+"productpart3.sp?";
	public static String check = HOST+"usercorrection.sp";
	public static String ERRORES = HOST+"listErrors.sp?";
	public static String ERROR_DETAIL = HOST+"listFixDetails.sp?";
	public static String PRODUCT_VIEW = HOST+"productdimension.sp?";
	public static String INFOMATION_EDIT = HOST+"updateUserContent.sp?";
	public static String PIC_INFO = HOST+"productviewmarks.sp?";
	public static String IS_ERROR_OVER = HOST+"feedback.sp";
	public static String SEND_CODE = HOST+"forgetpassword.sp?";
	public static String SUB_NEW_PWD = HOST+"checkpasscode.sp";
	public static String GET_PWD_MOBILE = HOST+"uforgetpwd.sp";
	public static String SUBMIT_ERROR = HOST+"correctProblems.sp";
	public static String SER_INFO = HOST+"getSeriesShow.sp?";
	public static String GETMYCOUNT = HOST+"getmCount.sp?";
	public static String SUBMIT_ADVISE = HOST+"giveAdvises.sp";
	public static String BRANDANDAD = HOST+"mainpage.sp?";//首页品牌
	public static String ISSHOW = HOST+"seriespart3.sp?";//获取型号基本信息 
	public static String SERIESINSTALLS = HOST+"seriesinstallation.sp?";//安装指南
	public static String SERIESDEMINS = HOST+"seriesdimension.sp?";//查尺寸
	public static String SEARTCHGUIDE = HOST+"seriesProductList.sp?";//搜索指南
	public static String SEARTCHCONTENT = HOST+"searchproducts.sp?";//搜索产品目录
	public static String SERIESWAIGUAN = HOST+"seriesviewmarks.sp?";//查看型号外观
	public static String UPLOADHEAD = HOST+"uploadHeadPic.sp?";//用户头像上传
	public static String GETCODE = HOST+"generateNo.sp?";//发送验证码
	public static String addconmment = HOST+"addcomment.sp?";//评论
	public static String GetCOMMENTLIST = HOST+"orderByDatetime.sp?";//获得最新评论
	public static String GetHOTCOMMENTLIST = HOST+"orderByPrasieCount.sp?";//获得热点评论
	public static String GETQUESTIONLIST = HOST+"listQuestion.sp?";//获得常见问题
	public static String SEARCH_QUESTION= HOST+"searchQuestion.sp?";//搜索问题
	public static String addquestion= HOST+"addQuestion.sp?";//添加问题
	public static String addquestionimg= HOST+"uploadquestionImg.sp?";//上传问题图片
	public static String myquestion= HOST1+"myQuestionList.sp?";//我提问的
	public static String listfocus= HOST+"listFocus.sp?";//我的关注
	public static String listAnswer= HOST+"listAnswer.sp?";//答案列表
	public static String ISPRASIED= HOST+"isPrasied.sp?";//答案点赞
	public static String qIsPrasied= HOST+"qIsPrasied.sp?";//问题点赞
	public static String focusQuestion= HOST+"focusQuestion.sp?";//关注问题
	public static String addAnswer= HOST+"addAnswer.sp?";//回答问题
	public static String answerquestion= HOST+"uploadAnswerImg.sp?";//上传回答图片
	public static String adoptanswer= HOST+"adoptanswer.sp?";//采纳答案
	public static String modifySolveStatus= HOST+"modifySolveStatus.sp?";//标记为已解决
	public static String bindAlipayNo= HOST+"bindAlipayNo.sp?";//绑定支付宝
	public static String award= HOST+"Reward.sp?";//打赏
	public static String CHARGE= HOST+"addRecharge.sp?";//充值
	public static String DRAWCASH= HOST+"addWithdrawcash.sp?";//提现
	public static String amountDetail= HOST+"amountDetail.sp?";//账户明细
	public static String MAISUBALANCE= HOST+"getUserBalance.sp?";//获取账户余额
	public static String USERINCOME= HOST+"userIncome.sp?";//获取收入义务和盈利
	   
	public static String USERMODULELIST= HOST1+"moduleList.sp?";//用户体验家列表
	public static String SUBSCRIBELIST= HOST1+"subscribedModuleList.sp?";//订阅用户体验家列表
	public static String ADDMODULE= HOST1+"addModule.sp?";//订阅用户体验家
	public static String DELSUBSCRIBE= HOST1+"delSubscribe.sp?";//取消订阅用户体验家
	public static String GETSERIESLIST= HOST1+"getSeriesListById.sp?";//获取某用户体验家发布的帖子
	public static String BYKEYWORDS= HOST1+"getSeriesListByKeywords.sp?";//搜索用户体验家发布的帖子
	public static String SEARCHMODULELIST= HOST1+"searchModuleList.sp?";//搜索用户体验家
	public static String GETDISCOVERLIST= HOST1+"getDiscoverList.sp?";//获取发现页列表
	public static String SEARCHDISCOVERLIST= HOST1+"searchDiscoverList.sp?";//搜索发现页列表
	public static String MYFOCUSUSERLIST= HOST1+"myFocusUserList.sp?";//我的关注
	public static String MYCOLLECTPOST= HOST1+"myCollectPost.sp?";//我的关注帖子
	public static String MYQUESTIONLIST= HOST1+"myQuestionList.sp?";//我的提问
	public static String ASKMELIST= HOST1+"askMeList.sp?";//提问我的
	public static String POSTDETAIL= HOST1+"postDetail.sp?";//帖子详情
	public static String COMMENTPOSTLIST= HOST1+"commentPostList.sp?";//获取某帖子评论列表
	public static String POSTREWARD= HOST1+"postReward.sp?";//帖子打赏
	public static String POSTPRAISED= HOST1+"postPraised.sp?";//帖子点赞
	public static String DELPOSTPRAISED= HOST1+"delPostPraised.sp?";//帖子 取消点赞
	public static String COLLECTPOST= HOST1+"collectPost.sp?";//关注帖子
	public static String DELCOLLECTPOST= HOST1+"delCollectPost.sp?";//取消关注帖子
	public static String COMMENTPOST= HOST1+"commentPost.sp?";//帖子评论
	public static String USERCENTER= HOST+"userCenter.sp?";//用户个人信息
	public static String SERACHDISCOVERLISTBYID= HOST+"searchDiscoverListbyId.sp?";//获取单个发现页
	public static String GETSEARCHLISTBYKEYWORDS= HOST+"getSeriesListByKeywords.sp?";
	
	public static String FOCUSUSER= HOST+"focusUser.sp?";
	public static String DELFOCUSUSER= HOST+"delFocusUser.sp?";
	public static String SGAIXUAN= HOST+"filterProduct.sp?";
	public static String XIUGAISHUNXU= HOST+"updateOrderNum.sp?";//修改文档顺序
	/**
	 * Returns true only when the reply's status is 1. If there is no reply, the JSON cannot be
	 * parsed, or "status" is not an int, the exception is swallowed, false is returned and
	 * app.status stays -1. A reply of {"status":0,"msg":"x"} gives false with app.status 0 and
	 * app.msg "x".
	 */
	public boolean getResult(MyApplication app, String url, Map map) {
		// Reset before the request so a caller never sees the outcome of an earlier call if this
		// one fails before reaching the status check.
		app.status = -1;
		app.msg = null;
		boolean flag = false;
		String reuslt = getJsonData(url, map);
		try {
			if (reuslt != null) {
				JSONObject object = new JSONObject(
						reuslt);
				int IsOK = object.getInt("status");
				if (IsOK == 1) {
					app.status = 1;
					flag = true;
				} else {
					app.status = 0;
					// If a rejected reply has no "msg", getString throws and is caught, which
					// leaves app.status 0 and app.msg null.
					app.msg = object.getString("msg");
				}
			}
		} catch (Exception e) {
		}
		return flag;
	}
	/**
	 * Decides which field to extract by comparing url to the endpoint constants with equals. The
	 * caller must therefore pass the constant unchanged and put all parameters in map. Any failure
	 * returns null.
	 */
	public List<Map<String, Object>> getListData(MyApplication app, String url,
			Map map) {
		app.status = -1;
		app.msg = null;
		List<Map<String, Object>>  listData = null;
		String reuslt = getJsonData(url, map);
		// String.valueOf turns a null reply into the text "null" so the log call always gets a
		// string.
		Log.e("安装", String.valueOf(reuslt));
		try {
			if (reuslt != null) {
					JSONObject object = new JSONObject(reuslt);
					int IsOK = object.getInt("status");
					if (IsOK == 1) {
						app.status = 1;
						
					// For the installation endpoint "data" is an object, so it takes the else
					// branch. Every other endpoint expects "data" to be an array.
					if(!url.equals(INSTALLS)){
							 // "data" is read as a string and parsed again as an array. If the
							 // array is empty, the method returns null even though app.status is
							 // already 1.
							 String stores = object.getString("data").toString();
							 JSONArray array = new JSONArray(stores);
						 	if (array.length()>0) {
						 		JSONObject child;
						 		if(url.equals(INSTALLS)){
						 			child = object.getJSONObject("data");
						 		}else{
						 			child = (JSONObject)array.get(0);
						 		}
						 		// For these endpoints the list sits inside the first array
						 		// element. For example, DOCS with data [{"docs":[{...},{...}]}]
						 		// yields the two doc maps. Any other url returns the whole data
						 		// array as maps.
						 		if(url.equals(SERIES)){
						 			listData = MyUtil.returnJsonList(child.getJSONArray("seriesList"));
						 		}else if (url.equals(DOCS)) {
						 			listData = MyUtil.returnJsonList(child.getJSONArray("docs"));
						 		}else if(url.equals(PRODUCT_DETAILS)){
						 			listData = MyUtil.returnJsonList(child.getJSONArray("paramvalue"));
						 		}else if(url.equals(ERROR_DETAIL)){
						 			listData = MyUtil.returnJsonList(child.getJSONArray("fixDetails"));
						 		}else if(url.equals(INSTALLS)){
						 			listData = MyUtil.returnJsonList(child.getJSONArray("installation"));
						 		}else {
						 			listData = MyUtil.returnJsonList(array);
						 		}
							}
					}else{
						 // 安装接口的 data 是对象而不是数组
						 listData = MyUtil.returnJsonList(object.getJSONObject("data").getJSONArray("installation"));
					}
					} else {
						app.status = 0;
						app.msg = object.getString("msg");
					}
				
			}
		} catch (Exception e) {
		}
		return listData;
	}
	
	/**
	 * Treats only status 200 as success, parsing "status" as a string so that both 200 and "200"
	 * are accepted. It never sets app.status after the reset, so it stays -1 and only the returned
	 * list shows the outcome.
	 */
	public List<Map<String, Object>> getListData1(MyApplication app, String url,
			Map map) {
		app.status = -1;
		app.msg = null;
		List<Map<String, Object>>  listData = null;
		String reuslt = getJsonData(url, map);
		Log.e("安装", String.valueOf(reuslt));
		try {
			if (reuslt != null) {
					JSONObject object = new JSONObject(reuslt);
					int IsOK =Integer.parseInt(object.getString("status"));
					JSONArray array=null;
					if (IsOK == 200) {
					 array = object.getJSONArray("data");
					}
					// On a non-200 status, array is still null when it is handed to
					// returnJsonList.
					listData = MyUtil.returnJsonList(array);
			}
		} catch (Exception e) {
			
		}
		
		return listData;
	}
	
	
	/**
	 * Builds one ErrorModel from the first element of the "data" array. For ERRORES it fills the
	 * list plus the total and currentPage from "information". For PRODUCT_VIEW it puts "dimension"
	 * into data and "param" into solution. Any other url gets an empty ErrorModel. An empty array
	 * returns null.
	 */
	public ErrorModel getError(MyApplication app, String url, Map map) {
		app.status = -1;
		app.msg = null;
		ErrorModel listData = null;
		String reuslt = getJsonData(url, map);
		Log.e("故障", String.valueOf(reuslt));
		try {
			if (reuslt != null) {
					JSONObject object = new JSONObject(reuslt);
					int IsOK = object.getInt("status");
					if (IsOK == 1) {
						app.status = 1;
						String stores = object.getString("data").toString();
						JSONArray array = new JSONArray(stores);
						if (array.length()>0) {
							listData = new ErrorModel();
							JSONObject child = (JSONObject)array.get(0);
							if(url.equals(ERRORES)){
								listData.setData(MyUtil.returnJsonList(child.getJSONArray("errorsAndFixList")));
								JSONObject info = child.getJSONObject("information");
								listData.setNums(info.getInt("total"));
								listData.setCurrentPage(info.getInt("currentPage"));
							}else if(url.equals(PRODUCT_VIEW)){
								listData.setData(MyUtil.returnJsonList(child.getJSONArray("dimension")));
								listData.setSolution(MyUtil.returnJsonList(child.getJSONArray("param")));
							}
						}
					} else {
						app.status = 0;
						app.msg = object.getString("msg");
					}
			}
		} catch (Exception e) {
		}
		return listData;
	}
	
	/**
	 * Unlike the other readers, this one always returns a list and never null: it is empty on
	 * network or parse failure. Success here is status 200, yet app.status is set to 1 to match
	 * the other methods.
	 */
	public List<ErrorModel> getError1(MyApplication app, 
			String url,
			Map  map) {
		app.status = -1;
		app.msg = null;
		List<ErrorModel> listData = new ArrayList<ErrorModel>();
		
		
		String reuslt = getJsonData(url, map);
		Log.e("产品尺寸", String.valueOf(reuslt));

		try {
			if (reuslt != null) {
				
				JSONObject object = new JSONObject(reuslt);
				if (object.getInt("status") == 200) {
					app.status = 1;
					String stores = object.getString("data").toString();
					JSONArray array = new JSONArray(stores);
					if (array.length() > 0) {
						
						// Each element of "data" becomes one ErrorModel. If an element lacks
						// "dimension" or "moduleName", the exception ends the loop, and the models
						// added before it are still returned.
						for (int i = 0; i < array.length(); i++) {
							ErrorModel listData1 = new ErrorModel();
							JSONObject child = (JSONObject) array.get(i);
							JSONArray jadimens = child.getJSONArray("dimension");
							listData1.setData(MyUtil
									.returnJsonList(jadimens));
							listData1.setModuleName(child
									.getString("moduleName"));
							// optJSONArray gives null when "dimensionParam" is missing or is not
							// an array, so solution is set to null explicitly rather than left at
							// its previous value.
							if (child
									.optJSONArray("dimensionParam") != null) {
								JSONArray japarams = child
										.getJSONArray("dimensionParam");
								listData1.setSolution(MyUtil
										.returnJsonList(japarams));
							} else {
								listData1.setSolution(null);
							}
							listData.add(listData1);

						}
					}
				} else {
					app.status = 0;
					app.msg = object.getString("msg");
				}
			}
			
		} catch (Exception e) {
		}
		return listData;
	}
	
	/**
	 * Success is status 200 parsed from a string. On success app.status is not changed from -1;
	 * only a rejection sets it to 0. It returns null when "data" is empty or the request fails. If
	 * an element fails to parse, li keeps the entries built before it.
	 */
	public List<Seriesdimens> getDimens(MyApplication app, String url,Map map) {
		app.status = -1;
		app.msg = null;
		List<Seriesdimens> li = null;
		String reuslt = getJsonData(url, map);
		Log.e("尺寸",String.valueOf(reuslt));
		if (reuslt != null) {
			try {
				JSONObject object = new JSONObject(
						reuslt);
				int IsOK = Integer.parseInt(object.getString("status"));
				if (IsOK == 200) {
					String stores = object.getString("data").toString();
					JSONArray array = new JSONArray(stores);
						if (array.length()>0) {
							li = new ArrayList<Seriesdimens>();
							for (int i = 0; i < array.length(); i++) {
								Seriesdimens sd = new Seriesdimens();
								JSONObject child = (JSONObject)array.get(i);
								
								// The opt getters make these fields optional: a missing
								// dimensionUrl becomes "" and a missing moduleId becomes 0.
								// "productName" is read with getJSONArray and is required.
								sd.setImageUrl(child.optString("dimensionUrl"));
								JSONArray ja = child.optJSONArray("dimension");
								sd.setData(ja==null?null:MyUtil
							 			.returnJsonList(ja));
								JSONArray japro = child.getJSONArray("productName");
								List<Map<String, Object>> li1 = new ArrayList<Map<String,Object>>();
								if(japro!=null && japro.length()>0){
									// Each plain string in productName is wrapped in its own map.
									// For example, ["A","B"] becomes
									// [{productName:A},{productName:B}], which suits adapters that
									// read maps by key.
									for (int j = 0; j < japro.length(); j++) {
										Map<String, Object> m = new HashMap<String, Object>();
										String js = japro.getString(j);
										m.put("productName", js);
										li1.add(m);
									}
								}
								// An empty product list is stored as null rather than as an empty
								// list.
								if(li1.size()<=0)li1 = null;
								sd.setProData(li1);
								sd.setId(child.optInt("moduleId"));
								sd.setName(child.optString("moduleName"));
								JSONArray pa = child.optJSONArray("dimensionParam");
								sd.setSolution(pa==null?null:MyUtil
						 			 .returnJsonList(pa));
								li.add(sd);
							}
						}
				} else {
					app.status = 0;
					app.msg = object.getString("msg");
				}
			} catch (Exception e) {
			e.printStackTrace();
		System.out.println("2222222222222222222222");
		}

	}
	return li;
}
	
	//获取圈图信息
	public List<ClickablePic> getPics(MyApplication app, String url, Map map) {
		app.status = -1;
		app.msg = null;
		List<ClickablePic> listData = null;
		String reuslt = getJsonData(url, map);
		Log.e("圈图", String.valueOf(reuslt));
		if (reuslt != null) {
			try {
				JSONObject object = new JSONObject(reuslt);
				int IsOK = object.getInt("status");
				if (IsOK == 200) {
					app.status = 1;
					JSONObject child =object.getJSONObject("data");
					JSONArray pros = child.getJSONArray("productList");
					if (pros.length()>0) {
						JSONObject pro = (JSONObject)pros.get(0);
						listData = new ArrayList<ClickablePic>();
						JSONArray pics = pro.getJSONArray("picList");
						// Any pic missing one of these keys throws. The exception is caught, so
						// the list returned holds only the pics built before the failure.
						for(int i=0;i<pics.length();i++){
							JSONObject pic = (JSONObject) pics.get(i);
							ClickablePic cp = new ClickablePic();
							cp.setSideSize(pic.getDouble("pictureWidth"));
							cp.setName(pic.getString("viewName"));
							cp.setUrl(pic.getString("picture"));
							JSONArray array = pic.getJSONArray("point");
							cp.setPoints(MyUtil.returnJsonList(array));
							cp.setId(pic.getString("id"));
							listData.add(cp);
						}
					}
				} else {
					app.status = 0;
					app.msg = object.getString("msg");
				}
			} catch (Exception e) {
			}
		}
		return listData;
	}
	
	/**
	 * Same idea as getPics, but "data" is an array and only its first element is used, so the list
	 * holds at most one ClickablePic. The field names here are view, imgUrl and mark.
	 */
	public List<ClickablePic> getPics1(MyApplication app, String url, Map map) {
		app.status = -1;
		app.msg = null;
		List<ClickablePic> listData = null;
		String reuslt = getJsonData(url, map);
		Log.e("圈图", String.valueOf(reuslt));
		if (reuslt != null) {
			try {
				JSONObject object = new JSONObject(reuslt);
				String IsOK =object.getString("status");
				if (Integer.parseInt(IsOK)== 200) {
					app.status = 1;
					JSONArray pros = object.getJSONArray("data");
					if (pros.length()>0) {
						JSONObject pro = pros.getJSONObject(0);
						listData = new ArrayList<ClickablePic>();
						ClickablePic cp = new ClickablePic();
							cp.setSideSize(pro.getDouble("pictureWidth"));
							Log.e("width",""+pro.getDouble("pictureWidth"));
							cp.setName(pro.getString("view"));
							cp.setUrl(pro.getString("imgUrl"));
							JSONArray array = pro.getJSONArray("mark");
							cp.setPoints(MyUtil.returnJsonList(array));
							listData.add(cp);
						
					}
				} else {
					app.status = 0;
					app.msg = object.getString("msg");
				}
			} catch (Exception e) {
			}
		}
		return listData;
	}
	
	
	/**
	 * Success is status 1 and it reads the first element of the "data" array. DOCS gives "docs"
	 * with total. LIST_COLLECTIONS gives "collections" with countCollections. PRODUCTS gives a
	 * flattened product list with countedProductNum. Any other url gets the raw array. The
	 * ListData is created before the fields are read, so a missing key returns an object without
	 * data instead of null.
	 */
	public ListData getDataSet(MyApplication app, String url, Map map) {
		app.status = -1;
		app.msg = null;
		ListData listData = null;
		String reuslt = getJsonData(url, map);
		Log.e("刷新数据", String.valueOf(reuslt));
		if (reuslt != null) {
			try {
				JSONObject object = new JSONObject(reuslt);
				int IsOK = object.getInt("status");
				if (IsOK == 1) {
					app.status = 1;
					String stores = object.getString("data").toString();
					JSONArray array = new JSONArray(stores);
					if (array.length()>0) {
						listData = new ListData();
						JSONObject child = (JSONObject)array.get(0);
						if(url.equals(DOCS)){
							listData.setData(MyUtil.returnJsonList(child.getJSONArray("docs")));
							listData.setNums(child
									.getInt("total"));
						}else if (url.equals(LIST_COLLECTIONS)) {
							listData.setData(MyUtil.returnJsonList(child.getJSONArray("collections")));
							listData.setNums(child
									.getInt("countCollections"));
						}else{
							if(url.equals(PRODUCTS)){
								// array is reassigned to the product array here, and the early
								// return below keeps the fallback setData call from replacing the
								// flattened list with the raw product maps.
								array = child.getJSONArray("product");
								List<Map<String, Object>> listpro = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jp = (JSONObject)array.get(i);
									Map<String, Object> m = new HashMap<String, Object>();
									m.put("id", jp.getString("id"));
									m.put("productName",jp.getString("productName"));
									String param = "";
									JSONArray array1 = jp.getJSONArray("param");
									for(int j=0;j<array1.length();j++){
										JSONObject jpp = (JSONObject) array1.get(j);
										// Each product's params are joined into one text. For
										// example, [{paramName:"Width",valuee:"60",unitt:"cm"}]
										// gives "Width: 60cm; ". Every param needs all three keys,
										// otherwise getString throws and the whole parse stops.
										param =param+jpp.getString("paramName")+": "+jpp.getString("valuee")+jpp.getString("unitt")+"; ";
									}
									m.put("param",param);
									listpro.add(m);
								}
								listData.setData(listpro);
								listData.setNums(child
										.getInt("countedProductNum"));
								return listData;
							}
							listData.setData(MyUtil.returnJsonList(array));
						}
					}
				} else {
					app.status = 0;
					app.msg = object.getString("msg");
				}
			} catch (Exception e) {
			}
		}
		return listData;
	}
	
	/**
	 * Success is status 200, and here "data" is a single object. The ListData is created for every
	 * successful reply, but only PRODUCTS fills it, so any other url returns an empty ListData.
	 */
	public ListData getDataSet1(MyApplication app, String url, Map map) {
		app.status = -1;
		app.msg = null;
		ListData listData = null;
		String reuslt = getJsonData(url, map);
		Log.e("刷新数据", String.valueOf(reuslt));
		if (reuslt != null) {
			try {
				JSONObject object = new JSONObject(reuslt);
				int IsOK = object.getInt("status");
				if (IsOK == 200) {
					app.status = 1;
					String stores = object.getString("data").toString();
					JSONObject json= new JSONObject(stores);
					
						listData = new ListData();
						
							if(url.equals(PRODUCTS)){
								JSONArray array = json.getJSONArray("product");
								List<Map<String, Object>> listpro = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jp = (JSONObject)array.get(i);
									Map<String, Object> m = new HashMap<String, Object>();
									m.put("id", jp.getString("id"));
									m.put("productName",jp.getString("productName"));
									String param = "";
									JSONArray array1 = jp.getJSONArray("param");
									for(int j=0;j<array1.length();j++){
										JSONObject jpp = (JSONObject) array1.get(j);
										param =param+jpp.getString("paramName")+": "+jpp.getString("valuee")+jpp.getString("unitt")+"; ";
									}
									m.put("param",param);
									listpro.add(m);
								}
								listData.setData(listpro);
								listData.setNums(json.getInt("countedProductNum"));
							}
						}
				 else {
					app.status = 0;
					app.msg = object.getString("msg");
				}
			} catch (Exception e) {
			}
		}
		return listData;
	}
	
	/**
	 * Reads the first element of the "data" array under success status 1 and flattens its
	 * "product" list the same way getDataSet does. nums always comes from "total". pages comes
	 * from "total" for TYPES, which also fills types from typerList, and from countedProductNum
	 * for every other url.
	 */
	public Products getListPro(MyApplication app, String url, Map map) {
		app.status = -1;
		app.msg = null;
		Products pro = null;
		String reuslt = getJsonData(url, map);
		if (reuslt != null) {
			try {
				JSONObject object = new JSONObject(reuslt);
				Log.e("123", reuslt);
				int IsOK = object.getInt("status");
				if (IsOK == 1) {
					app.status = 1;
					String stores = object.getString("data").toString();
					JSONArray array = new JSONArray(stores);
					if (array.length()>0) {
						pro = new Products();
						JSONObject child = (JSONObject)array.get(0);
						array = child.getJSONArray("product");
						List<Map<String, Object>> listpro = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jp = (JSONObject)array.get(i);
							Map<String, Object> m = new HashMap<String, Object>();
							m.put("id", jp.getString("id"));
							m.put("productName",jp.getString("productName"));
							String param = "";
							JSONArray array1 = jp.getJSONArray("param");
							for(int j=0;j<array1.length();j++){
								JSONObject jpp = (JSONObject) array1.get(j);
								param =param+jpp.getString("paramName")+": "+jpp.getString("valuee")+jpp.getString("unitt")+"; ";
							}
							m.put("param",param);
							listpro.add(m);
						}
						pro.setNums(child
								.getInt("total"));
						pro.setProducts(listpro);
						if(url.equals(TYPES)){
							pro.setPages(child.getInt("total"));
							pro.setTypes(MyUtil.returnJsonList(child.getJSONArray("typerList")));
						}else {
							pro.setPages(child.getInt("countedProductNum"));
						}
					}
				} else {
					app.status = 0;
					app.msg = object.getString("msg");
				}
			} catch (Exception e) {
			}
		}
		return pro;
	}
	/**
	 * Success is status 200 from a string field, and "data" is the product array itself. An empty
	 * array gives an empty list, while failure gives null. app.status is not set to 1 on success.
	 */
	public 	List<Map<String, Object>> getSeartchList(MyApplication app, String url, Map map) {
		app.status = -1;
		app.msg = null;
		List<Map<String, Object>> listpro=null;
		String reuslt = getJsonData(url, map);
		if (reuslt != null) {
			try {
				JSONObject object = new JSONObject(reuslt);
				Log.e("123", reuslt);
				int IsOK =Integer.parseInt(object.getString("status"));
				if (IsOK == 200) {
					String stores = object.getString("data").toString();
					JSONArray array = new JSONArray(stores);
					listpro=new ArrayList<Map<String, Object>>();
                   for (int i= 0; i<array.length() ;i++) {
                	   JSONObject jp = (JSONObject)array.get(i);
						Map<String, Object> m = new HashMap<String, Object>();
						m.put("id", jp.getString("id"));
						m.put("productName",jp.getString("productName"));
						String param = "";
						JSONArray array1 = jp.getJSONArray("param");
						for(int j=0;j<array1.length();j++){
							JSONObject jpp = (JSONObject) array1.get(j);
							param =param+jpp.getString("paramName")+": "+jpp.getString("valuee")+jpp.getString("unitt")+"; ";
						}
						m.put("param",param);
						listpro.add(m);
					}
				} else {
					app.status = 0;
					app.msg = object.getString("msg");
				}
			} catch (Exception e) {
			}
		}
		return listpro;
	}
	
	/**
	 * Success is status 1. From the first data element it takes the raw "product" and "series"
	 * arrays as map lists. An empty data array returns null.
	 */
	public Products getSearchResult(MyApplication app, String url, Map map) {
		app.status = -1;
		app.msg = null;
		Products pro = null;
		String reuslt = getJsonData(url, map);
		if (reuslt != null) {
			try {
				JSONObject object = new JSONObject(reuslt);
				int IsOK = object.getInt("status");
				if (IsOK == 1) {
					app.status = 1;
					String stores = object.getString("data").toString();
					JSONArray array = new JSONArray(stores);
					if (array.length()>0) {
						pro = new Products();
						JSONObject child = (JSONObject)array.get(0);
						pro.setProducts(MyUtil.returnJsonList(child.getJSONArray("product")));
						pro.setTypes(MyUtil.returnJsonList(child.getJSONArray("series")));
					}
				} else {
					app.status = 0;
					app.msg = object.getString("msg");
				}
			} catch (Exception e) {
			}
		}
		return pro;
	}
	
	
	/**
	 * The Products is created before the request, so this never returns null. Empty "product" or
	 * "series" arrays leave the matching field unset, and failures return the object as it stood
	 * at that point.
	 */
	public Products getSearchResult1(MyApplication app, String url, Map map) {
		app.status = -1;
		app.msg = null;
		Products pro = new Products();
		String reuslt = getJsonData(url, map);
		try {
			if (reuslt != null) {
				JSONObject object = new JSONObject(reuslt);
				Log.e("搜索结果",reuslt);
				String IsOK =object.getString("status");
				if (Integer.parseInt(IsOK)== 200) {
					app.status = 1;
					JSONObject json = object.getJSONObject("data");
					JSONArray proarray = json.getJSONArray("product");
					if (proarray.length()>0) {
						
						pro.setProducts(MyUtil.returnJsonList(proarray));
					}
					JSONArray serarray = json.getJSONArray("series");
					if(serarray.length()>0){
					pro.setTypes(MyUtil.returnJsonList(serarray));}
				} else {
					app.status = 0;
					app.msg = object.getString("msg");
				}
			}
		} catch (Exception e) {
		}
		return pro;
	}
	
	
	
	/**
	 * Success is status 1. Each element of "data" wraps its fields in a "brand" object, and each
	 * kindInfo entry becomes a map of kindId and kindName. kindId goes through toString, so a
	 * numeric id of 3 is stored as the string "3".
	 */
	public List<Brand> getBrands(MyApplication app, String url, Map map) {
		app.status = -1;
		app.msg = null;
		List<Brand> listData = null ;
		String reuslt = getJsonData(url, map);
		if (reuslt != null) {
			try {
				JSONObject object = new JSONObject(reuslt);
				Log.e("所有品牌", reuslt);
				int IsOK = object.getInt("status");
				
				if (IsOK == 1) {
					app.status = 1;
					
					JSONArray array = object.getJSONArray("data");
					// The list is created before the loop, so a brand that fails to parse ends the
					// loop, and the brands read before it are still returned.
					listData = new ArrayList<Brand>();

					for (int i = 0; i < array.length(); i++) {
						JSONObject bd = (JSONObject) array.get(i);
						bd = bd.getJSONObject("brand");
						Brand bi = new Brand();
						bi.setId(bd.getString("brandId"));
						bi.setName(bd.getString("brandName"));
						bi.setImgurl(bd.getString("imgUrl"));
						List<Map<String, Object>> child = new ArrayList<Map<String, Object>>();
						JSONArray ks = bd.getJSONArray("kindInfo");
						for (int j = 0; j < ks.length(); j++) {
							JSONObject kd = (JSONObject) ks.get(j);
							Map<String, Object> ki = new HashMap<String, Object>();
							ki.put("kindId", kd.get("kindId").toString());
							ki.put("kindName", kd.getString("kindName"));
							child.add(ki);
						}
						bi.setChild(child);
						listData.add(bi);
					}
				} else {
					app.status = 0;
					app.msg = object.getString("msg");
				}
			} catch (Exception e) {
			}
		}
		return listData;
	}
	
	/**
	 * POST version of getListData: the parameters go in the form body, success is status 1, and
	 * the whole "data" array is returned as maps with no per-endpoint selection.
	 */
	public List<Map<String, Object>> postListData(MyApplication app, String url,
			List<NameValuePair> params) {
		app.status = -1;
		app.msg = null;
		List<Map<String, Object>>  listData = null;
		String reuslt = PostJsonData(url, params);
		try {
			if (reuslt != null) {
					JSONObject object = new JSONObject(reuslt);
					int IsOK = object.getInt("status");
					if(IsOK==1) {
						app.status = 1;
						String stores = object.getString("data").toString();
						JSONArray array = new JSONArray(stores);
						listData=MyUtil.returnJsonList(array);
					}else {
						app.status=0;
						app.msg=object.getString("msg");
					}
					
			}
		} catch (Exception e) {
		}
		return listData;
	}
	
	/**
	 * Returns the body only for HTTP 200. Any other code, or any exception while encoding or
	 * sending, gives null. A new client is made on every call and no timeouts are set here, unlike
	 * getJsonData.
	 */
	public String PostJsonData(String url, List<NameValuePair> params) {
		HttpPost httpRequest = new HttpPost(
				url);
		String result = null;
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			/* 判断是否响应成功(200) */
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				/* 取得返回的信息 */
				result = EntityUtils.toString(httpResponse.getEntity());
			}else{
				result=null;
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * GET request to the address built by getURL, with 5-second connect and read timeouts. The
	 * HTTP status code is not checked, so any body the server sends, including an error page, is
	 * returned and then fails JSON parsing in the caller. A null entity or any exception gives
	 * null.
	 */
	public String getJsonData(String url, Map param) {
		String url1 = getURL(url, param);
		InputStream instream = null;
		String result = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpGet getMethod = new HttpGet(url1);
		try {
			// 设置连接超时时间 5秒
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
			// 设置等待数据超时时间 5秒
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(params, timeoutSocket);
			HttpResponse httpResponse = httpClient.execute(getMethod);// 执行GET方法

			HttpEntity entity = httpResponse.getEntity();
			if (entity == null)
				return null;
			instream = entity.getContent();// 获得相关网络的相关数据的InputStream对象
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(instream,Charset.forName("UTF-8"))  , 8192);
			StringBuilder sb = new StringBuilder();
			String line = null;

			try {
				// Reading line by line and adding "\n" turns every line ending into "\n" and
				// leaves a trailing newline. That does not affect the JSON parsing done by the
				// callers.
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				result = sb.toString();
			} catch (Exception te) {
				result = null;
			} finally {
				try {
					instream.close();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		} finally {
			try {
				// The outer finally also runs when the request fails before the stream exists.
				// Closing a null or already closed stream throws here and is swallowed.
				instream.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	// 把参数以 key=value 形式用 & 连接到地址后面
	private String getURL(String url, Map param) {
		// Values are passed through String.valueOf and then URL-encoded as UTF-8, so a null value
		// becomes "null". Keys are not encoded, and the pair order follows the map's iteration
		// order. For example, "x.sp?" with {id:5} becomes "x.sp?id=5&", and the trailing "&" is
		// then removed. A null map returns url unchanged.
		if (param != null) {
			Iterator i = param.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry e = (Map.Entry) i.next();
				try {
					url += e.getKey() + "=" + URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8") + "&";
				} catch (UnsupportedEncodingException ex) {
					// UTF-8 is a charset every Java platform must support, so this only turns the
					// checked exception into an unchecked one.
					throw new IllegalStateException(ex);
				}
			}
			// Only a single trailing "&" added by the loop is removed. With an empty map nothing
			// is appended, and a base address ending in "?" is kept as it is.
			String lastchar = url.substring(url.length() - 1, url.length());
			if ("&".equals(lastchar)) {
				url = url.substring(0, url.length() - 1);
			}
		}
		return url;
	}

}
