/*
 * Runs a template search screen that switches between two modes: a list mode that shows the
 * embedded result fragment, and a search mode that shows a panel of saved history or keyword
 * suggestions plus a cancel button. Focusing or clearing the input enters search mode. Typing
 * non-empty text requests suggestions, and empty text reloads saved history, which is stored with
 * LitePal ordered by search time. Submitting from the keyboard or tapping a panel item saves the
 * keyword, returns to list mode and tells the fragment to search all its tabs. lastKeyword holds
 * the text erased by the clear button so that cancel can put it back.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.BaseRecyclerAdapter;
import com.elrebex.base.adapter.SearchHistoryAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.db.TemplateSearchHistoryModel;
import com.elrebex.base.db.model.SearchHistoryItem;
import com.elrebex.base.fragment.TemplateListFragment;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.model.DesignTemplateSearchInfo;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.KeyboardUtils;

import java.util.List;

import org.litepal.LitePal;

public class TemplateSearchActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, TextView.OnEditorActionListener {
    private EditText searchEditText;
    private ImageView classifyButton;
    private TextView cancelButton;
    private ImageView clearButton;

    // 搜索列表头布局
    private LinearLayout historyLayout;
    private TextView historyTitle;
    private RecyclerView historyRecycler;
    private SearchHistoryAdapter historyAdapter;

    // 模板列表布局
    private FrameLayout listContainer;
    // 模板列表Fragment
    private TemplateListFragment listFragment;
    // 上次搜索关键字
    private String lastKeyword;

    public static void launch(Context context) {
        // Opens with an empty keyword, item type 1, display mode 0, page type -1 and tab switching
        // allowed.
        launchWithOptions(context, "", 1, 0, -1, true);
    }

    public static void launchWithKeyword(Context context, String keyword, int itemType, int displayMode) {
        launchWithOptions(context, keyword, itemType, displayMode, -1, true);
    }

    /**
     * The extras written here are read back in onCreate and passed on to the list fragment under
     * the same keys.
     */
    public static void launchWithOptions(Context context, String keyword, int itemType, int displayMode, int pageType, boolean canSwitchTab) {
        Intent intent = new Intent(context, TemplateSearchActivity.class);
        intent.putExtra("EXTRA_SEARCH_KEYWORD", keyword);
        intent.putExtra("EXTRA_SEARCH_MODE", itemType);
        intent.putExtra("EXTRA_DISPLAY_MODE", displayMode);
        intent.putExtra("EXTRA_PAGE_INDEX", pageType);
        intent.putExtra("EXTRA_SHOW_TAB_VIEW", canSwitchTab);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return ColorUtils.parseColor("#ffffff");
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_search);
        searchEditText = findViewById(R.id.et_search);
        classifyButton = findViewById(R.id.imgv_classify);
        cancelButton = findViewById(R.id.txt_cancel);
        clearButton = findViewById(R.id.imgv_clear_text);
        historyLayout = findViewById(R.id.llayout_search_history);
        historyTitle = findViewById(R.id.txt_search_history_title);
        historyRecycler = findViewById(R.id.recyv_search_history_content);
        listContainer = findViewById(R.id.flayout_template_list_container);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        classifyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        historyLayout.setOnClickListener(this);

        Intent intent = getIntent();
        int itemType;
        // filterKeyword may become null if the keyword extra is absent; the TextUtils.isEmpty
        // checks below treat null as empty.
        String filterKeyword = "";
        int displayMode;
        int pageIndex = 0;
        boolean canSwitchTab = true;
        if (intent != null) {
            itemType = intent.getIntExtra("EXTRA_SEARCH_MODE", 1);
            filterKeyword = intent.getStringExtra("EXTRA_SEARCH_KEYWORD");
            displayMode = intent.getIntExtra("EXTRA_DISPLAY_MODE", 0);
            pageIndex = intent.getIntExtra("EXTRA_PAGE_INDEX", 0);
            canSwitchTab = intent.getBooleanExtra("EXTRA_SHOW_TAB_VIEW", true);
        } else {
            itemType = 1;
            displayMode = 0;
        }

        // 初始化模板列表Fragment
        listFragment = new TemplateListFragment();
        // The fragment receives the launch options unchanged through its arguments, so it can
        // apply the same search mode, keyword and tab settings.
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_SEARCH_MODE", itemType);
        bundle.putString("EXTRA_SEARCH_KEYWORD", filterKeyword);
        bundle.putInt("EXTRA_DISPLAY_MODE", displayMode);
        bundle.putInt("EXTRA_PAGE_INDEX", pageIndex);
        bundle.putBoolean("EXTRA_SHOW_TAB_VIEW", canSwitchTab);
        listFragment.setArguments(bundle);
        addFragment(R.id.flayout_template_list_container, listFragment);

        String hint = AppConfigManager.getInstance().getSearchKeyword();
        // An empty configured keyword keeps the layout's own hint; the search action later falls
        // back to this hint when the input is empty.
        if (!TextUtils.isEmpty(hint)) {
            searchEditText.setHint(hint);
        }

        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.setOnFocusChangeListener(this);

        // The text watcher is already attached, so presetting the keyword here also fires
        // afterTextChanged, which shows the clear button and requests suggestions for it.
        if (1 == displayMode) {
            if (!TextUtils.isEmpty(filterKeyword)) {
                // 如果是指定关键字搜索, 则预置关键字
                searchEditText.setText(filterKeyword);
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        // 搜索头列表项
        historyAdapter = new SearchHistoryAdapter();
        historyAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(RecyclerView.ViewHolder holder, String action, View view, Object data, int position) {
                if (TextUtils.equals("click", action)) {
                    // The item is looked up by the holder's current adapter position; a null item
                    // or one with empty text is ignored.
                    SearchHistoryItem searchItem = historyAdapter.getItem(holder.getAdapterPosition());
                    if (searchItem == null) {
                        return;
                    }

                    final String keyword = searchItem.getHistory();
                    if (TextUtils.isEmpty(keyword)) {
                        return;
                    }

                    saveSearchHistory(keyword);
                    KeyboardUtils.hideSoftInput(TemplateSearchActivity.this);
                    // lastKeyword is cleared so a later cancel does not restore text erased before
                    // this search. The setText that follows triggers a suggestion request, but its
                    // response is dropped because switchViewMode(0) makes the list container
                    // visible first.
                    lastKeyword = null;
                    searchEditText.setText(keyword);
                    searchEditText.clearFocus();
                    switchViewMode(0);

                    if (listFragment != null) {
                        listFragment.updateTabSelection(1);
                        listFragment.searchAllTabs(keyword, 2, null);
                        // 显示Tab
                        listFragment.updateTabVisibility(true);
                    }
                }
            }
        });
        historyRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        historyRecycler.setAdapter(historyAdapter);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (R.id.imgv_back == id) {
            // 退出界面
            finish();
        } else if (R.id.imgv_classify == id) {
            // 点击分类Icon, 显示列表布局, 隐藏取消按钮
            switchViewMode(0);
            if (listFragment != null) {
                // Toggles the fragment between tabs 0 and 1; any other tab index is left
                // unchanged.
                int tabIndex = listFragment.getAppliedPageIndex();
                if (0 == tabIndex) {
                    listFragment.updateTabSelection(1);
                } else if (1 == tabIndex) {
                    listFragment.updateTabSelection(0);
                }
            }
        } else if (R.id.txt_cancel == id) {
            // 点击取消按钮, 隐藏取消按钮, 显示分类按钮
            switchViewMode(0);
            KeyboardUtils.hideSoftInput(this);
            // Restores the text erased by the clear button. The resulting suggestion request is
            // ignored because list mode is already showing.
            if (!TextUtils.isEmpty(lastKeyword)) {
                searchEditText.setText(lastKeyword);
            }
            searchEditText.clearFocus();
        } else if (R.id.imgv_clear_text == id) {
            // 点击清除文字按钮, 切换到历史搜索
            switchViewMode(1);
            // The current text is kept before clearing. Setting empty text then runs
            // afterTextChanged, which hides the clear button and reloads saved history.
            lastKeyword = searchEditText.getText().toString();
            searchEditText.setText("");
        } else if (R.id.llayout_search_history == id) {
            KeyboardUtils.hideSoftInput(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the keyboard's search action is handled. The input text is used first, then the
        // hint; if both are empty nothing happens.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            // 点击搜索按钮
            String key = searchEditText.getText().toString();
            // 如果输入框无内容, 则使用提示内容搜索
            if (TextUtils.isEmpty(key)) {
                key = searchEditText.getHint().toString();
            }
            if (TextUtils.isEmpty(key)) {
                return false;
            }

            KeyboardUtils.hideSoftInput(textView);
            switchViewMode(0);

            if (listFragment != null) {
                listFragment.updateTabSelection(1);
                listFragment.searchAllTabs(key, 2, null);
                // 显示Tab
                listFragment.updateTabVisibility(true);
            }

            lastKeyword = null;
            saveSearchHistory(key);
        }
        // Returns false in every case, so the event is not marked as consumed by this handler.
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == searchEditText) {
            // Only gaining focus switches to search mode; losing focus leaves the current mode
            // unchanged.
            if (hasFocus) {
                // 获得焦点时显示取消按钮, 隐藏分类Icon
                switchViewMode(1);
                loadSearchHistory();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Reads the field itself rather than the Editable argument, so it sees the same text that
        // searchTemplates later compares against.
        String text = searchEditText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            clearButton.setVisibility(View.GONE);
            historyTitle.setVisibility(View.VISIBLE);
            loadSearchHistory();
        } else {
            clearButton.setVisibility(View.VISIBLE);
            searchTemplates(text);
        }
    }

    /**
     * 加载搜索记录
     */
    private void loadSearchHistory() {
        // Newest searches come first because rows are sorted by searchTime descending. A null
        // adapter or null result leaves the panel as it is.
        List<TemplateSearchHistoryModel> list = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        if (historyAdapter != null && list != null) {
            historyAdapter.setData(list);
        }
    }

    /**
     * 基于关键字搜索
     *
     * @param keyword 关键字
     */
    private void searchTemplates(final String keyword) {
        // Requests keyword suggestions for each non-empty text change; several requests may be in
        // flight at once.
        ApiManager.getInstance().searchTemplateKeywords(keyword).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateSearchInfo>>(){
            @Override
            public void onResponse(BaseListResponse<DesignTemplateSearchInfo> response) {
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    return;
                }
                // Responses are discarded when the input has changed since the request was sent,
                // or when list mode is showing. For example, typing "ab" quickly drops the reply
                // for "a", because the field no longer reads "a".
                if (!TextUtils.equals(keyword, searchEditText.getText().toString()) || listContainer.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Suggestions reuse the history panel but hide its title so they are not presented
                // as saved history.
                historyLayout.setVisibility(View.VISIBLE);
                historyTitle.setVisibility(View.GONE);

                List<DesignTemplateSearchInfo> list = response.getResultList().getList();
                if (historyAdapter != null) {
                    historyAdapter.setData(list);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable th) {
                super.onError(th);
            }
        });
    }

    /**
     * 保存搜索历史
     *
     * @param key 关键字
     */
    private void saveSearchHistory(String key) {
        // 保存到搜索历史中
        TemplateSearchHistoryModel historyModel = new TemplateSearchHistoryModel();
        historyModel.setKeyWord(key);
        // 更新当前搜索时间
        historyModel.setSearchTime(System.currentTimeMillis());
        // saveOrUpdate with keyWord=? updates the row that already holds this keyword, or saves a
        // new one, so repeating a search only refreshes its time instead of adding a duplicate.
        historyModel.saveOrUpdate("keyWord=?", key);
    }

    /**
     * 切换显示模式
     *
     * @param mode 0 - 列表模式; 1 - 搜索模式
     */
    private void switchViewMode(int mode) {
        // Mode 0 shows the list fragment and the classify icon; mode 1 shows the history or
        // suggestion panel and the cancel button. Any other value changes nothing.
        if (0 == mode) {
            classifyButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.GONE);
            historyTitle.setVisibility(View.GONE);
            historyRecycler.setVisibility(View.GONE);
        } else if (1 == mode) {
            classifyButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
            historyTitle.setVisibility(View.VISIBLE);
            historyRecycler.setVisibility(View.VISIBLE);
        }
    }
}
