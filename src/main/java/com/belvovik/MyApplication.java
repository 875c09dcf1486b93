/*
 * A process-wide Application holding shared mutable state that screens read and write directly,
 * such as login flag, current user, search results and viewed products. onCreate stores the
 * singleton and configures ImageLoader once, before any activity runs. Two activity lists are
 * kept: activityList for general use and activityList1 for a smaller group, each finished in bulk
 * by its own clear method.
 */
package com.belvovik;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.belvovik.model.ADInfo;
import com.belvovik.model.Brand;
import com.belvovik.model.Products;
import com.belvovik.model.UserBean;
import com.belvovik.sortlistview.SortModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 描述:全局变量定义类
 */
public class MyApplication extends Application {
	public Brand brand;//品牌类
	public List<Brand> librand = null;// 品牌列表
	
	public boolean isLogin = false;
	public int status;	//**搜索的状态**/
	public String msg;	//**返回的消息**/
	public List<Map<String, Object>> listData = null;	//**返回的数据**/
	
	public Map<String, Object> error;
	public Map<String, Object> prodetail = null;
	public Map<String, Object> typeno; //key值。
	public int currentPage;
	public List<ADInfo> advertisementList;
	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static MyApplication instance;
	public static MyApplication getInstance() {
		return instance;
	}
	public List<Activity> activityList=new LinkedList<Activity>();//管理activities
	public List<Activity> activityList1=new LinkedList<Activity>();//只管理添加求解决方案的activity的list
	/** 记录查看过的产品 **/
	public List<Map<String, Object>> prolist=new ArrayList<Map<String,Object>>();
/***************************************自定义变量*******************************************************************************************/
	/** 保存当前用户信息 **/
	public UserBean userbean;
	public Products pro;
	public List<String> limark;
	/** 查询到的产品 **/
	public Products searchResult;
		
	/** 登录后的用户名 **/
	public String user_id = "";
	
	/** 品牌排序 **/
	public SortModel sortmodel;
	
	/** 保好产品或者是模糊产品 **/
	public List<Map<String, Object>> installList;
	/**
	 * Resets only user_id and isLogin; userbean and all cached lists keep their values.
	 */
	public void Clear(){
		user_id = "";
		
		isLogin = false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		//初始化图片显示配置
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.mipmap.loading_default)
		.showImageForEmptyUri(R.mipmap.loading_default)
		.showImageOnFail(R.mipmap.loading_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		// Loader threads run below normal priority, and LIFO order loads the most recently
		// requested images first. Disc cache files are named by MD5, and only one size of each
		// image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration
		.Builder(getApplicationContext())
		.defaultDisplayImageOptions(options)
		.threadPriority(Thread.NORM_PRIORITY -2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		// ImageLoader must be initialised before any display call; doing it in
		// Application.onCreate guarantees that.
		ImageLoader.getInstance().init(config);
		
	}
	
	/**
	 * activity管理
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
	/**
	 * 只管理添加求解决方案的activity
	 * @param activity
	 */
	public void addActivity1(Activity activity) {
		activityList1.add(activity);
	}
	/**
	 * 
	 * @return为上传图片或拍照加上系统时间
	 */
	public String getPhotoFileName() {
		  // The quoted literal IMG is followed by an underscore, the date, and the time to the
		  // second, then ".jpg". Two calls within the same second return the same name.
		  Date date = new Date(System.currentTimeMillis());
		  SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		  return dateFormat.format(date) + ".jpg";
		}
	/**
	 * 
	 *exit清空所有activity方法
	 */
	public void clearAllActivity(){
	    	// Each non-null activity is finished, then the list is emptied after the loop.
	    	// Removing entries inside the for-each would throw ConcurrentModificationException.
	    	for (Activity activity : activityList) {
				if(activity != null){
					activity.finish();
				}
			}
	    	activityList.clear();
	}
	/**
	 *exit清空所有activity方法
	 *清楚所有list1的方法
	 */
	public void clearAllActivity1(){
	    	for (Activity activity : activityList1) {
				if(activity != null){
					activity.finish();
				}
			}
	    	activityList1.clear();
	}
	/**
	 *清除add方法只能在addactivity销毁时调用 
	 */
	public void removeActivity1(Activity	activity){
		// Activities not in the list are left running; only the first matching entry is removed
		// before finishing it.
		if(activityList1.contains(activity)){
			activityList1.remove(activity);
			activity.finish();
		}
	}
	/**
	 * Holds the list set by setInstallList; null until then.
	 */
	public List<Map<String, Object>> getInstallList() {
		return installList;
	}
	public void setInstallList(List<Map<String, Object>> installList) {
		this.installList = installList;
	}

}
