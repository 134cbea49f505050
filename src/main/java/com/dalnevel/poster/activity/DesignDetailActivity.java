/*
 * Shows a read-only detail screen for one design, which it takes from the shared
 * DesignContentManager rather than from the Intent. start stores the content in that manager and
 * launches the screen, and onCreate reads it back and binds the views. It then fills the title,
 * the name, and for works content the creation time and file size, plus a dimension line built
 * from the size type. Tapping the back image only finishes the activity.
 */
package com.dalnevel.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.manager.DesignContentManager;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.FileUtils;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.model.DesignWorksContent;
import com.pinma.poster.R;

public class DesignDetailActivity extends BaseFragmentActivity {

  @BindView(R.id.txt_title)
  TextView mTitleTxtView;
  @BindView(R.id.txt_name)
  TextView mNameTxtView;
  @BindView(R.id.txt_create_time)
  TextView mCreateTimeTxtView;
  @BindView(R.id.txt_file_size)
  TextView mFileSizeTxtView;
  @BindView(R.id.txt_dimension)
  TextView mDimensionTxtView;

  private DesignContent content;

  /**
   * Does nothing when either argument is null. The content travels through the manager singleton,
   * so onCreate shows whatever current content the manager holds when it runs, not a value carried
   * in the Intent.
   */
  public static void start(Context context, DesignContent content) {
    if (content != null && context != null) {
      DesignContentManager.getInstance().setCurrentContent(content);
      Intent intent = new Intent(context, DesignDetailActivity.class);
      context.startActivity(intent);
    }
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
    setContentView(R.layout.activity_design_detail);
    // Binding has to follow setContentView, because the views it looks up exist only once the
    // layout is inflated.
    ButterKnife.bind(this);

    String dimension = null;
    content = DesignContentManager.getInstance().getCurrentContent();
    // With no current content, every text view keeps its layout defaults.
    if (null != content) {

      // Templates get the template title and name format, and any other content gets the works
      // wording. Only DesignWorksContent also makes the creation time and file size rows visible
      // and fills them.
      if (content instanceof DesignTemplateContent) {
        mTitleTxtView.setText(R.string.template_detail);
        mNameTxtView.setText(String.format(getString(R.string.template_name_format), content.getName()));
      } else {
        mTitleTxtView.setText(R.string.works_detail);
        mNameTxtView.setText(String.format(getString(R.string.works_name_format), content.getName()));
        if (content instanceof DesignWorksContent) {
          mCreateTimeTxtView.setVisibility(View.VISIBLE);
          mCreateTimeTxtView.setText(String.format(getString(R.string.create_time_format), ColorUtils
              .formatDateTime(((DesignWorksContent) content).createdTimeMillis)));
          mFileSizeTxtView.setVisibility(View.VISIBLE);
          mFileSizeTxtView.setText(String.format(getString(R.string.file_size_format), FileUtils
              .formatFileSize(((DesignWorksContent) content).size)));
        }
      }

      // Size type 1 gives width x height followed by the pixel unit string. Type 2 gives the
      // millimetre size plus a dpi figure. Any other value leaves dimension null, so the dimension
      // view is not touched.
      if (1 == content.getSizeType()) {
        dimension = content.getWidth() + "x" + content.getHeight() + getString(R.string.pixel);
      } else if (2 == content.getSizeType()) {
        // pixels per inch, with 25.4 mm to the inch
        int hdpi = Math.round(content.getWidth() * 25.4f / content.getWidthMM());
        dimension = content.getWidthMM() + "x" + content.getHeightMM() + getString(R.string.millimetre)+" "+hdpi+"dpi";
      }

      if (!TextUtils.isEmpty(dimension)) {
        mDimensionTxtView.setText(String.format(getString(R.string.dimension_size_format), dimension));
      }
    }
  }

  @OnClick(R.id.imgv_back)
  public void onCancelClick() {
    this.finish();
  }
}
