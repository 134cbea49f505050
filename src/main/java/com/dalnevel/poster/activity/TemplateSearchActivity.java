/*
 * Opens a template search screen. The static starters pack a keyword, a search mode and a display
 * mode into the intent, and onCreate reads them back and passes them on as the arguments of a
 * single TemplateSearchFragment placed in the container.
 */
package com.dalnevel.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.dalnevel.poster.fragment.TemplateSearchFragment;
import com.dalnevel.poster.util.ColorUtils;
import com.pinma.poster.R;

/**
 * TemplateSearchActivity
 * 模板搜索界面
 */
public class TemplateSearchActivity extends BaseFragmentActivity {

    /**
     * 以“推荐”关键词打开搜索界面
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        // Starts with the recommended keyword, search mode 1 and display mode 0, the same mode
        // defaults that onCreate falls back to.
        startWithKeyword(context, "推荐", 1, 0);
    }

    /**
     * 传递关键词搜索
     *
     * @param context     上下文
     * @param keyword     关键词
     * @param searchMode  搜索模式
     * @param displayMode 显示方式
     */
    public static void startWithKeyword(Context context, String keyword, int searchMode, int displayMode) {
        Intent intent = new Intent(context, TemplateSearchActivity.class);
        intent.putExtra("EXTRA_SEARCH_KEYWORD", keyword);
        intent.putExtra("EXTRA_SEARCH_MODE", searchMode);
        intent.putExtra("EXTRA_DISPLAY_MODE", displayMode);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return ColorUtils.parseColor("#ffffff");
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_template_search);
        ButterKnife.bind(this);
        // These defaults hold only when there is no intent at all; an intent without the keyword
        // extra still makes getStringExtra return null.
        String keyword = "";
        int searchMode = 1;
        int displayMode = 0;
        Intent intent = getIntent();
        if (null != intent) {
            searchMode = intent.getIntExtra("EXTRA_SEARCH_MODE", 1);
            keyword = intent.getStringExtra("EXTRA_SEARCH_KEYWORD");
            displayMode = intent.getIntExtra("EXTRA_DISPLAY_MODE", 0);
        }

        TemplateSearchFragment fragment = new TemplateSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_SEARCH_MODE", searchMode);
        bundle.putString("EXTRA_SEARCH_KEYWORD", keyword);
        bundle.putInt("EXTRA_DISPLAY_MODE", displayMode);
        // The same extra keys are reused for the fragment bundle, and this screen always sets the
        // show-view flag to true.
        bundle.putBoolean("EXTRA_SHOW_VIEW", true);
        fragment.setArguments(bundle);
        addFragment(R.id.flayout_container, fragment);
    }

}
