/*
 * Loads all brands on a worker thread and shows them as SortModel rows, sorted by
 * PinyinComparator, in a SortAdapter. A SideBar jumps to a letter and a ClearEditText filters by
 * name or pinyin. The worker only fetches; its result reaches the handler on the main thread,
 * which alone fills SourceDateList and refreshes the adapter. A filter with no match opens
 * NoneBrandActivity. The activity is registered with app by addActivity1 on create and removed on
 * destroy.
 */
package com.belvovik.sortlistview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.fragment.homefragment.BrandFragment;
import com.belvovik.model.Brand;
import com.belvovik.ui.NoneBrandActivity;
import com.belvovik.until.Communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择品牌: the A-Z list of all brands for picking the product tags of a question. A brand opens
 * CheckSeriesActivity, which adds the picked series to app.prolist and closes the group. A brand
 * that is not found goes to NoneBrandActivity, whose answer is handed back to the caller.
 */
public class CheckBrandActivity extends Activity implements View.OnClickListener {
	private static final int RESULT_SEARCH = 1000;
	private MyApplication app;
	private ListView sortListView;
	private SideBar sideBar;
	private SortAdapter sortadapter;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser = CharacterParser.getInstance();
	private PinyinComparator pinyinComparator = new PinyinComparator();
	/**
	 * The full sorted list. The adapter starts on this very object and gets it back whenever the
	 * filter is cleared, while a filter hands it a new list.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_brand);
		app = (MyApplication) getApplication();
		app.addActivity1(this);
		((TextView) findViewById(R.id.tv_top_title)).setText("选择品牌");
		findViewById(R.id.iv_top_back).setOnClickListener(this);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView((TextView) findViewById(R.id.dialog));
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortadapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(sortadapter);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter compares the letter with the upper-cased first letter of each row,
				// so touching "H" jumps to the first H brand. A letter with no brand moves
				// nothing.
				int position = sortadapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the list the adapter shows now, filtered or full. The brand
				// is stored in app.sortmodel before CheckSeriesActivity starts.
				app.sortmodel = (SortModel) sortadapter.getItem(position);
				startActivity(new Intent(CheckBrandActivity.this, CheckSeriesActivity.class));
			}
		});
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		new Thread() {
			public void run() {
				List<Brand> brands = new Communication().getBrands(app, Communication.BRANDS, null);
				// The list, or null, travels as the message object, so the sorting and UI work run
				// on the main thread.
				handler.obtainMessage(0, brands).sendToTarget();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			List<Brand> brands = (List<Brand>) msg.obj;
			if (brands == null) {
				Toast.makeText(CheckBrandActivity.this, "获取品牌失败", Toast.LENGTH_SHORT).show();
				return;
			}
			SourceDateList.addAll(BrandFragment.filledData(brands));
			// Collections.sort is stable, so brands with the same letter keep the order filledData
			// gave them.
			Collections.sort(SourceDateList, pinyinComparator);
			sortadapter.updateListView(SourceDateList);
		}
	};

	/** Shows the brands whose name holds the text or whose spelling starts with it. */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// Both tests are in lower case. Typing "hai" keeps 海尔 because its spelling "haier"
				// starts with it, and typing "尔" keeps it through the name.
				if (name.toLowerCase().contains(filterStr.toLowerCase())
						|| characterParser.getSelling(name).startsWith(filterStr.toLowerCase())) {
					filterDateList.add(sortModel);
				}
			}
			// On no match the shown list stays as it was. The reply comes back in onActivityResult
			// under RESULT_SEARCH.
			if (filterDateList.isEmpty()) {
				Intent intent = new Intent(this, NoneBrandActivity.class);
				intent.putExtra("brand", filterStr);
				intent.putExtra("type", "search");
				startActivityForResult(intent, RESULT_SEARCH);
				return;
			}
		}
		sortadapter.updateListView(filterDateList);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_top_back) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The brand and series typed in NoneBrandActivity go back to the caller as they are.
		if (requestCode == RESULT_SEARCH && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		app.removeActivity1(this);
		super.onDestroy();
	}
}
