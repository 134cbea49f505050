/*
 * A bottom popup for recolouring a list of colour entries. A horizontal strip shows the entries,
 * and an 8-column grid shows the palette; the grid's first cell opens a free-form
 * ColorPickerWindow. setColors must run first: it takes a backup, keeps the live list and marks
 * the chosen entry. Every pick, from the palette or the picker, goes through applyColor, which
 * recolours the entry at selectedIndex in the strip and at once reports the live list, so the
 * caller can preview. Tapping a strip entry moves selectedIndex. Cancel reports the backup and
 * confirm reports the live list; both then dismiss.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.ColorPalette;
import com.dalnevel.poster.adapter.ColorListAdapter;
import com.dalnevel.poster.adapter.ColorSelectedListAdapter;
import com.dalnevel.poster.utils.ColorUtils;
import com.dalnevel.poster.utils.DensityUtils;
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener;
import com.dalnevel.poster.model.EditColorInfoModel;
import com.pinma.poster.R;

import java.util.List;

public class ColorSelectorWindow extends PopupWindow implements ColorPickerWindow.OnColorConfirmListener {
    @BindView(R.id.recyv_selected_color_list)
    RecyclerView mSelectedColorRecyclerView = null;
    @BindView(R.id.recyv_total_color_list)
    RecyclerView mTotalColorRecyclerView = null;

    private Activity activity = null;
    private ColorSelectedListAdapter selectedColorAdapter = null;
    private ColorListAdapter totalColorAdapter = null;
    // 备份之前的数据，点击取消的时候使用
    private List<EditColorInfoModel> backupColors = null;
    // 当前选中颜色的数据模型
    private List<EditColorInfoModel> colors = null;
    // 当前选择的索引
    private int selectedIndex = 0;

    private OnColorSelectListener listener = null;

    public ColorSelectorWindow(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        View root = View.inflate(context, R.layout.view_color_selector, null);
        ButterKnife.bind(this, root);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full width and 275 dp high; the animation style slides it in from the bottom.
        setHeight((int) DensityUtils.dp(275));
        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyleNoneDim);
        initSelectedColorList();
        initTotalColorList();
    }

    private void initSelectedColorList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSelectedColorRecyclerView.setLayoutManager(linearLayoutManager);
        selectedColorAdapter = new ColorSelectedListAdapter();
        mSelectedColorRecyclerView.setAdapter(selectedColorAdapter);
        mSelectedColorRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                float width = DensityUtils.screenWidth(activity);
                // Spreads 9 swatches of 33 dp across the screen, less a 17 dp margin on each side,
                // over 8 gaps. For example, with a 1080 px screen where dp(17) is 51 and dp(33) is
                // 99: (1080 − 102 − 891) / 8 = 10.875, so each item gets a 10 px right gap.
                float space = (width - DensityUtils.dp(17) * 2 - DensityUtils.dp(33) * 9) / 8;
                outRect.set(0,
                        0,
                        (int) space,
                        0);
            }
        });
        mSelectedColorRecyclerView.addOnItemTouchListener(new SelectedColorClickListener());
    }

    private void initTotalColorList() {
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 8, RecyclerView.VERTICAL, false);
        mTotalColorRecyclerView.setLayoutManager(layoutManager);
        totalColorAdapter = new ColorListAdapter(activity, ColorPalette.colors);
        mTotalColorRecyclerView.setAdapter(totalColorAdapter);
        mTotalColorRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each palette cell gets 1.5 dp on both sides and twice that below, which
                // separates the rows.
                int space = DensityUtils.dp(1.5f);
                outRect.set(space,
                        0,
                        space,
                        space * 2);
            }
        });
        mTotalColorRecyclerView.addOnItemTouchListener(new TotalColorClickListener());
    }

    /**
     * 设置颜色
     *
     * @param colors   颜色数组模型
     * @param position 当前选择的项索引
     */
    public void setColors(List<EditColorInfoModel> colors, int position) {
        // A null list or an index past the end is ignored, and nothing is stored. Only the upper
        // bound is checked.
        if (colors == null || position >= colors.size()) {
            return;
        }
        // The backup is taken before the live list is kept, so it holds the state as it was when
        // the popup opened.
        backupColors = EditColorInfoModel.copy(colors);
        this.colors = colors;
        selectedIndex = position;
        EditColorInfoModel selectedModel = this.colors.get(position);
        // Even when the entry is null, the list and index above are already stored; only the
        // adapters are left untouched.
        if (selectedModel == null) return;
        if (selectedColorAdapter != null) {
            selectedColorAdapter.setData(colors);
            selectedColorAdapter.setSelectedModel(selectedModel);
        }
        if (totalColorAdapter != null) {
            totalColorAdapter.setSelectedColor(selectedModel.color);
        }
    }

    /**
     * Both the palette and the picker end here: the strip entry at selectedIndex is recoloured,
     * and the listener gets the whole live list after every change, not only on confirm.
     */
    private void applyColor(@ColorInt int color) {
        if (selectedColorAdapter != null) {
            selectedColorAdapter.updateColor(selectedIndex, color);
        }
        if (listener != null) {
            listener.onColorsSelected(colors);
        }
    }

    @Override
    public void onColorConfirm(String hex) {
        // The picker reports a hex string; ColorUtils turns it into an int colour for the strip.
        int color = ColorUtils.parseColor(hex);
        applyColor(color);
    }

    @Override
    public void onColorChange(String hex) {
        // Called while the picker is still moving, which gives a live preview of each intermediate
        // colour.
        int color = ColorUtils.parseColor(hex);
        applyColor(color);
    }

    @OnClick(2131231196)
    public void onCancelClick() {
        // Needs setColors to have run, or backupColors is null. The backup's current entry loses
        // its selected flag before the backup replaces the previewed colours.
        backupColors.get(selectedIndex).setSelected(false);
        if (listener != null)
            listener.onColorsSelected(backupColors);
        dismiss();
    }

    @OnClick(2131231202)
    public void onConfirmClick() {
        // The live list is reported as final, with the current entry's selected flag cleared.
        colors.get(selectedIndex).setSelected(false);
        if (listener != null) {
            listener.onColorsSelected(colors);
        }
        dismiss();
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onColorSelected(String color) {
        // A colour given by the picker is applied the same way as one from the palette.
        int c = ColorUtils.parseColor(color);
        applyColor(c);
    }

    class TotalColorClickListener extends OnRecyclerViewItemClickListener {
        public TotalColorClickListener() {
            super(mTotalColorRecyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            // Position 0 is the picker cell, so palette colours start at 1: position 1 is the
            // palette's first colour, and the cells run up to ColorPalette.colors.length.
            int position = vh.getAdapterPosition();
            if (position == 0) { // 颜色选择器
                // Reads colors, so setColors must have run before the grid is tapped. The picker
                // starts from the colour of the entry being edited.
                EditColorInfoModel model = colors.get(selectedIndex);
                ColorPickerWindow pickerWindow = new ColorPickerWindow(activity);
                pickerWindow.setColor(ColorUtils.formatColor(model.color, false));
                pickerWindow.showAt(activity.getWindow().getDecorView());
                // This popup listens to the picker, so the picker's change, confirm and select
                // callbacks all flow into applyColor.
                pickerWindow.setOnColorConfirmListener(ColorSelectorWindow.this);
                if (totalColorAdapter != null)
                    totalColorAdapter.setSelectedColor(-2);
            } else if (position < ColorPalette.colors.length + 1) {
                // Without an adapter there is no colour to read, so the tap does nothing.
                if (totalColorAdapter == null) return;
                int color = totalColorAdapter.getColorAt(position);
                applyColor(color);
                // Recolours first, then moves the palette highlight to the colour just applied.
                totalColorAdapter.setSelectedColor(color);
            }
        }
    }

    class SelectedColorClickListener extends OnRecyclerViewItemClickListener {
        public SelectedColorClickListener() {
            super(mSelectedColorRecyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            // A tap past the end of the list, or before setColors has run, is ignored.
            if (colors == null || position >= colors.size()) return;
            // Later picks now change this entry; the other entries keep their colours.
            selectedIndex = position;
            EditColorInfoModel model = colors.get(position);
            if (selectedColorAdapter != null) {
                selectedColorAdapter.setSelectedModel(model);
            }
            if (totalColorAdapter != null) {
                // The palette highlight follows the colour of the newly chosen entry.
                totalColorAdapter.setSelectedColor(model.color);
            }
        }
    }

    /**
     * 用户选中颜色的回调
     */
    public interface OnColorSelectListener {
        void onColorsSelected(List<EditColorInfoModel> models);
    }
}
