/*
 * Shows the products of one series, whose id and names come from the application's shared typeno
 * map, with a category panel, keyword search and a right-hand drawer of spec filters. onCreate
 * reads the series data, builds the views and calls initData, which fetches products, categories
 * and filters in one request and hands the products to show(0) through the handler.
 * Pull-to-refresh goes through onRefresh and getdata, and load-more through onLoadMore and
 * getMoreData; both rewrite the shared prolistData list in place, and the current
 * ProductShowAdapter reads that list. proNowPage holds the next page to request, and one
 * ProgressDialog field is opened by showPro and released by cancelPro.
 */
package com.belvovik.fragment.homefragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.ParamList;
import com.belvovik.R;
import com.belvovik.adapter.ProductShowAdapter;
import com.belvovik.adapter.WordAdapter;
import com.belvovik.fragment.homefragment.adpaters.ListVIewInGridViewAdapter;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.model.FilterData;
import com.belvovik.model.ListData;
import com.belvovik.model.Products;
import com.belvovik.model.Spec;
import com.belvovik.ui.ProductTabActivity;
import com.belvovik.ui.SeriesInfoActivity;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;

import jason.lib.internal.PLA_AdapterView;
import jason.view.OneListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 产品 列表 */

@SuppressLint("ResourceAsColor")
public class ProductsActivity extends Activity implements
        View.OnClickListener, PLA_AdapterView.OnItemClickListener, OneListView.IXListViewListener {

    /**
     * Application object: typeno supplies the series fields in onCreate, and prodetail carries the
     * tapped product row to the detail screen.
     */
    private MyApplication app;
    /**
     * Reused for every screen this activity launches; it is rebuilt each time before
     * startActivity.
     */
    private Intent it;

    /**
     * Product list with pull-to-refresh and load-more; this activity is both its refresh/load
     * listener and its item-click listener.
     */
    private OneListView olv_pro;
    /**
     * Label for the active category: the picked typerName after a category tap, or "全部" after a
     * filter is applied.
     */
    private TextView feilei;
    private ImageView iv_search_pro;

    /**
     * Clickable row (R.id.lay_typelist); its clicks go to onClick, which calls press(3) to toggle
     * the category panel held in lay.
     */
    private LinearLayout lay_category;
    private ListView lv;

    /**
     * Category rows built from the server's typerList; each tap reads "typerId" and "typerName"
     * from the row at the tapped position.
     */
    private List<Map<String, Object>> types;
    /**
     * Product rows keyed "id", "productName" and "param", which the current adapter reads. reshow,
     * getSearch and showgetMore clear it or append to it in place, so show(0) must have assigned
     * it before those results arrive.
     */
    private List<Map<String, Object>> prolistData;
    /**
     * Read from typeno's "seriesId" in onCreate and sent as seriesId on every request here.
     */
    private String SeriesID;
    /**
     * Wraps the first page of rows; show(0) fills it, and show(PRODUCTS) and getData rebuild the
     * adapter from it while proNowPage is 0.
     */
    private ListData proData;// 产品

    /**
     * Read by show and getData as the latest extra page once proNowPage is above 0.
     */
    private ListData morePro;// 加载更多产品

    private WordAdapter typeAdapter;// 类型adapter

    /**
     * Built over prolistData; each new instance is set on olv_pro, and notifyDataSetChanged is
     * called on the current one after in-place edits.
     */
    private ProductShowAdapter adapter;

    /**
     * proNowPage is the next page index to request: 0 after a category pick, 1 after reshow, and
     * the server's page plus one after showgetMore. listPosition is the row olv_pro scrolls to
     * after a display.
     */
    private int proNowPage = 0, listPosition = 0;

    /**
     * Holds the filter panel, which opens from the right edge.
     */
    private DrawerLayout mDrawerLayout = null;

    private EditText pro_key;

    /**
     * typeID starts at "-1" and is sent as typerId until a category tap replaces it with that
     * row's typerId. seriesName and brandName feed the title and the detail row.
     */
    private String typeID = "-1", seriesName, brandName, pdfUrl = "";
    /**
     * Right-hand filter list; each row is one FilterData group with its Spec options.
     */
    private ListView lv_shaixuan;//筛选右列表
    private ListVIewInGridViewAdapter lvgvadapter;
    /**
     * Filter groups from initData; each Spec carries a checked flag that the apply button reads
     * and the reset button clears. Starts empty, so those buttons loop zero times before the first
     * response.
     */
    private List<FilterData> listData;
    /**
     * Header area that opens the filter drawer through its own click listener.
     */
    private LinearLayout lay_shaixuan;//筛选上部分


    /**
     * shaixuan_cancal runs the filter query from the checked specs; chongzhi (view
     * R.id.shaixuan_add) clears every check and reloads.
     */
    private RadioButton shaixuan_cancal, chongzhi;

    /**
     * Category panel (view R.id.lay_category); press shows or hides it, and a category tap hides
     * it.
     */
    private LinearLayout lay;

    private TextView relay;

    /**
     * When true, show and showSearch stop the list's refresh indicator and reset the flag.
     */
    private boolean profrash;

    /**
     * Total product count reported by the server; showgetMore compares it with the rows loaded so
     * far to decide on load-more.
     */
    private int countedProductNum;// 产品数量

    /**
     * Series fields shared through the application; the keys read here are seriesId, seriesName,
     * brandName and seriesShowUrl, and toString on a missing key throws.
     */
    private Map<String, Object> typeno;

    /**
     * Most recent parse result from initData or getData; show(0) takes its products and showfenlei
     * takes its types.
     */
    private Products products;

    private Communication con;

    /**
     * Loading dialog; cancelPro sets it to null, so showPro builds a new one the next time it is
     * needed.
     */
    private ProgressDialog pro;

    /**
     * Maps message codes to display steps: 0 for the first load, ParamList.PRODUCTS and
     * ParamList.DOCS through show, and 123 for a search refresh. Within this class, only initData
     * sends a message, and it sends 0.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    show(0);
                    break;
                case 3:// 产品
                    show(ParamList.PRODUCTS);
                    break;
                case 4:// 文档
                    show(ParamList.DOCS);
                    break;
                case 123:
                    showSearch();
                    break;

                default:
                    break;
            }
            // Runs after every message, unknown codes included; cancelPro checks for null, so a
            // dialog already released by the request callback is fine.
            cancelPro();
        }

    };

    /**
     * Stops a pending refresh indicator and rebinds a new adapter over the current prolistData.
     */
    private void showSearch() {
        // 停止刷新
        if (profrash) {
            olv_pro.stopRefresh();
            profrash = false;

        }
        adapter = new ProductShowAdapter(prolistData, getApplicationContext());
        olv_pro.setAdapter(adapter);
    }

    /**
     * 显示对应view
     */
    private void show(int flag) {
        // First-load path: the rows come from the Products object parsed by initData rather than
        // from proData.
        if (flag == 0) {// 无论是产品还是文档 都用这一个去显示
            if (products != null) {
                // prolistData now refers to the same list as products, so later in-place clears
                // and appends change that list as well.
                prolistData = products.getProducts();
                if (prolistData != null && prolistData.size() > 0) {


                    olv_pro.setVisibility(View.VISIBLE);

                    proData = new ListData();
                    proData.setData(prolistData);
                    adapter = new ProductShowAdapter(prolistData, getApplicationContext());
                    olv_pro.setAdapter(adapter);
                    // Starting from 0, the first successful load leaves proNowPage at 1, so the
                    // next load-more asks for page 1.
                    proNowPage++;
                    olv_pro.smoothScrollToPosition(listPosition);
                    // The row count decides load-more: 12 rows turn it off and show the dataIsOver
                    // toast, while 10 rows leave it on.
                    if (prolistData.size() > 10) {
                        olv_pro.setPullLoadEnable(false);
                        MyUtil.showToast(getApplicationContext(),
                                getString(R.string.dataIsOver));
                    } else {
                        olv_pro.setPullLoadEnable(true);
                    }
                } else {

                    olv_pro.setVisibility(View.GONE);
                    MyUtil.showToast(getApplicationContext(), getString(R.string.nodata));
                }

            } else {
                MyUtil.showToast(getApplicationContext(), getString(R.string.nodata));
            }
        } else if (flag == ParamList.PRODUCTS) {
            // Page 0 rebuilds the adapter from proData; later pages only notify the existing
            // adapter and judge the end from morePro.
            if (proNowPage == 0) {

                // 停止刷新
                if (profrash) {
                    olv_pro.stopRefresh();
                    profrash = false;

                }


                if (proData != null && proData.getData() != null
                        && proData.getData().size() > 0) {
                    olv_pro.setVisibility(View.VISIBLE);

                    prolistData = proData.getData();
                    adapter = new ProductShowAdapter(prolistData, getApplicationContext());
                    olv_pro.setAdapter(adapter);

                    olv_pro.smoothScrollToPosition(listPosition);
                    // A full page of 50 or more rows keeps load-more on and moves to the next
                    // page; 49 rows turn it off with the dataIsOver toast.
                    if (proData.getData().size() >= 50) {
                        olv_pro.setPullLoadEnable(true);
                        proNowPage++;
                    } else {
                        olv_pro.setPullLoadEnable(false);
                        MyUtil.showToast(getApplicationContext(),
                                getString(R.string.dataIsOver));
                    }

                } else {

                    olv_pro.setVisibility(View.GONE);
                    MyUtil.showToast(getApplicationContext(), getString(R.string.nodata));
                }

            } else {
                // Needs the adapter set by an earlier page-0 display, since only a notify happens
                // here.
                adapter.notifyDataSetChanged();

                olv_pro.smoothScrollToPosition(listPosition);

                if (morePro.getData().size() >= 50) {
                    olv_pro.setPullLoadEnable(true);
                    proNowPage++;
                } else {
                    olv_pro.setPullLoadEnable(false);
                    MyUtil.showToast(getApplicationContext(),
                            getString(R.string.dataIsOver));
                }

            }

        }

    }

    /**
     * The order matters: brandName and seriesName must be read before initView, which builds the
     * title from them, and the reset listener must wait until initView has assigned chongzhi.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        con = new Communication();
        setContentView(R.layout.products_intro);
        app = (MyApplication) getApplication();
        pro = new ProgressDialog(this);
        typeno = app.typeno;
        typeID = "-1";
        // The series id and name come from the shared map, not from the intent; a missing key
        // makes toString throw here.
        SeriesID = typeno.get("seriesId").toString();
        seriesName = typeno.get("seriesName").toString();
        brandName = getIntent().getStringExtra("brandname");

        // An intent without "brandname" returns null, and TextUtils.isEmpty treats that as empty,
        // so the brand falls back to typeno's "brandName"; the literal text "null" falls back too.
        if (TextUtils.isEmpty(brandName) || "null".equals(brandName)) {
            brandName = typeno.get("brandName").toString();
        }

        listData = new ArrayList<FilterData>();

        initView();
        initData();

        // Reset: unchecks every Spec in every group, redraws the drawer, then calls initData,
        // which refetches and replaces listData with fresh unchecked groups. lvgvadapter must
        // exist, so initData needs to have succeeded once before this.
        chongzhi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                for (int i = 0; i < listData.size(); i++) {

                    for (int j = 0; j < listData.get(i).getFilterList().size(); j++) {
                        listData.get(i).getFilterList().get(j).setChecked(false);
                    }
                }

                lvgvadapter.setListData(listData);
                lvgvadapter.notifyDataSetChanged();
                initData();
            }
        });

    }

    private void initView() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ImageView back = (ImageView) findViewById(R.id.iv_top_back1);
        back.setOnClickListener(this);



        // The right-hand toolbar icon is hidden but keeps its space.
        ImageView imgrl = (ImageView) findViewById(R.id.iv_top_right1);
        imgrl.setVisibility(View.INVISIBLE);

        // Two-line title: brand on the first line, series on the second.
        String titile = brandName + "\n" + seriesName;
        TextView title = (TextView) findViewById(R.id.tv_top_title1);
        title.setText(titile);// 设置标题
        feilei = (TextView) findViewById(R.id.fenlei);
        olv_pro = (OneListView) findViewById(R.id.olv_products);

        lv = (ListView) findViewById(R.id.lv_category);
        lay = (LinearLayout) findViewById(R.id.lay_category);

        lay_category = (LinearLayout) findViewById(R.id.lay_typelist);
        lay_category.setOnClickListener(this);

        lay_shaixuan = (LinearLayout) findViewById(R.id.lay_shaixuan);
        // This listener, not the activity's onClick, handles taps on the header, so the drawer
        // opens directly.
        lay_shaixuan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        lv_shaixuan = (ListView) findViewById(R.id.lv_shaixuan);
        chongzhi = (RadioButton) findViewById(R.id.shaixuan_add);

        shaixuan_cancal = (RadioButton) findViewById(R.id.shaixuan_cancal);
        // Apply: builds one bracketed list of checked spec ids per group, joins the non-empty
        // groups with commas, puts the result into the R.string.str format, and asks the filter
        // endpoint for page 0 with up to 50 rows.
        shaixuan_cancal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example with three groups, where the first has s1 and s2 checked, the second has
                // none, and the third has s3: the loop yields ["s1","s2"], then "", then ["s3"]. A
                // comma follows only non-empty groups that are not last, giving
                // ["s1","s2"],["s3"].
                String str = "";
                for (int i = 0; i < listData.size(); i++) {

                    List<String> list = new ArrayList<String>();

                    for (int j = 0; j < listData.get(i).getFilterList().size(); j++) {
                        String proName = listData.get(i).getProName();
                        if (listData.get(i).getFilterList().get(j).isChecked() == true) {
                            String SpecId = listData.get(i).getFilterList().get(j).getSpecId();
                            String Specunit = listData.get(i).getFilterList().get(j).getSpecunit();
                            list.add(SpecId);
                        }
                    }

                    String[] arr = list.toArray(new String[list.size()]);
                    String groupIds = changeList(arr);
                    System.out.println(groupIds);
                    str += groupIds;

                    if (groupIds != "") {
                        if (i != (listData.size() - 1)) {
                            str += ",";

                        }
                    }
                }

                // Groups after the last checked one add nothing, so its comma is dropped.
                if (str.endsWith(",")) {
                    str = str.substring(0, str.length() - 1);
                }
                // With nothing checked, no request is sent; the label returns to "全部" and the
                // drawer closes.
                if (str.length() > 0) {
                    String template = getResources().getString(R.string.str);
                    String specIdArray = String.format(template, str);
                    RequestParams params = new RequestParams();
                    params.put("seriesId", SeriesID);
                    params.put("specIdArray", "" + specIdArray);
                    params.put("currentPage", "0");
                    params.put("pageSize", "50");

                    AsyncHttpClient client = new AsyncHttpClient();
                    client.get(Communication.SGAIXUAN, params,
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(String content) {

                                    System.out.println(content);
                                    try {
                                        JSONObject object = new JSONObject(content);
                                        // Only status 200 counts as success here, while initData
                                        // also accepts 1.
                                        int status = object.optInt("status");

                                        if (status == 200) {// 成功

                                            // 产品
                                            JSONArray array = object.optJSONArray("data");
                                            // A missing or empty data array shows the "no matching
                                            // products" toast, and the list keeps its current
                                            // rows.
                                            if (array != null && array.length() > 0) {

                                                List<Map<String, Object>> listpro = new ArrayList<Map<String, Object>>();

                                                for (int i1 = 0; i1 < array.length(); i1++) {
                                                    JSONObject jp = (JSONObject) array.get(i1);
                                                    Map<String, Object> map1 = new HashMap<String, Object>();

                                                    map1.put("id", jp.getString("id"));
                                                    map1.put("productName",
                                                            jp.getString("productName"));

                                                    String param = "";
                                                    JSONArray array1 = jp.getJSONArray("param");
                                                    for (int j = 0; j < array1.length(); j++) {
                                                        JSONObject jpp = (JSONObject) array1.get(j);

                                                        // Each spec becomes "name: value; ", so two params
                                                        // A=1 and B=2 give "A: 1; B: 2; ".
                                                        param += jpp.getString("paramName")
                                                                + ": " + jpp.getString("valuee")
                                                                + "; ";

                                                    }
                                                    map1.put("param", param);
                                                    listpro.add(map1);

                                                    // These steps sit inside the per-product loop, so
                                                    // reshow runs once per row with the list built so
                                                    // far; the last pass leaves the full result on
                                                    // screen.
                                                    olv_pro.setPullRefreshEnable(false);
                                                    // The row count is passed as the total, so
                                                    // countedProductNum is never larger than the list
                                                    // and reshow turns load-more off.
                                                    reshow(listpro, listpro.size());
                                                    feilei.setText("全部");
                                                    mDrawerLayout.closeDrawers();
                                                }

                                            } else {
                                                Toast.makeText(ProductsActivity.this, "没有符合类型的产品", Toast.LENGTH_SHORT).show();
                                            }

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    System.out.println("error" + error + "content" + content);

                                    super.onFailure(error, content);
                                }
                            });
                } else {
                    feilei.setText("全部");
                    mDrawerLayout.closeDrawers();
                }


            }
        });
        olv_pro.setXListViewListener(this);// 设置可以刷新、加载更多的监听
        olv_pro.setOnItemClickListener(this);

        relay = (TextView) findViewById(R.id.tv_relay);
        relay.setOnClickListener(this);
        pro_key = (EditText) findViewById(R.id.pro_key);
        iv_search_pro = (ImageView) findViewById(R.id.iv_search_pro);
        iv_search_pro.setOnClickListener(this);

    }

    /**
     * Renders ids as a quoted, bracketed list: ["a"] becomes ["a"], ["a","b"] becomes ["a","b"],
     * and an empty array gives "", which the apply loop treats as a group with nothing checked.
     */
    private String changeList(String[] arr) {
        String s = "";
        if (arr.length < 0) {
            s = "";
        } else if (arr.length == 1) {
            s = "[\"" + arr[0] + "\"]";
        } else if (arr.length > 1) {
            String arrs = "[";
            for (int i = 0; i < arr.length; i++) {
                arrs = arrs + "\"" + arr[i] + "\"";
                if (i != (arr.length - 1)) {
                    arrs += ",";
                }
            }
            s = arrs + "]";
        }
        return s;
    }

    /**
     * First load for the series: status 1 or 200 counts as success, and "data" is read as text and
     * then parsed again as an object holding product, typerList and filterList. Any exception,
     * including a missing product array, skips the rest, and finally releases the dialog.
     */
    private void initData() {
        showPro();
        RequestParams params = new RequestParams();
        params.put("seriesId", SeriesID);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.SEARTCHGUIDE, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String con) {
                        try {
                            JSONObject jo = new JSONObject(con);
                            int status = 0;
                            System.out.println("con" + con);
                            status = jo.optInt("status");

                            if (1 == status || 200 == status) {
                                products = new Products();
                                // 成功
                                // 获取系列详情成功
                                // 列表数据
                                String stores = jo.getString("data");
                                jo = new JSONObject(stores);
// 获取产品列表 添加到 Products
                                JSONArray array = jo.getJSONArray("product");
                                // Product rows built here have the same three keys as rows from
                                // every other endpoint, because ProductShowAdapter reads all of
                                // them the same way.
                                List<Map<String, Object>> listpro = new ArrayList<Map<String, Object>>();

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jp = (JSONObject) array.get(i);
                                    Map<String, Object> map1 = new HashMap<String, Object>();

                                    map1.put("id", jp.getString("id"));
                                    map1.put("productName",
                                            jp.getString("productName"));

                                    String param = "";
                                    JSONArray array1 = jp.getJSONArray("param");
                                    for (int j = 0; j < array1.length(); j++) {
                                        JSONObject jpp = (JSONObject) array1.get(j);

                                        param += jpp.getString("paramName")
                                                + ": " + jpp.getString("valuee")
                                                + "; ";

                                    }
                                    map1.put("param", param);
                                    listpro.add(map1);

                                }
// 获取分类信息  添加到 Products
                                products.setProducts(listpro);
                                array = jo.optJSONArray("typerList");// 获取分类信息

                                // Categories are stored on the same Products object for showfenlei
                                // to read just below.
                                products.setTypes(MyUtil.returnJsonList(array));

                                // show(0) is queued on the handler and runs after this callback
                                // returns, while showfenlei runs right away.
                                handler.sendEmptyMessage(0);

                                showfenlei();

                                // If filterList is absent, optJSONArray gives null and the length
                                // call throws; the catch then ends parsing before the filter
                                // adapter is built.
                                JSONArray filterList = jo.optJSONArray("filterList");

                                List<FilterData> filterDatalist = new ArrayList<FilterData>();
                                for (int i = 0; i < filterList.length(); i++) {
                                    FilterData filterdata = new FilterData();
                                    JSONObject filter = filterList.optJSONObject(i);
                                    String proName = filter.optString("proName");
                                    filterdata.setProName(proName);

                                    JSONArray item = filter.optJSONArray("filterList");
                                    List<Spec> specList = new ArrayList<Spec>();
                                    for (int j = 0; j < item.length(); j++) {
                                        Spec specModel = new Spec();
                                        JSONObject spec = item.optJSONObject(j);
                                        specModel.setSpecunit(spec.optString("specunit"));
                                        specModel.setSpecId(spec.optString("specId"));
                                        specList.add(specModel);
                                    }
                                    filterdata.setFilterList(specList);
                                    filterDatalist.add(filterdata);
                                    // listData is replaced inside the loop, so after it ends
                                    // listData holds every group; with zero groups it keeps its
                                    // previous value.
                                    listData = filterDatalist;
                                }
                                // The drawer gets a new adapter on every successful load; the
                                // reset button works through this instance.
                                lvgvadapter = new ListVIewInGridViewAdapter(ProductsActivity.this,listData);
                                lv_shaixuan.setAdapter(lvgvadapter);
                                lvgvadapter.notifyDataSetChanged();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            cancelPro();
                        }
                        super.onSuccess(con);
                    }

                    @Override
                    public void onFailure(Throwable error, String con) {
                        cancelPro();
                        super.onFailure(error, con);
                    }
                });
    }

    /**
     * 显示分类
     */
    private void showfenlei() {
        // Needs products from initData; without typerList the panel gets no adapter and category
        // taps do nothing.
        if (products.getTypes() != null) {
            types = products.getTypes();
            typeAdapter = new WordAdapter(types, getApplicationContext(),
                    ParamList.CATEGORY);

            lv.setAdapter(typeAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> parent,
                        View view,
                        int pos,
                        long id) {
                    // 获取分类下产品
                    typeID = types.get(pos).get("typerId").toString();
                    // A new category starts again at the first page, and getdata below asks for
                    // page 0 of the new typerId.
                    proNowPage = 0;
                    feilei.setText(types.get(pos).get("typerName")
                            .toString());
                    getdata();
                    lay.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * 获取数据
     */
    private void getData() {

        // Queries one page of 10 rows for the current category and page and stores the parsed rows
        // in a new Products object.
        RequestParams param = new RequestParams();
        param.put("seriesId", SeriesID);
        param.put("typerId", typeID);
        param.put("currentPage", proNowPage + "");
        param.put("pageSize", "10");

        AsyncHttpClient clent = new AsyncHttpClient();
        clent.get(Communication.PRODUCTS, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String con) {
                System.out.println(con);
                JSONObject jo;
                int status = 0;
                try {
                    jo = new JSONObject(con);
                    System.out.println("con" + con);
                    status = jo.optInt("status");

                    if (1 == status || 200 == status) {
                        // 成功
                        // 获取系列详情成功
                        products = new Products();
                        // 列表数据
                        String stores = jo.getString("data");
                        jo = new JSONObject(stores);
                        // 产品
                        JSONArray array = jo.getJSONArray("product");
                        List<Map<String, Object>> listpro = new ArrayList<Map<String, Object>>();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jp = (JSONObject) array.get(i);
                            Map<String, Object> map1 = new HashMap<String, Object>();

                            map1.put("id", jp.getString("id"));
                            map1.put("productName", jp.getString("productName"));

                            String param = "";
                            JSONArray array1 = jp.getJSONArray("param");
                            for (int j = 0; j < array1.length(); j++) {
                                JSONObject jpp = (JSONObject) array1.get(j);

                                param += jpp.getString("paramName") + ": "
                                        + jpp.getString("valuee") + "; ";

                            }
                            map1.put("param", param);
                            listpro.add(map1);

                        }

                        products.setProducts(listpro);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cancelPro();
                }
                super.onSuccess(con);
            }

            @Override
            public void onFailure(Throwable error, String con) {
                super.onFailure(error, con);
            }
        });

        // This display runs as soon as the request has been sent, not when its response arrives,
        // so it uses proData and morePro as they are at that moment.
        if (proNowPage == 0) {
            if (proData != null && proData.getData() != null
                    && proData.getData().size() > 0) {
                prolistData = proData.getData();
                adapter = new ProductShowAdapter(prolistData, getApplicationContext());
                olv_pro.setAdapter(adapter);
                olv_pro.smoothScrollToPosition(listPosition);
                // Same page rule as show: 50 or more rows keep load-more on and advance
                // proNowPage.
                if (proData.getData().size() >= 50) {
                    olv_pro.setPullLoadEnable(true);
                    proNowPage++;
                } else {
                    olv_pro.setPullLoadEnable(false);
                    MyUtil.showToast(getApplicationContext(),
                            getString(R.string.dataIsOver));
                }
            } else {
                olv_pro.setVisibility(View.GONE);
                MyUtil.showToast(getApplicationContext(),
                        getString(R.string.nodata));
            }
        } else {
            prolistData = morePro.getData();

            adapter.notifyDataSetChanged();
            olv_pro.smoothScrollToPosition(listPosition);

            if (morePro.getData().size() >= 50) {
                olv_pro.setPullLoadEnable(true);
                proNowPage++;
            } else {
                olv_pro.setPullLoadEnable(false);
                MyUtil.showToast(getApplicationContext(),
                        getString(R.string.dataIsOver));
            }

        }
    }

    /**
     * 显示提示框
     */
    private void showPro() {
        // Reuses the dialog if cancelPro has not cleared it; one that is already showing is
        // cancelled, then shown again with the submit message.
        if (pro == null) {
            pro = new ProgressDialog(this);
        }
        if (pro.isShowing()) {
            pro.cancel();
        }

        pro.setMessage(getString(R.string.pro_submit));

        pro.show();
    }

    /**
     * 取消提示框
     */
    private void cancelPro() {

        // The finally block clears the field even if cancel throws, so any later showPro starts
        // from a new dialog and repeated calls do nothing.
        try {
            if (pro != null) {
                pro.cancel();
            }
        } finally {
            pro = null;
        }

    }

    @Override
    public void onClick(View v) {
        // Taps from views registered with this activity end up here; relay and any other id reach
        // the default branch.
        switch (v.getId()) {
            case R.id.iv_top_back1:
                finish();
                break;

            case R.id.iv_img:
                // 系列 详情
                it = new Intent(getApplicationContext(), SeriesInfoActivity.class);
                // The series detail screen gets its url, id and name as extras, all taken from
                // typeno.
                it.putExtra("url", typeno.get("seriesShowUrl").toString());
                it.putExtra("id", typeno.get("seriesId").toString());
                it.putExtra("name", typeno.get("seriesName").toString());
                startActivity(it);
                break;

            case R.id.lay_typelist:
                // Any type other than 0 toggles the category panel.
                press(3);

                break;
            case R.id.iv_search_pro:
                // 搜索
                String content = pro_key.getText().toString();
                getSearch(content);
                break;
            case R.id.lay_shaixuan:
                shaixuan();
                break;

            default:
                break;
        }
    }

    private void shaixuan() {

    }


    private void press(int type) {
        // Type 0 shows the category row and product list and hides the panel; any other value
        // toggles the panel, so GONE or INVISIBLE becomes VISIBLE and VISIBLE becomes GONE.
        if (type == 0) {// 隐藏 展示列表
            lay_category.setVisibility(View.VISIBLE);
            olv_pro.setVisibility(View.VISIBLE);

            lay.setVisibility(View.GONE);

        } else {
            if (lay.getVisibility() == View.GONE
                    || lay.getVisibility() == View.INVISIBLE) {
                lay.setVisibility(View.VISIBLE);
            } else {
                lay.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 搜索
     */
    private void getSearch(String content) {
        // Searches the series by keyword for page 0 with up to 50 rows; on status 200 the matches
        // replace the list and the list gets a new adapter.
        showPro();
        RequestParams param = new RequestParams();
        Communication con = new Communication();
        param.put("seriesId", SeriesID);
        param.put("key", content);
        param.put("pageSize", "50");
        param.put("currentPage", "0");

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.SEARTCHCONTENT, param,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String cons) {
                        super.onSuccess(cons);

                        System.out.println(cons);
                        JSONObject object;
                        try {
                            object = new JSONObject(cons);
                            int status = object.optInt("status");

                            if (status == 200) {

                                // 产品
                                JSONArray array = object.optJSONArray("data");
                                List<Map<String, Object>> listpro = new ArrayList<Map<String, Object>>();

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jp = (JSONObject) array.get(i);
                                    Map<String, Object> map1 = new HashMap<String, Object>();

                                    map1.put("id", jp.getString("id"));
                                    map1.put("productName",
                                            jp.getString("productName"));

                                    String param = "";
                                    JSONArray array1 = jp.getJSONArray("param");
                                    for (int j = 0; j < array1.length(); j++) {
                                        JSONObject jpp = (JSONObject) array1
                                                .get(j);

                                        param += jpp.getString("paramName")
                                                + ": " + jpp.getString("valuee")
                                                + "; ";

                                    }
                                    map1.put("param", param);
                                    listpro.add(map1);

                                }
                                // Clearing and refilling keeps the same list object, so proData
                                // and products see the search results as well.
                                prolistData.clear();

                                prolistData.addAll(listpro);
                                adapter = new ProductShowAdapter(prolistData, getApplicationContext());
                                olv_pro.setAdapter(adapter);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            cancelPro();
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }
                });

    }

    /**
     * Pull-to-refresh reloads the first page of the current category.
     */
    @Override
    public void onRefresh() {
        getdata();
    }
    /**
     * 刷新 获取数据
     */
    private void getdata() {
        // Refresh asks for the first page (0) of the current category, 10 rows per page.
        showPro();
        RequestParams params = new RequestParams();
        params.put("seriesId", SeriesID);
        params.put("typerId", typeID);
        params.put("currentPage", "0");
        params.put("pageSize", "10");

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.PRODUCTS, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String con) {
                        System.out.println(con);
                        JSONObject jo;
                        try {
                            jo = new JSONObject(con);
                            int status = 0;

                            // Status is compared as text, so a numeric 200 or the string "200"
                            // both give optString "200" and map to success (0); any other value
                            // maps to 1 and skips the update.
                            status = jo.optString("status").equals("200") ? 0 : 1;
                            if (status == 0) {
                                // 成功
                                JSONObject data = jo.optJSONObject("data");

                                // The server's total for this category; reshow compares it with
                                // the page size to decide on load-more.
                                countedProductNum = data.optInt("countedProductNum");

                                JSONArray array = data.optJSONArray("product");

                                List<Map<String, Object>> listpro = new ArrayList<Map<String, Object>>();

                                for (int i1 = 0; i1 < array.length(); i1++) {
                                    JSONObject jp = (JSONObject) array.get(i1);
                                    Map<String, Object> map1 = new HashMap<String, Object>();

                                    map1.put("id", jp.getString("id"));
                                    map1.put("productName", jp.getString("productName"));

                                    String param = "";
                                    JSONArray array1 = jp.getJSONArray("param");
                                    for (int j = 0; j < array1.length(); j++) {
                                        JSONObject jpp = (JSONObject) array1.get(j);

                                        param += jpp.getString("paramName") + ": " + jpp.getString("valuee") + "; ";

                                    }
                                    map1.put("param", param);
                                    listpro.add(map1);
                                }
                                // This is also the path a category tap takes, because showfenlei
                                // calls getdata.
                                reshow(listpro, countedProductNum);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            cancelPro();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String con) {
                        cancelPro();
                        super.onFailure(error, con);
                    }
                });

    }

    /**
     * 刷新之后显示
     */
    private void reshow(List<Map<String, Object>> listpro, int countedProductNum) {

        prolistData.clear();
        prolistData.addAll(listpro);
        adapter.notifyDataSetChanged();
        olv_pro.stopRefresh();
        proNowPage = 1;

        if (countedProductNum > listpro.size()) {
            olv_pro.setPullLoadEnable(true);
        } else {
            olv_pro.setPullLoadEnable(false);
        }
    }

    /**
     * Load-more asks for the page stored in proNowPage.
     */
    @Override
    public void onLoadMore() {
        getMoreData();
    }
    /**
     * 加载更多
     */
    private void getMoreData() {
        showPro();
        RequestParams params = new RequestParams();
        params.put("seriesId", SeriesID);
        params.put("typerId", typeID);
        // proNowPage is 1 after reshow or a first load, so the first load-more asks for the second
        // page.
        params.put("currentPage", "" + proNowPage);
        params.put("pageSize", "10");

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.PRODUCTS, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String con) {

                        System.out.println(con);
                        JSONObject jo;
                        try {
                            jo = new JSONObject(con);
                            int status = 0;

                            status = jo.optString("status").equals("200") ? 0 : 1;
                            if (status == 0) {
                                // 成功
                                JSONObject data = jo.optJSONObject("data");

                                countedProductNum = data.optInt("countedProductNum");
                                // The server's page number is used, not the one requested, and
                                // showgetMore derives the next page from it.
                                int nowPage = data.optInt("currentPage");
                                JSONArray array = data.optJSONArray("product");

                                List<Map<String, Object>> listpro = new ArrayList<Map<String, Object>>();
                                for (int i1 = 0; i1 < array.length(); i1++) {
                                    JSONObject jp = (JSONObject) array.get(i1);
                                    Map<String, Object> map1 = new HashMap<String, Object>();

                                    map1.put("id", jp.getString("id"));
                                    map1.put("productName", jp.getString("productName"));

                                    String param = "";
                                    JSONArray array1 = jp.getJSONArray("param");
                                    for (int j = 0; j < array1.length(); j++) {
                                        JSONObject jpp = (JSONObject) array1.get(j);

                                        param += jpp.getString("paramName")
                                                + ": " + jpp.getString("valuee")
                                                + "; ";

                                    }
                                    map1.put("param", param);
                                    listpro.add(map1);
                                }
                                showgetMore(listpro, nowPage);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } finally {
                            cancelPro();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String con) {

                        cancelPro();

                        super.onFailure(error, con);
                    }
                });
    }

    /**
     * 加载后显示
     */
    private void showgetMore(List<Map<String, Object>> listpro, int nowPage) {

        // Appends to the shared list, so the existing adapter only needs a notify.
        prolistData.addAll(listpro);
        adapter.notifyDataSetChanged();
        olv_pro.stopRefresh();
        // Example with a total of 25: nowPage 1 sets proNowPage to 2, and 25 > 20 keeps load-more
        // on; nowPage 2 sets it to 3, and 25 > 30 is false, so load-more stops and the dataIsOver
        // toast shows.
        proNowPage = nowPage + 1;
        if (countedProductNum > (nowPage + 1) * 10) {
            olv_pro.setPullLoadEnable(true);
        } else {
            olv_pro.setPullLoadEnable(false);
            MyUtil.showToast(getApplicationContext(), getString(R.string.dataIsOver));
        }

    }

    @Override
    public void onItemClick(
            PLA_AdapterView<?> parent,
            View view,
            int pos,
            long id) {

        // Tap positions are one ahead of prolistData indices, so position 1 maps to row 0.
        pos -= 1;
        if (prolistData != null && prolistData.size() > 0) {
            // 跳转至对应产品详情
            it = new Intent(getApplicationContext(),
                    ProductTabActivity.class);

            // The detail screen gets no extras: the tapped row map goes through app.prodetail with
            // the series id, series name and brand added. The map is the same object that sits in
            // prolistData, so those keys also appear on the row in the list.
            app.prodetail = prolistData.get(pos);
            app.prodetail.put("seriesId", SeriesID);
            app.prodetail.put("seriesName", seriesName);// 系列名字
            app.prodetail.put("brandName", brandName);// 品牌名字


            startActivity(it);
        }

    }


}
