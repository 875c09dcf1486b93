/*
 * Image view that overlays rectangular hot zones built from a ClickablePic's point list. Zones are
 * keyed point0, point1 and so on by list index, and are scaled by Scrwidth divided by sideSize. A
 * touch picks the first zone whose bounds contain it, redraws it in translucent green and sends
 * that zone's strings to the handler. click(id) selects a zone by index. Touches do nothing until
 * setHandler is called, and zones exist only after init or the two-argument constructor.
 */
package com.belvovik.until;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.belvovik.model.ClickablePic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MapAreaView extends ImageView {
	private Context mContext;
	private ClickablePic cp;

	/**
	 * All three default to 1, so before init, toDip returns raw coordinates unchanged.
	 */
	private int sideSize = 1;
	private int marTop = 1;
	private int Scrwidth = 1;

	public MapAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@SuppressLint("WrongCall")
	public MapAreaView(Context context, ClickablePic clickablePic) {
		super(context);
		mContext = context;
		cp = clickablePic;
		initDatas(cp);
	}

	/**
	 * Truncates getSideSize to int. Example: sideSize 1000 and w 1080 turn x 500 into 540.
	 */
	public void init(ClickablePic clickablePic, int w, int t) {
		cp = clickablePic;
		sideSize = (int) clickablePic.getSideSize();
		marTop = t;
		Scrwidth = w;
		initDatas(cp);
	}

	/**
	 * Builds a closed polygon from a flat array of x,y pairs. The first pair starts the path and
	 * later pairs draw lines; the array length must be even.
	 */
	class MapArea {
		private String[] mPtKeys;
		private Path mPath;

		public MapArea(String[] ptKeys, int[] paths) {
			mPtKeys = ptKeys;
			mPath = new Path();

			int length = paths.length;
			for (int i = 0; i < length; i += 2) {
				if (i == 0) {
					// Both members of a pair are passed the same even index i to toDip.
					mPath.moveTo(toDip(mContext, paths[i], i),
							toDip(mContext, paths[i + 1], i));
				} else {
					mPath.lineTo(toDip(mContext, paths[i], i),
							toDip(mContext, paths[i + 1], i));
				}
			}

			mPath.close();
		}

		public String[] getPtKeys() {
			return mPtKeys;
		}

		public void setPtKeys(String[] ptKeys) {
			this.mPtKeys = ptKeys;
		}

		public Path getPath() {
			return mPath;
		}
	}

	/** 地图热区 **/
	private Map<String, MapArea> mMapArea;
	/** 热点部位矩形范围 **/
	protected RectF mPathRectF = new RectF();

	/** 当前选择的部位 **/
	private Set<String> mFocus = new HashSet<String>();

	/** 绘图画笔 **/
	protected Paint paint = new Paint();

	/** handler for focus change messages **/
	private Handler mHandler;

	/**
	 * 初始化数据
	 */
	private void initDatas(ClickablePic clickPic) {
		// Replaces the maps, so old zones and the old selection are discarded.
		mMapArea = new HashMap<String, MapArea>();
		mFocus = new HashSet<String>();

		// 设置Paint的风格为填充
		paint.setStyle(Paint.Style.FILL);
		// 设置画笔透明度，这样我们能看见绘制路径在背景图的上面
		paint.setARGB(100, 0, 205, 0);
		// 初始化地图热区
		initMapArea(clickPic);

	}

	/** 绘制过程 **/
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 通过Path将触点包围的区域画出
		Log.e("nihao", "nihao");
		// Every focused key must exist in mMapArea, or get returns null.
		for (String key : mFocus) {
			Log.e("key", key);
			Path p = mMapArea.get(key).getPath();
			// 在画布上画出选中的区域
			canvas.drawPath(p, paint);
		}

	}

	/** 触屏事件 **/
	public boolean onTouchEvent(MotionEvent event) {
		// Without a handler, touches go only to the superclass and no hit test runs.
		if (mHandler != null) {
			checkAreas(event);
			if (!mFocus.isEmpty()) {
				// The loop runs at most once, because checkAreas stops at the first hit. The
				// message has what 0, and obj holds content, markName and index.
				for (String key : mFocus) {
					MapArea map = mMapArea.get(key);
					// 重新绘制
					invalidate();
					mHandler.obtainMessage(0,
							map.getPtKeys()).sendToTarget();
				}
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Requires zones point0 and point{id} and a handler, since each is dereferenced without a
	 * check.
	 */
	public void click(int id) {
		Log.e("===", "dashendahda");
		mFocus.clear();
		mFocus.add("point" + id);
		Log.e("===", mMapArea.get("point0").mPtKeys[1]);
		for (String key : mFocus) {
			MapArea map = mMapArea.get(key);
			// 重新绘制
			invalidate();
			mHandler.obtainMessage(0, map.getPtKeys())
					.sendToTarget();
		}
		invalidate();
	}

	/** 碰撞检查 **/
	private void checkAreas(MotionEvent event) {
		mFocus.clear();

		// 判断是否选中了某个部位
		for (String key : mMapArea.keySet()) {
			mPathRectF.setEmpty();
			Path p = mMapArea.get(key).getPath();
			p.computeBounds(mPathRectF, true);
			// Tests the bounding rectangle of the path; for the rectangles built by getPath, this
			// is the zone itself. HashMap order decides which overlapping zone wins.
			if (mPathRectF.contains(event.getX(), event.getY())) {
				mFocus.add(key);
				break;
			}
		}
	}

	/**
	 * Missing content or markName keys throw on toString.
	 */
	private String[] getString(Map<String, Object> tl, int position) {
		String tt[] = new String[] { "", "", "" };
		tt[0] = tl.get("content").toString();
		tt[1] = tl.get("markName").toString();
		tt[2] = position + "";
		return tt;
	}

	private int getInt(String s) {
		// Parses as float, then truncates toward zero: "12.7" becomes 12.
		float a = Float.valueOf(s);
		return (int) a;
	}

	private int[] getPath(Map<String, Object> tl) {
		// Lists the rectangle's corners in order: (startX,startY), (startX,endY), (endX,endY),
		// (endX,startY).
		int tt[] = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		tt[0] = getInt(tl.get("startX").toString());
		tt[1] = getInt(tl.get("startY").toString());
		tt[2] = getInt(tl.get("startX").toString());
		tt[3] = getInt(tl.get("endY").toString());
		tt[4] = getInt(tl.get("endX").toString());
		tt[5] = getInt(tl.get("endY").toString());
		tt[6] = getInt(tl.get("endX").toString());
		tt[7] = getInt(tl.get("startY").toString());
		return tt;
	}

	/**
	 * 从ClickablePic初始化地图热区
	 */
	public void initMapArea(ClickablePic clickPic) {
		mMapArea.clear();
		mFocus.clear();
		// A null or empty point list leaves no zones.
		if (clickPic != null) {
			if (clickPic.getPoints() != null) {
				if (clickPic.getPoints().size() > 0) {
					for (int i = 0; i < clickPic.getPoints().size(); i++) {
						int[] paths = getPath(clickPic.getPoints().get(i));
						String[] names = getString(clickPic.getPoints().get(i),
								i);

						MapArea bodyArea = new MapArea(names, paths);
						mMapArea.put("point" + i, bodyArea);
					}
				}
			}
		}

	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * 手机屏幕自适应
	 */

	private float toDip(Context context, float valuePx, int i) {
		// Float arithmetic avoids integer truncation before the division. marTop is added only
		// when i is odd.
		float f = (valuePx * Scrwidth / sideSize);

		if ((i % 2) > 0) {
			return f + marTop;
		} else {
			return f;
		}
	}

}
