package com.belvovik;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.util.ArrayList;

public class ParamList {
	/**
	 * Name of the preferences file. LoadingActivity keeps its "first" launch flag here.
	 */
	public static String SHAREPREFRENCE="userdata";
	public static ArrayList<String> limark;
	/**
	 * Request kind codes 100 to 110 and 201. They are static but not final, so any class can
	 * reassign them.
	 */
	public static int TYPE = 100;//品牌
	public static int CATEGORY = 104;//根据品牌，产品再去查分类。
	public static int SEARCH_PRO = 101;//查找的产品
	public static int SEARCH_SER = 102;//查到的解决方案。
	public static int DOCS=103;//资料界面
	public static int PRODUCTS=105;//本期新品
	public static int ERROR=106;//获取错误代码
	public static int PARAM=107;//获取产品参数
	public static int DIMEN=108;//获取品牌中的维度
	public static int SOLUTION=109;//产生解决方案
	public static int PRODIMEN=110;
	public static int SHIHEDIMEN=201;//产生适合的维度
	//保存图片的路径
	public static String picPath= Environment.getExternalStorageDirectory()
			+ "/belvovik/pic/";
	//保存pdf文件路径
	public static String pdfPath=Environment.getExternalStorageDirectory()
			+ "/belvovik/pdf/";
	/**
	 * Toast 提示函数 支持传入上下文和提示，简单又方便～
	 * @param con 上下文
	 * @param str 需要提示的文字
	 */
	public static void showToast(Context con,String str){
		Toast.makeText(con, str, Toast.LENGTH_SHORT).show();
	}
}
