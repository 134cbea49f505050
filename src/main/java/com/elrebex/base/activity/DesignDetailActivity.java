/*
 * Read-only detail page for the design that DesignExporter currently holds. start stores the
 * design in that singleton before launching, and onCreate reads it back, so the page shows
 * whatever design was set last. Templates get the template title and name. Other designs get the
 * works title, and a DesignWorksContent also shows its creation time and formatted file size. A
 * dimension line is added for size type 1 (pixels) or 2 (millimetres with a derived dpi); any
 * other type leaves it unset.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.manager.DesignExporter;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.FileUtils;

public class DesignDetailActivity extends BaseFragmentActivity
{
    private DesignContent content;
    private TextView titleText;
    private TextView nameText;
    private TextView createTimeText;
    private TextView fileSizeText;
    private TextView dimensionText;

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    /**
     * A null context or design launches nothing; the design is handed over through the singleton,
     * not the Intent.
     */
    public static void start(Context context, DesignContent designContent)
    {
        if(null == context || null == designContent)
        {
            return;
        }

        DesignExporter.getInstance().setCurrentDesign(designContent);
        context.startActivity(new Intent(context, DesignDetailActivity.class));
    }

    @Override
    protected int getStatusBarColor()
    {
        return ColorUtils.parseColor("#ffffff");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_detail);

        titleText = findViewById(R.id.txt_title);
        nameText = findViewById(R.id.txt_name);
        createTimeText = findViewById(R.id.txt_create_time);
        fileSizeText = findViewById(R.id.txt_file_size);
        dimensionText = findViewById(R.id.txt_dimension);

        // 返回
        findViewById(R.id.imgv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // 展示设计详情
        content = DesignExporter.getInstance().getCurrentDesign();
        // With no current design, every view keeps its layout defaults.
        if(content != null)
        {
            if(content instanceof DesignTemplateContent)
            {
                titleText.setText(R.string.template_detail);
                nameText.setText(String.format(getString(R.string.template_name_format), content.getName()));
            }
            else
            {
                titleText.setText(R.string.works_detail);
                nameText.setText(String.format(getString(R.string.works_name_format), content.getName()));

                if(content instanceof DesignWorksContent)
                {
                    // 设置作品创建时间
                    createTimeText.setVisibility(View.VISIBLE);
                    String createTime = ColorUtils.formatTime(((DesignWorksContent) content).createdTimeMillis);
                    createTimeText.setText(String.format(getString(R.string.create_time_format), createTime));

                    // 设置作品大小
                    fileSizeText.setVisibility(View.VISIBLE);
                    fileSizeText.setText(String.format(getString(R.string.file_size_format), FileUtils.formatFileSize(((DesignWorksContent) content).size)));
                }
            }

            String unit = null;
            // Type 1 renders as width x height followed by the pixel unit string, e.g. 1200x800.
            if(1 == content.getSizeType())
            {
                unit = content.getWidth() + "x" + content.getHeight() + getString(R.string.pixel);
            }
            else if(2 == content.getSizeType())
            {
                // Pixels per inch is pixel width over millimetre width times 25.4 mm per inch:
                // 2480 px over 210 mm gives 2480*25.4/210 ≈ 299.96, rounded to 300.
                int dpi = Math.round(content.getWidth() * 25.4f / content.getWidthMM());
                unit = content.getWidthMM() + "x" + content.getHeightMM() + getString(R.string.millimetre) + " " + dpi + "dpi";
            }
            // unit stays null for any other size type, so the dimension text is left as laid out.
            if(!TextUtils.isEmpty(unit))
            {
                dimensionText.setText(String.format(getString(R.string.dimension_size_format), unit));
            }
        }
    }
}
