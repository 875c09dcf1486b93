/*
 * Builds a brand picker from app.librand: each brand becomes a SortModel tagged with the first
 * letter of its pinyin, or #, and the list is sorted by PinyinComparator. A letter side bar and a
 * search box sit beside the list. Touching a letter scrolls to that section, and each text change
 * refilters the full list. Tapping a row stores the chosen model on the application object and
 * opens the series screen, and any scroll hides the keyboard.
 */
package com.belvovik.fragment.homefragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.model.Brand;
import com.belvovik.sortlistview.CharacterParser;
import com.belvovik.sortlistview.ClearEditText;
import com.belvovik.sortlistview.PinyinComparator;
import com.belvovik.sortlistview.SideBar;
import com.belvovik.sortlistview.SortAdapter;
import com.belvovik.sortlistview.SortModel;
import com.belvovik.sortlistview.showSeriesActivity;
import com.belvovik.ui.NoneBrandActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrandFragment extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private static final int RESULT_ITEM = 1001;// 转到品牌list
	private View view;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter sortadapter;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser;
	/**
	 * Full sorted list built once from app.librand; every filter pass starts from it.
	 */
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private static final int RESULT_SEARCH = 1000;
	private MyApplication app;
	private InputMethodManager imm;
	private static final String TAG = "BrandFragment";
	/**
	 * Set the first time a search finds nothing and never cleared here, so the no-brand screen
	 * opens at most once per fragment instance.
	 */
	private boolean isShowNoneBrandDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_brand, null);
		app = (MyApplication) getActivity().getApplication();
		initview();
		setSidebar();
		return view;

	}

	private void initview() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
		mClearEditText.setOnClickListener(this);
	}

	private void setSidebar() {

		SourceDateList = filledData(app.librand);// 把拼音和名字加载成实际数据
		System.out.println("SourceDateList" + SourceDateList.size());
		Collections.sort(SourceDateList, pinyinComparator);// 对数据进行排序
		sortadapter = new SortAdapter(getActivity(), SourceDateList);
		sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
		sortListView.setOnScrollListener(this);
		sortListView.setAdapter(sortadapter);

		// 设置右侧触摸监听

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter returns -1 when no row has the touched letter, and the list then
				// stays where it is.
				int position = sortadapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				hideInputManager();
				Intent in = new Intent(getActivity(), showSeriesActivity.class);
				startActivityForResult(in, RESULT_ITEM);
				// The model is stored after the start call; the new activity is only created after
				// this handler returns, so it can still read app.sortmodel.
				app.sortmodel = (SortModel) sortadapter.getItem(position);
			}
		});
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/**
	 * Name, id, image URL and child data are copied across. A name whose pinyin starts with b gets
	 * section B, and one starting with a digit gets #. A null or empty input gives an empty list.
	 */
	public static List<SortModel> filledData(List<Brand> brands) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		if (brands != null && !brands.isEmpty()) {
			for (int i = 0; i < brands.size(); i++) {
				SortModel sortModel = new SortModel();
				sortModel.setName(brands.get(i).getName());
				sortModel.setId(brands.get(i).getId());
				sortModel.setImgurl(brands.get(i).getImgurl());
				sortModel.setChild(brands.get(i).getChild());
				// 汉字转换成拼音
				String sortString = CharacterParser.getInstance()
						.getSelling(brands.get(i).getName()).toUpperCase()
						.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}

				mSortList.add(sortModel);
			}
		}
		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 *            ，搜索的关键字
	 */
	private synchronized void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// An empty query hands the adapter SourceDateList itself rather than a copy.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			mClearEditText.setCursorVisible(true);
			filterDateList.clear();

			String upperCaseStr = filterStr.toUpperCase(),
					lowerCasestr = filterStr.toLowerCase();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A row matches when its name contains the query in upper or lower case, or its
				// getSelling pinyin starts with either form; for ab, a name holding AB or ab
				// matches.
				if (name.indexOf(upperCaseStr) != -1
						|| name.indexOf(lowerCasestr) != -1
						|| characterParser.getSelling(name).startsWith(
								upperCaseStr)
						|| characterParser.getSelling(name).startsWith(
								lowerCasestr)) {
					filterDateList.add(sortModel);
				}
			}
		}
		// With no match, the list keeps its previous rows, and only the no-brand screen is opened,
		// carrying the typed text and the search type.
		if (filterDateList.isEmpty()) {
			if (!isShowNoneBrandDialog) {
				isShowNoneBrandDialog = true;
				Intent intent = new Intent(getActivity(), NoneBrandActivity.class);
				intent.putExtra("brand", mClearEditText.getText().toString());
				intent.putExtra("type", "search");
				startActivityForResult(intent, RESULT_SEARCH);
			}
		} else {
			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			sortadapter.updateListView(filterDateList);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.filter_edit:
			mClearEditText.setCursorVisible(true);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Every scroll state change, including the return to idle, hides the cursor and the soft
		// keyboard.
		mClearEditText.setCursorVisible(false);
		hideInputManager();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private void hideInputManager() {
		if (imm == null) {
			imm = (InputMethodManager) getActivity().getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// The field is cleared at the end, so the manager is fetched again on each call; the
		// keyboard is hidden only while an input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(
					mClearEditText.getApplicationWindowToken(), 0);
		}
		imm = null;
	}

}
