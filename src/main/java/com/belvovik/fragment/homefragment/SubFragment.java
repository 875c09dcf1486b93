/*
 * Shows the user's subscribed modules as a three-column grid, with a banner header holding an ad
 * carousel and a search box, plus pull-to-refresh, delete, and long-press drag reordering.
 * onCreateView calls init to wire the views and then getDatas to fill the shared list from the
 * server; getDatas appends a trailing "添加" (add) tile after the modules. Adapter position 0 is the
 * header, so adapter position p maps to listSubscribe index p-1, and the add tile sits at position
 * listSubscribe.size(). The list, adapter, refresh view, application and edit flag are static so
 * that exitEdit, saveList and Exithandler can reach them without an instance. Leaving edit mode
 * sends the current module order back to the server.
 */
package com.belvovik.fragment.homefragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvovik.MainActivity;
import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.SeriesmainActivity;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.model.ADInfo;
import com.belvovik.model.Products;
import com.belvovik.model.Subscribe;
import com.belvovik.ui.SearchListActivity;
import com.belvovik.ui.module.ModuleListActivity;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;
import com.belvovik.until.VibratorUtil;
import com.belvovik.view.ImageCycleView;
import com.belvovik.view.xrefreshview.CustomGifHeader;
import com.belvovik.view.xrefreshview.XRefreshView;
import com.belvovik.view.xrefreshview.helper.MyItemTouchCallback;
import com.belvovik.view.xrefreshview.helper.OnRecyclerItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Fragment
 *
 */
public class SubFragment extends Fragment implements View.OnClickListener, MyItemTouchCallback.OnDragListener, SimpleAdapter.OnSingleItemClickListener {

    private static SimpleAdapter simpleAdapter;
    private static XRefreshView xRefreshView;
    private RecyclerView recyclerView;
    private View view;
    private Context context;
    /**
     * Shared by every instance and kept across view recreation. Callers of getDatas clear it
     * first, because getDatas only appends.
     */
    private static List<Subscribe> listSubscribe = new ArrayList<>();
    /**
     * True while the grid is in drag/delete mode. It blocks normal item clicks and makes the back
     * key leave edit mode.
     */
    private static boolean isEditShow = false;

    private ItemTouchHelper itemTouchHelper;
    private static MyApplication app;
    private View headerView;
    private ImageCycleView ad_view;
    private EditText search;

    private GridLayoutManager layoutManager;

    private RadioGroup edit_bottom;
    private RadioButton edit_add;
    private SimpleAdapter.OnSingleItemClickListener itemClickListener;
    private RadioButton edit_cancal;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_sub, null);

        // This must be set before getDatas, because the request reads app.userbean for the user
        // id.
        app = (MyApplication) getActivity().getApplication();
        // The static list still holds the previous view's items, so it is emptied before the new
        // adapter is built on it.
        listSubscribe.clear();
        context = getActivity();
        init();
        getDatas();

        // The key listener only receives the back key while the root view has focus, so focus is
        // requested first.
        view.getRootView().setFocusableInTouchMode(true);
        view.getRootView().requestFocus();
        view.getRootView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // In edit mode, back ends editing and consumes the key. Otherwise it returns false
                // and normal back handling runs.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isEditShow) {
                        exitEdit();
                        return true;
                    }
                }
                return false;
            }
        });


        return view;
    }

    /**
     * Builds the grid and header, the edit bar, the ad carousel, drag support, click handling and
     * pull-to-refresh. The header is created through the adapter before setAdapter, so the header
     * takes position 0.
     */
    private void init() {
        xRefreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);
        xRefreshView.setPullLoadEnable(false);
        //是否开启自动加载更多，
        xRefreshView.enableRecyclerViewPullUp(false);
        xRefreshView.isStopLoadMore();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_test_rv);
        recyclerView.setHasFixedSize(true);
        simpleAdapter = new SimpleAdapter(listSubscribe, context, this);
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        headerView = simpleAdapter.setHeaderView(R.layout.bannerview, recyclerView);


        //底部编辑按钮
        edit_bottom = (RadioGroup) view.findViewById(R.id.edit_bottom);
        edit_add = (RadioButton) view.findViewById(R.id.edit_add);
        edit_cancal = (RadioButton) view.findViewById(R.id.edit_cancal);
        // Opens the module picker with request 1000, which onActivityResult watches to reload the
        // list.
        edit_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, ModuleListActivity.class);
                startActivityForResult(it, 1000);
            }
        });
        //完成
        edit_cancal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitEdit();
            }
        });
        //初始化广告
        Display currentDisplay = getActivity().getWindowManager().getDefaultDisplay();
        int width = currentDisplay.getWidth();
        ad_view = (ImageCycleView) headerView.findViewById(R.id.ad_view);
        // The banner height follows the screen width at a 1.6 ratio. For example, width 1080 gives
        // height 675.
        ad_view.getLayoutParams().height = (int) (width / 1.6f);
        search = (EditText) headerView.findViewById(R.id.et_ques);
        ImageView iv_searchqus = (ImageView) headerView.findViewById(R.id.iv_searchqus);
        iv_searchqus.setOnClickListener(this);
        // The ad list comes from application state, so it must be loaded before this fragment is
        // created.
        ArrayList<ADInfo> advertisementList = (ArrayList<ADInfo>) app.advertisementList;
        ad_view.setImageResources(advertisementList, imageCycleViewListener);
        //设置xRecyclerView的各种属性
        CustomGifHeader header = new CustomGifHeader(context);
        xRefreshView.setCustomHeaderView(header);
        recyclerView.setAdapter(simpleAdapter);
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setMoveForHorizontal(false);

        // The fragment is registered as drag listener, but its onFinishDrag does nothing; the
        // reordered order is saved only in saveList.
        itemTouchHelper = new ItemTouchHelper(new MyItemTouchCallback(getActivity(), simpleAdapter).setOnDragListener(this));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                // Position 0 is the banner header, which cannot be dragged.
                if (vh.getLayoutPosition() == 0) {
                    return;
                }
                // Position size() is the add tile, which also starts neither editing nor drag.
                if (vh.getLayoutPosition() == listSubscribe.size()) {
                    return;
                }
                System.out.println("vh.getLayoutPosition();" + vh.getLayoutPosition());
                int position = vh.getLayoutPosition();
                // Edit mode is entered before startDrag, so the other tiles are rebound in edit
                // state as the drag begins.
                enterEditshow(vh, position);
                itemTouchHelper.startDrag(vh);


            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                if (isEditShow) {
                    return;
                }
                if (vh.getLayoutPosition() == 0) {
                    return;
                }

                // Positions from size() upward are the add tile, which opens the module picker.
                // Smaller positions open that module's list, using index position-1 to skip the
                // header.
                if (vh.getLayoutPosition() >= listSubscribe.size()) {
                    Intent it = new Intent(context, ModuleListActivity.class);
                    startActivityForResult(it, 1000);

                } else {
                    Intent intent = new Intent(context, ByModuleldListActivity.class);
                    intent.putExtra("moduleld", listSubscribe.get(vh.getLayoutPosition() - 1).getModuleId());
                    intent.putExtra("moduleName", listSubscribe.get((vh.getLayoutPosition() - 1)).getMname());
                    startActivity(intent);

                }

            }
        });

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(final boolean isPullDown) {
                //加载数据
                listSubscribe.clear();
                getDatas();
            }
        });


    }

    /**
     * Reverses enterEditshow by letting the refresh view intercept touches again and redrawing
     * tiles in normal state. It then sends message 1001 to a new MainActivity handler and saves
     * the current order.
     */
    private static void exitEdit() {
        xRefreshView.disallowInterceptTouchEvent(false);
        simpleAdapter.setIsshow(false);
        simpleAdapter.notifyDataSetChanged();
        isEditShow = false;
        new MainActivity.MyHandler().sendEmptyMessage(1001);
        saveList();
    }

    /**
     * Builds the IdArray parameter from every entry except the last, the add tile. For example,
     * ids 5, 8, 3 plus the add tile give "[5,8,3]". With only the add tile, or an empty list, the
     * loop does not run and the value is "[]".
     */
    private static void saveList() {
        System.out.println(listSubscribe);
        // 最后一项是"添加"按钮，不参与排序
        String infomation = "[";
        for (int i = 0; i < listSubscribe.size() - 1; i++) {
            infomation = infomation + listSubscribe.get(i).getModuleId();
            // A comma goes after each id except the one at size-2, which is the last real module.
            if (i != listSubscribe.size() - 2) {
                infomation = infomation + ",";
            }
        }
        infomation = infomation + "]";

        RequestParams params = new RequestParams();
        params.put("userId", app.userbean.getUserId());
        params.put("IdArray", infomation);
        AsyncHttpClient client = new AsyncHttpClient();
        // The response is only printed; nothing on the screen depends on the save succeeding.
        client.get(Communication.XIUGAISHUNXU,
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        System.out.println(result);
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                    }

                });
    }


    /**
     * Runs only once per edit session. It stops the refresh view from taking touches so dragging
     * works, and sends message 1000 to the activity handler. It then switches the adapter to edit
     * display and vibrates for 40 ms.
     */
    private void enterEditshow(RecyclerView.ViewHolder vh, int position) {
        if (isEditShow == false) {
            xRefreshView.disallowInterceptTouchEvent(true);
            myHandler.sendEmptyMessage(1000);
            simpleAdapter.setIsshow(true);
            int pos = position;
            // The tiles on both sides of the pressed one are rebound, but not the pressed one
            // itself. For example, position 3 with size 5 notifies 2, 1, then 4, 5.
            while (pos > 1) {
                pos--;
                simpleAdapter.notifyItemChanged(pos);
            }
            int posi = position;
            System.out.println("listSubscribe.size" + listSubscribe.size());
            while (posi < listSubscribe.size()) {
                posi++;
                simpleAdapter.notifyItemChanged(posi);
            }
            VibratorUtil.Vibrate(getActivity(), 40L);
            isEditShow = true;
        }
    }

    /**
     * Appends the add tile, which has only a name, so its module id stays at the class default.
     */
    private void initData() {
        Subscribe sch = new Subscribe();
        sch.setMname("添加");
        listSubscribe.add(sch);
    }


    /**
     * Fetches up to 50 modules (page 0) for the current user and appends them to listSubscribe. It
     * does not clear the list. Callers clear it first.
     */
    public void getDatas() {

        RequestParams params = new RequestParams();
        params.put("userId", app.userbean.getUserId());
        params.put("currentPage", "0");
        params.put("pageSize", "50");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.USERMODULELIST,
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String result) {
                        System.out.println("content zz" + result);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(result);

                            int state = json.optInt("RtnCode");
                            // Both 1 and 200 count as success. On any other code nothing is added,
                            // not even the add tile.
                            if (state == 1 || state == 200) {
                                // A missing moduleList throws JSONException, which is caught
                                // below, and the finally block still refreshes the view.
                                JSONArray array = json.getJSONArray("moduleList");
                                if (listSubscribe == null) {
                                    listSubscribe = new ArrayList<>();
                                }
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsons = (JSONObject) array.opt(i);
                                        Subscribe subscribe = new Subscribe();
                                        subscribe.setModuleId(jsons.optInt("moduleId"));
                                        subscribe.setMname(jsons.optString("mname"));
                                        subscribe.setPicUrl(jsons.optString("picUrl"));
                                        subscribe.setCreateTime(jsons.optString("createTime"));
                                        subscribe.setOrderNum(jsons.optInt("orderNum"));
                                        listSubscribe.add(subscribe);
                                    }
                                }

                                // The add tile is appended only if the list is empty or its last
                                // name is not "添加". This keeps one add tile at the end.
                                if (listSubscribe.size() == 0 || !listSubscribe.get(listSubscribe.size() - 1).getMname().equals("添加")) {
                                    initData();
                                }
                                System.out.println("listSubscribe.sizes" + listSubscribe.size());

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on success, on a bad code and on a parse error alike, so the
                            // refresh spinner always stops.
                            simpleAdapter.notifyDataSetChanged();
                            xRefreshView.stopRefresh();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String s) {
                        xRefreshView.stopRefresh();
                        Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT)
                                .show();
                    }

                });

    }

    @Override
    public void onFinishDrag() {

    }

    /**
     * 删除子件
     */

    @Override
    public void deldete(final int position) {
        System.out.println("删除子件");
        // The id is read now, but the callback reads the name and removes at the same index later,
        // so the list must not shift in between.
        int moduleId = listSubscribe.get(position).getModuleId();
        RequestParams params = new RequestParams();
        params.put("userId", app.userbean.getUserId());
        params.put("moduleId", "" + moduleId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.DELSUBSCRIBE,
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int state = json.optInt("RtnCode");
                            if (state == 1) {
                                Toast.makeText(getActivity(), listSubscribe.get(position).getMname() + "已删除", Toast.LENGTH_SHORT).show();
                                listSubscribe.remove(position);
                                simpleAdapter.notifyDataSetChanged();
                            } else {
                                // On any other code, the server's RtnMsg is shown and the list is
                                // left unchanged.
                                String errorMessage = json.optString("RtnMsg");
                                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                    }

                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Both add buttons use request 1000. The result code is not checked, so the list reloads
        // even if module selection was cancelled. Edit mode, if on, ends and saves the order
        // before the list is cleared.
        if (requestCode == 1000) {
            if (isEditShow) {
                exitEdit();
            }
            listSubscribe.clear();
            getDatas();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_searchqus:
                search();
                break;
            default:
                break;
        }
    }

    //搜索
    private void search() {
        // An empty keyword only shows a prompt and sends no request.
        final String keyword = search.getText().toString();

        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(context, "请输入搜索关键字", Toast.LENGTH_SHORT)
                    .show();
        } else {

            RequestParams params = new RequestParams();
            params.put("keyword", keyword);
            AsyncHttpClient client = new AsyncHttpClient();
            // Results are passed to SearchListActivity through app.searchResult, not through the
            // intent.
            client.get(Communication.SEARCH,
                    params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String result) {
                            boolean isSuccess = false;
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result);
                                String IsOK = json.getString("status");
                                // The status comes as a string and is parsed to an int. A
                                // non-numeric value throws and ends up in the catch.
                                int status = Integer.parseInt(IsOK);
                                if (status == 200) {
                                    // isSuccess is set as soon as status is 200, before data is
                                    // read. After that, neither an exception nor an empty result
                                    // brings up the "没有找到相关内容" toast.
                                    isSuccess = true;
                                    Products searchResult = new Products();
                                    JSONObject data = json
                                            .getJSONObject("data");
                                    JSONArray proarray = data
                                            .getJSONArray("product");
                                    JSONArray serarray = data
                                            .getJSONArray("series");
                                    int piro = 0;
                                    int pser = 0;
                                    if (proarray != null && proarray.length() > 0) {
                                        piro = proarray.length();
                                        searchResult.setProducts(MyUtil
                                                .returnJsonList(proarray));

                                    }
                                    if (serarray != null && serarray.length() > 0) {
                                        pser = serarray.length();
                                        searchResult.setTypes(MyUtil
                                                .returnJsonList(serarray));
                                    }

                                    // Either products or series alone are enough to open the
                                    // result list. If both are empty, the no-match toast is shown
                                    // instead.
                                    if (piro > 0 || pser > 0) {
                                        app.searchResult = searchResult;
                                        Intent it = new Intent(context,
                                                SearchListActivity.class);
                                        startActivity(it);
                                    } else {
                                        Toast.makeText(context, "没有符合条件的结果",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The search box is cleared whatever the outcome.
                                search.setText("");
                                if (!isSuccess) {
                                    Toast.makeText(context, "没有找到相关内容",
                                            Toast.LENGTH_SHORT).show();

                                }

                            }
                            super.onSuccess(result);
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            Toast.makeText(context, "数据请求失败，请重试",
                                    Toast.LENGTH_SHORT).show();
                            super.onFailure(t, strMsg);
                            search.setText("");

                        }

                    });
        }

    }

    /**
     * Handles the ad carousel. A click stores the ad's series details in app.typeno and passes
     * brand id and name as extras to the series screen. Images load from Communication.HOST plus
     * the ad's relative URL.
     */
    ImageCycleView.ImageCycleViewListener imageCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int postion, View imageView) {
            Intent in = new Intent(context, SeriesmainActivity.class);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("seriesName", info.getSeriesName());
            map.put("seriesId", info.getSeriesId());
            map.put("imgUrl", info.getUrl());
            map.put("seriesShowUrl", "");
            app.typeno = map;
            in.putExtra("brandId", info.getBrandId());
            in.putExtra("brandName", info.getBrandName());
            startActivity(in);
            // The carousel is pushed right after the series screen is started.
            ad_view.pushImageCycle();

        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(Communication.HOST + imageURL, imageView);//ImageLoader内部将从缓存或获取新图片
        }

        @Override
        public void diaplayTextv(ADInfo info) {

        }
    };
    /**
     * Used by enterEditshow to send message 1000; exitEdit is static and creates its own handler
     * instead.
     */
    private MainActivity.MyHandler myHandler = new MainActivity.MyHandler();

    /**
     * A static handler through which message 1000 ends edit mode through exitEdit, which also
     * saves the order. It uses only the static fields, so it needs no fragment instance.
     */
    public static class Exithandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1000:
                    exitEdit();

                    break;

                default:
                    break;
            }
        }
    }


}
