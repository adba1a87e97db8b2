/*
 * Lets the user pick a country or region and returns it to the caller. onCreate looks up views,
 * binds listeners, starts a CountryCodeRequest and applies theme colours from UiThemeConfig. On
 * success the entries are split into groups by index letter, indexMap records each letter's group
 * position, and CountryListAdapter shows the groups fully expanded. The SideBar jumps to a
 * letter's group through indexMap, and tapping a country sets RESULT_OK with code and country
 * extras and finishes. groups, indexMap and the theme flags are shared by the loading code, the
 * listeners and the adapter.
 */
package com.jalnelix.login.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.common.UiThemeConfig;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.net.request.CountryCodeRequest;
import com.jalnelix.login.ui.R;
import com.jalnelix.login.ui.view.SideBar;
import com.jalnelix.login.ui.view.SuspendExpandableListView;
import com.jalnelix.login.util.ToastUtil;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *选择国家及地区页面
 */
public class SelectCountryActivity extends WdLoginBaseActivity implements View.OnClickListener {

    /**
     * 国家和地区列表
     */
    private SuspendExpandableListView countryList;

    /**
     * 保存没组获取的对象
     */
    private List<CountryItem> currentGroup;

    /**
     * 保存完整的国家列表对象
     */
    private List<List<CountryItem>> groups;

    /**
     * 保存获取到的索引和索引位置
     */
    private Map<String,Integer> indexMap;

    /**
     * 顶部工具栏
     */
    private RelativeLayout toolBarContainer;

    /**
     * 主容器
     */
    private FrameLayout selectContainer;

    /**
     * 列表内容容器
     */
    private LinearLayout parentContainer;

    /**
     * 页面标题
     */
    private TextView titleView;

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 滑动字母索引条
     */
    private SideBar sideBar;


    /**
     * listView item的背景颜色
     */
    private int itemBackgroundColor;

    /**
     * listView 是否含有listView item的背景颜色
     */
    private boolean hasItemBackground = false;
    /**
     * 索引的颜色
     */
    private int indexColor;

    /**
     * 是否设置了索引颜色
     */
    private boolean hasIndexColor = false;

    /**
     * findViews must run before bindListeners and applyTheme, which both use the looked-up views.
     * The status bar handling applies only when LoginManager reports a logged-in user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vd_login_select_country);
        findViews();
        bindListeners();
        loadCountries();
        applyTheme();
        if (LoginManager.getInstance().isLoggedIn()){
            enableTranslucentStatusBar();
            adjustViewForStatusBar(findViewById(R.id.tool_bar));
        }
    }

    /**
     * 加载国家和地区列表及索引
     */
    private void loadCountries() {
        //data set
        currentGroup = new ArrayList<>();
        // groups and indexMap start empty before the request, so the adapter sees no groups until
        // the success callback fills them.
        groups = new ArrayList<>();
        indexMap = new HashMap<>();

        CountryCodeRequest.builder().build().execute(new TaskCallback() {
            @Override
            public void onSuccess(Object object) {
                //成功
                List countryCodes = (List) object;
                // Round-trips the result through JSON text so each entry can be read as a
                // JSONObject by its keys: i for the index letter, c for the area code and n for
                // the name.
                JSONArray jsonArray = JSON.parseArray(JSON.toJSONString(countryCodes));
                // j counts the groups started so far, so each new letter is mapped to the position
                // its group will take in groups.
                int j = 0;
                //索引字母
                String indexLetter = "";
                // Entries must arrive with each letter contiguous. For letters A, A, B: the first
                // A differs from the empty start letter, so A maps to 0 and starts a group; the
                // second A joins it; B maps to 1, the A group is added to groups and B starts a
                // new one, which is added as the last entry. A letter that comes back later starts
                // another group, and its indexMap entry is replaced.
                for (int i = 0; i < jsonArray.size(); i++) {
                    try {
                        //索引字母
                        String currentIndexLetter = jsonArray.getJSONObject(i).getString("i");
                        //索引字母跟新获得的索引相同放到同一个主按钮的下面
                        if (indexLetter.equalsIgnoreCase(currentIndexLetter)) {
                            //国家和地区对象
                            CountryItem countryItem = new CountryItem();
                            countryItem.indexLetter = indexLetter;
                            countryItem.areaCode = jsonArray.getJSONObject(i).getInteger("c");
                            countryItem.countryName = jsonArray.getJSONObject(i).getString("n");
                            //放在同一个主按钮的下面
                            currentGroup.add(countryItem);
                        } else {
                            //保存
                            indexMap.put(currentIndexLetter, j);
                            j++;
                            //如果是下一个主按钮，则需要把上一个主按钮对应的数据加入到groups集合。
                            if (currentGroup.size() > 0) {
                                groups.add(currentGroup);
                                currentGroup = new ArrayList<>();
                            }
                            indexLetter = currentIndexLetter;
                            //加入到下一个主按钮下面的第一个国家
                            CountryItem countryItem = new CountryItem();
                            countryItem.indexLetter = currentIndexLetter;
                            countryItem.areaCode = jsonArray.getJSONObject(i).getInteger("c");
                            countryItem.countryName = jsonArray.getJSONObject(i).getString("n");
                            currentGroup.add(countryItem);
                        }
                        //最后一个数据加入
                        if (i == jsonArray.size() - 1) {
                            groups.add(currentGroup);
                        }
                        // Runs for every entry, so the adapter is replaced and the groups
                        // re-expanded on each pass; after the final entry it covers every group.
                        countryList.setAdapter(new CountryListAdapter());
                        countryList.setSuspendEnabled(true);
                        // Returning true consumes group clicks, so tapping a header cannot
                        // collapse its group.
                        countryList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                //不做点击
                                return true;
                            }
                        });
                        // Expands every group so all countries stay visible under their letter
                        // headers.
                        for (int m = 0; m < groups.size(); m++) {
                            countryList.expandGroup(m);
                        }
                    } catch (Exception e) {
                        // An exception on one entry, such as a missing area code, is printed, and
                        // the loop goes on with the next entry.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Status status) {
                //失败
            }
        });
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        //返回btn click
        backButton.setOnClickListener(this);
        //选择国家，返回结果
        countryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition,
                                        int childPosition, long l) {
                // The click positions index straight into groups, the same lists the adapter
                // shows.
                CountryItem countryItem = groups.get(groupPosition).get(childPosition);
                Intent intent = new Intent();
                // code is the area code with a plus sign, so areaCode 44 returns +44.
                intent.putExtra("code", "+" + countryItem.areaCode);
                intent.putExtra("country", countryItem.countryName);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
        });
        //绑定监听，当前选中的缩影
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                try {
                    // Selects the first country of the letter's group. For a letter with no entry
                    // indexMap.get returns null, and unboxing it to int throws the
                    // NullPointerException caught below, which shows a toast instead.
                    countryList.setSelectedChild(indexMap.get(s), 0, true);
                }catch (NullPointerException e){
                    ToastUtil.show(SelectCountryActivity.this,"没有对应的国家~");
                }
            }
        });
    }

    /**
     * 获取控件
     */
    private void findViews() {
        countryList = (SuspendExpandableListView) findViewById(R.id.country_list);
        toolBarContainer = (RelativeLayout) findViewById(R.id.tool_bar_title_container);
        selectContainer = (FrameLayout) findViewById(R.id.select_country_container);
        parentContainer = (LinearLayout) findViewById(R.id.parent_container);
        titleView = (TextView) findViewById(R.id.tool_bar_title);
        backButton = (ImageView) findViewById(R.id.tool_bar_back);
        sideBar = (SideBar) findViewById(R.id.side_bar);
        // 设置页面标题
        titleView.setText("请选择国家和地区");
    }

    /**
     * 初始化页面的主题色
     */
    private void applyTheme() {
        // Each theme group is a list of maps from a key to a resource id, and the ids are resolved
        // through getResources here.
        List<HashMap<String, Integer>> toolBarTheme = UiThemeConfig.themeGroups.get("toolbar");
        List<HashMap<String, Integer>> selectCountryTheme = UiThemeConfig.themeGroups.get("selectCountry");
        List<HashMap<String, Integer>> appTheme = UiThemeConfig.themeGroups.get("app");
        int toolBarSize = UiThemeConfig.themeGroups.get("toolbar").size();
        int selectCountrySize = UiThemeConfig.themeGroups.get("selectCountry").size();
        int appSize = UiThemeConfig.themeGroups.get("app").size();
        if (toolBarSize > 0) {
            for (int i = 0; i < toolBarSize; i++) {
                // Within one map only the first matching key among backgroundColor, textColor and
                // background takes effect; later maps in the list can override earlier ones.
                if (toolBarTheme.get(i).containsKey("backgroundColor")) {
                    findViewById(R.id.tool_bar).setBackgroundColor(getResources().getColor(toolBarTheme.get(i).get("backgroundColor")));
                    backButton.setBackgroundColor(getResources().getColor(toolBarTheme.get(i).get("backgroundColor")));
                } else if (toolBarTheme.get(i).containsKey("textColor")) {
                    titleView.setTextColor(getResources().getColor(toolBarTheme.get(i).get("textColor")));
                } else if (toolBarTheme.get(i).containsKey("background")) {
                    findViewById(R.id.tool_bar).setBackgroundDrawable(getResources().getDrawable(toolBarTheme.get(i).get("background")));
                }
            }
        }
        if (selectCountrySize > 0) {
            for (int i = 0; i < selectCountrySize; i++) {
                if (selectCountryTheme.get(i).containsKey("selectIndexColor")) {
                    // Only records the flag and colour; getGroupView applies them when it binds
                    // each header.
                    hasIndexColor = true;
                    indexColor = getResources().getColor(selectCountryTheme.get(i).get("selectIndexColor"));
                }
            }
        }
        if (appSize > 0) {
            for (int i = 0; i < appSize; i++) {
                if (appTheme.get(i).containsKey("backgroundColor")) {
                    // Paints the list container and side bar now, and hasItemBackground makes
                    // getChildView paint each row as well.
                    hasItemBackground = true;
                    itemBackgroundColor = getResources().getColor(appTheme.get(i).get("backgroundColor"));
                    parentContainer.setBackgroundColor(itemBackgroundColor);
                    sideBar.setBackgroundColor(itemBackgroundColor);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tool_bar_back) { //工具栏返回按钮
            finish();
        }
    }

    /**
     * One selectable entry; its indexLetter also labels its group's header.
     */
    public static class CountryItem {
        public String indexLetter;//索引字母
        public int areaCode;//国家地区编码
        public String countryName;//国家地区名称
    }

    /**
     * 国家和地区列表适配器
     */
    private class CountryListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // The null checks let the adapter answer before groups has been created.
            return groups != null ? groups.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groups != null && groupPosition >= 0 && groupPosition < groups.size()) {
                List items = groups.get(groupPosition);
                if (items != null) {
                    return items.size();
                }
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups != null && groupPosition >= 0 && groupPosition < groups.size() ?
                    groups.get(groupPosition) : null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (groups != null && groupPosition >= 0 && groupPosition < groups.size()) {
                List items = groups.get(groupPosition);
                if (items != null && childPosition >= 0 && childPosition < items.size()) {
                    return items.get(childPosition);
                }
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds returns false, so they hold only for the
            // current data.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * 主目录
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            //每组的view
            if (groupPosition >= 0 && groupPosition < groups.size()) {
                // Reuses convertView when given. Inflating with countryList as parent and
                // attachToRoot false applies the list's layout params without adding the view.
                if (convertView == null) {
                    convertView = LayoutInflater.from(SelectCountryActivity.this).
                            inflate(R.layout.vd_login_country_item_index, countryList, false);
                }
                List items = (List) getGroup(groupPosition);
                TextView indexName = (TextView) convertView.findViewById(R.id.index_name);
                LinearLayout indexContainer = (LinearLayout) convertView.findViewById(R.id.country_index_container);
                // The header text comes from the first item of the group; each group is created
                // holding its first item.
                CountryItem countryItem = (CountryItem) items.get(0);
                indexName.setText(countryItem.indexLetter);
                //如果用户设置过，则设置索引背景颜色
                if (hasIndexColor) {
                    indexContainer.setBackgroundColor(indexColor);
                }
                return convertView;
            }
            return null;
        }

        /**
         * 子目录
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            //子view
            if (groups != null && groupPosition >= 0 && groupPosition < groups.size()) {
                List items = groups.get(groupPosition);
                if (items != null && childPosition >= 0 && childPosition < items.size()) {
                    if (convertView == null) {
                        // Rows are inflated with no parent, unlike the headers.
                        convertView = LayoutInflater.from(SelectCountryActivity.this).inflate(R.layout.vd_login_country_item, null);
                    }
                    CountryItem countryItem = (CountryItem) getChild(groupPosition, childPosition);
                    RelativeLayout itemContainer = (RelativeLayout) convertView.findViewById(R.id.item_container);
                    //如果设置过颜色，则设置item背景颜色
                    if (hasItemBackground) {
                        itemContainer.setBackgroundColor(itemBackgroundColor);
                    }

                    TextView countryName = (TextView) convertView.findViewById(R.id.country_name);
                    TextView areaCode = (TextView) convertView.findViewById(R.id.code);
                    countryName.setText(countryItem.countryName);
                    // Shows the area code with a plus sign, matching the code extra returned on
                    // click.
                    areaCode.setText("+" + countryItem.areaCode);
                    return convertView;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }
}
