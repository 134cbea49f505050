/*
 * Hosts a two-page painting screen, advanced painting and template inspiration, inside a
 * ViewPager2 whose swiping is turned off, so tab taps and callbacks do all the paging. Both
 * fragments are kept in fields and reused after restoration. As a result, template picks from the
 * list, from a template screen's result, and page jumps from the painting fragment all act on the
 * same instances. A reference photo arrives through two chained results: the picked path is loaded
 * as a scaled bitmap and sent to a transform screen, and the returned crop values plus that bitmap
 * go to the painting fragment. A user who is not logged in is sent to login, and events 4 and 6
 * close the screen.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.fragment.AIPaintingAdvancedFragment;
import com.elrebex.base.fragment.AIPaintingTemplateListFragment;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.manager.ToolManager;
import com.elrebex.base.model.AIPaintingRatioDetail;
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;

import java.util.ArrayList;

public class AIPaintingAdvancedActivity extends BaseFragmentActivity implements View.OnClickListener, AIPaintingAdvancedFragment.OnInspirationListener, AIPaintingTemplateListFragment.OnTemplateSelectListener {
    private ConstraintLayout topBar;
    private TextView advancedTab;
    private TextView inspirationTab;
    private ViewPager2 contentPager;

    private AIPaintingAdvancedFragment paintingFragment;
    private AIPaintingTemplateListFragment templateFragment;

    /**
     * Mirrors the pager's selected page (0 is advanced, 1 is inspiration). onPageSelected keeps it
     * current, and onClick reads it to skip switching to the page already shown.
     */
    private int currentPage = 0;

    /**
     * Holds the bitmap loaded after photo picking until the transform result arrives; the 4004
     * branch hands this same bitmap to the fragment.
     */
    private Bitmap sourceBitmap = null;

    /**
     * pageIndex picks the starting page. The prompt is applied only when onCreate builds a new
     * painting fragment.
     */
    public static void start(Context context, int pageIndex, String prompt) {
        Intent intent = new Intent(context, AIPaintingAdvancedActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
        intent.putExtra("EXTRA_AI_PAINTING_PROMPT", prompt);
        context.startActivity(intent);
    }

    /**
     * Applies a template to the painting fragment: prompt, optional style, a cleared reference
     * image and the template's ratio, then shows page 0. A null template changes nothing.
     */
    @Override
    public void onTemplateSelected(AIPaintingTemplateContent templateContent) {
        if(templateContent == null) {
            return;
        }

        // 更新提示词并切换至高级paint页面
        paintingFragment.setPrompt(templateContent.prompt);
        // An empty style keeps the fragment's current style; otherwise the text is parsed as an
        // int style id.
        if(!TextUtils.isEmpty(templateContent.style)) {
            int styleId = Integer.parseInt(templateContent.style);
            paintingFragment.selectStyle(styleId);
        }

        // Null with unit scale, zero offsets and zero rotation drops any reference image set
        // earlier, so a template never inherits an old photo.
        paintingFragment.setReferenceImage(null, 1.0f, 0, 0, 1.0f, 0);
        paintingFragment.selectRatio(templateContent.rate);

        contentPager.setCurrentItem(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(4003 == requestCode) {
            if(Activity.RESULT_OK == resultCode) {
                ArrayList<String> photoPaths = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
                if(photoPaths == null || photoPaths.isEmpty()) {
                    return;
                }

                // Only the first path is used; a null bitmap from the loader ends the flow without
                // opening the transform screen.
                sourceBitmap = ToolManager.getInstance().loadScaledBitmap(photoPaths.get(0), 1500);
                if(sourceBitmap != null) {
                    // The transform screen starts from the image's own aspect ratio, with the
                    // origin ratio id and no offset, unit scale and no rotation; for example, a
                    // 1200×1500 bitmap gives 0.8.
                    float transformAreaRatio = sourceBitmap.getWidth() / (float)sourceBitmap.getHeight();
                    AIPaintingPhotoTransformActivity.launch(this, 4004, sourceBitmap, AIPaintingRatioDetail.ORIGIN_RATIO_ID, transformAreaRatio, 0, 0, 1.0f, 0);
                }
            }
        } else if(4004 == requestCode) {
            if(Activity.RESULT_OK == resultCode) {
                // 获取图片裁剪参数
                float transformAreaRatio = data.getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", 1.0f);
                // Missing extras fall back to area ratio 1, no translation, unit scale and no
                // rotation.
                float transX = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0.0f);
                float transY = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0.0f);
                float scaleX = data.getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1.0f);
                float rotate = data.getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0.0f);
                // The returned ratio id comes under EXTRA_DATAS and defaults to the origin ratio
                // id.
                int sourceRatioId = data.getIntExtra("EXTRA_DATAS", AIPaintingRatioDetail.ORIGIN_RATIO_ID);
                if(paintingFragment != null) {
                    paintingFragment.setReferenceImage(sourceBitmap, transformAreaRatio, transX, transY, scaleX, rotate);
                    paintingFragment.selectRatio(sourceRatioId);
                }
            }
        } else if(4002 == requestCode) {
            if(Activity.RESULT_OK == resultCode) {
                // 更新提示词并切换至高级paint页面
               AIPaintingTemplateContent templateContent = AIPaintingManager.getInstance().getTemplateContent();
               // The chosen template is read back from AIPaintingManager rather than from the
               // result intent, then applied exactly as a list pick.
               if(templateContent != null) {
                   onTemplateSelected(templateContent);
               }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(R.id.imgv_back == viewId) {
            finish();
        } else if(R.id.imgv_records == viewId) {
            AICreationRecordListActivity.start(this, 1);
        } else if(R.id.txt_advanced_painting == viewId) {
            if(currentPage != 0) {
                contentPager.setCurrentItem(0);
            }
        } else if(R.id.txt_inspiration == viewId) {
            if(currentPage != 1) {
                contentPager.setCurrentItem(1);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ai_painting_advanced);

        topBar = findViewById(R.id.clayout_topbar);
        advancedTab = findViewById(R.id.txt_advanced_painting);
        inspirationTab = findViewById(R.id.txt_inspiration);
        contentPager = findViewById(R.id.vp_painting_content);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_records).setOnClickListener(this);
        advancedTab.setOnClickListener(this);
        inspirationTab.setOnClickListener(this);

        topBar.setElevation(DensityUtil.dp2px(2.0f));

        // Created (or taken from restored state) before the adapter and held in fields so the
        // prompt can be set early and later calls like onTemplateSelected reach the same instances.
        paintingFragment = findRestoredFragment(AIPaintingAdvancedFragment.class);
        // Only a new fragment gets the intent prompt; a restored fragment is left as it is, and
        // the intent prompt is not applied to it again.
        if(paintingFragment == null) {
            paintingFragment = new AIPaintingAdvancedFragment();
            if(getIntent() != null) {
                String prompt = getIntent().getStringExtra("EXTRA_AI_PAINTING_PROMPT");
                paintingFragment.setPrompt(prompt);
            }
        }
        // Listeners are set on both fragments whether they were restored or newly built, so
        // callbacks reach this activity instance.
        paintingFragment.setOnAIPaintingAdvancedListener(this);

        templateFragment = findRestoredFragment(AIPaintingTemplateListFragment.class);
        if(templateFragment == null) {
            templateFragment = new AIPaintingTemplateListFragment();
        }
        templateFragment.setOnAIPaintingTemplateListListener(this);

        // With swiping off, pages change only through code; with two pages, an offscreen limit of
        // 2 keeps both alive while the other is shown.
        contentPager.setUserInputEnabled(false);
        contentPager.setOffscreenPageLimit(2);
        contentPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return 2;
            }

            @Override
            public Fragment createFragment(int position) {
                // Returns the held instances instead of building new ones, which keeps the fields
                // pointing at the fragments the pager actually shows.
                return position == 0 ? paintingFragment : templateFragment;
            }
        });
        contentPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Every page change, whatever its source, updates currentPage and the tab
                // highlight together.
                currentPage = position;

                advancedTab.setSelected(position == 0);
                inspirationTab.setSelected(1 == position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // 默认高级绘画页面
        currentPage = 0;
        // The requested index is used as given. The tab highlight is set here directly as well as
        // in onPageSelected.
        if(getIntent() != null) {
            currentPage = getIntent().getIntExtra("EXTRA_PAGE_INDEX", 0);
        }
        advancedTab.setSelected(currentPage == 0);
        inspirationTab.setSelected(1 == currentPage);
        contentPager.setCurrentItem(currentPage);

        // Login opens on top of this screen without finishing it.
        if(!UserCache.getInstance().isUserLogin()) {
            LoginNavigator.startLogin(this);
        }
    }

    /**
     * Returns the first fragment of the given class already held by the fragment manager, or null
     * if there is none; onCreate uses it to pick up fragments restored after recreation.
     */
    private <T extends Fragment> T findRestoredFragment(Class<T> type) {
        for(Fragment fragment : getSupportFragmentManager().getFragments()) {
            if(type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    public void onEvent(int code, Intent data) {
        super.onEvent(code, data);

        if(20 == code) {
            VipInviteDialog.showInviteDialog(getSupportFragmentManager());
        } else if(4 == code || 6 == code) {
            finish();
        }
    }

    @Override
    public void onInspiration() {
        contentPager.setCurrentItem(1);
    }
}
