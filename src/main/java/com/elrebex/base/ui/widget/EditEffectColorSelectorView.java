/*
 * Lets the user recolor the parts of a canvas element. A horizontal row lists the element's
 * editable colors, and an 8-column palette below supplies new ones. Tapping a row entry makes it
 * the current position. A palette tap, or a result from the picker popup opened by the first
 * palette cell, is written into that entry by applyColor, which forwards it to the element or to
 * the edit manager. The position field is state shared by the row clicks, the palette clicks, the
 * picker callbacks and applyColor. Close restores the colors from a copy taken in
 * setChangeColorList. The picker cell reads colorList and the layer branch uses editHelper, so
 * showColorEditor is expected to run before palette taps.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.AppPaths;
import com.elrebex.base.adapter.ColorListAdapter;
import com.elrebex.base.adapter.ColorSelectedListAdapter;
import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasSvgElement;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.ui.popupWindow.ColorPickerPopup;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.pinma.poster.R;

import java.util.List;

public class EditEffectColorSelectorView extends FrameLayout implements View.OnClickListener, ColorPickerPopup.ColorPickerCallback {
    private RecyclerView selectedRecyclerView;
    /**
     * Adapter for the row of the element's own colors; position indexes into its data.
     */
    private ColorSelectedListAdapter selectedAdapter = new ColorSelectedListAdapter();
    private RecyclerView colorRecyclerView;
    private ColorListAdapter colorAdapter;
    private ImageView closeView;
    private ImageView confirmView;
    /**
     * Snapshot copy of the list taken in setChangeColorList; close writes these colors back to the
     * target.
     */
    private List<EditColorInfoModel> originalColorList;
    private List<EditColorInfoModel> colorList;
    /**
     * Index of the row entry being edited. It is set by showColorEditor and row taps, and read by
     * palette taps, the picker cell and applyColor.
     */
    private int position;
    private CanvasElement editTarget;
    private CanvasEditManager editHelper;
    private View.OnClickListener closeListener;
    private View.OnClickListener confirmListener;

    public EditEffectColorSelectorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_text_color_selector, this, true);
        closeView = findViewById(R.id.ivClose);
        closeView.setOnClickListener(this);
        confirmView = findViewById(R.id.ivConfirm);
        confirmView.setOnClickListener(this);
        colorRecyclerView = findViewById(R.id.rv_color_list);
        selectedRecyclerView = findViewById(R.id.rvColorListSelected);
        selectedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        selectedRecyclerView.setAdapter(selectedAdapter);
        selectedRecyclerView.addOnItemTouchListener(new SelectedColorClickListener(selectedRecyclerView));
        int padding = DensityUtil.dp2px(17);
        // Spreads nine 33dp swatches across the screen between 17dp side paddings, with eight
        // gaps. At 1080px and density 3: (1080 - 2*51 - 9*99) / 8 = 87 / 8 = 10px per gap, after
        // integer division.
        int space = (DensityUtil.getScreenWidth(getContext()) - padding * 2 - DensityUtil.dp2px(33) * 9) / 8;
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration();
        decoration.setSpace(space);
        selectedRecyclerView.addItemDecoration(decoration);
        colorRecyclerView.addOnItemTouchListener(new ColorItemClickListener(colorRecyclerView));
        int paletteSpace = DensityUtil.dp2px(1.5f);
        colorRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(paletteSpace, 0, paletteSpace, paletteSpace * 2));
        setupColorList();
    }

    private void setupColorList() {
        // The palette is a vertical grid with 8 cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 8, RecyclerView.VERTICAL, false);
        colorRecyclerView.setLayoutManager(gridLayoutManager);
        // Click handling treats adapter position 0 as the picker cell, and positions 1 through
        // paletteColorsA.length as colors.
        colorAdapter = new ColorListAdapter(getContext(), AppPaths.paletteColorsA);
        colorRecyclerView.setAdapter(colorAdapter);
    }

    class SelectedColorClickListener extends OnRecyclerViewItemClickListener {
        public SelectedColorClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            // Writes to the outer field, not the local, so later palette taps and picker results
            // edit this entry.
            EditEffectColorSelectorView.this.position = position;
            EditColorInfoModel info = selectedAdapter.getData(position);
            selectedAdapter.selectItem(info);
            // Highlights the tapped entry's current color in the palette.
            colorAdapter.setSelectedColor(info.color);
        }
    }

    class ColorItemClickListener extends OnRecyclerViewItemClickListener {

        public ColorItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            if (position == 0) {
                // first item opens the color picker
                EditColorInfoModel model = EditEffectColorSelectorView.this.colorList.get(EditEffectColorSelectorView.this.position);
                ColorPickerPopup colorPickerWindow = new ColorPickerPopup(getContext());
                // A text element with a type 1 entry hands the element itself to the picker. Every
                // other case seeds the picker with the entry's color string.
                if (editTarget instanceof CanvasEditTextElement && model.getColorType() == 1) {
                    colorPickerWindow.setEditElement(editTarget);
                } else {
                    colorPickerWindow.setOriginalColor(ColorUtils.toColorString(model.color, false));
                }
                colorPickerWindow.show(EditEffectColorSelectorView.this);
                // The listener is set after show(); picker callbacks reach this view through the
                // ColorPickerCallback methods.
                colorPickerWindow.setOnColorConfirmListener(EditEffectColorSelectorView.this);
                colorAdapter.setSelectedColor(100);
            } else if (position < AppPaths.paletteColorsA.length + 1) {
                int colorIndex = colorAdapter.getColor(position);
                // isConfirm is true only when the target is an svg element. Palette taps on text
                // elements go through the non-confirm path.
                EditEffectColorSelectorView.this.applyColor(colorIndex, editTarget instanceof CanvasSvgElement);
                colorAdapter.setSelectedColor(colorIndex);
            }
        }
    }

    /**
     * Writes colorIndex into the row entry at position and forwards it to the target. Nothing
     * happens when position is outside the row. Type 1 entries go to the target's color setter;
     * all other types go to the page as a layer color, addressed by the entry's layer, type and
     * index.
     */
    private void applyColor(int colorIndex, boolean isConfirm) {
        // The entry is updated before the null check, so an out-of-range position reaches
        // updateColor before the early return.
        selectedAdapter.updateColor(position, colorIndex);
        EditColorInfoModel model = selectedAdapter.getData(position);
        if (model == null) {
            return;
        }
        // The int is turned into a string for the target setters, then parsed back so the palette
        // highlight uses the same value the target receives.
        String colorStr = ColorUtils.toColorString(colorIndex, true);
        colorAdapter.setSelectedColor(ColorUtils.parseColor(colorStr));
        if (model.getColorType() == 1) {
            if (editTarget instanceof CanvasEditTextElement) {
                ((CanvasEditTextElement) editTarget).setTextColor(colorStr, isConfirm);
            } else
                if (editTarget instanceof CanvasSvgElement) {
                ((CanvasSvgElement) editTarget).setColorAt(position, colorIndex, isConfirm);
            }
        } else {
            // Layer colors pass model.color as read from the entry after updateColor, not
            // colorIndex.
            editHelper.applyEffectColor(editTarget, model.layerIndex, model.type, model.index, model.color);
        }
    }

    /**
     * Highlights entry p's color in the palette, reading colorList rather than the row adapter.
     */
    private void applyColorAt(int p) {
        colorAdapter.setSelectedColor(colorList.get(p).color);
    }

    /**
     * Only onColorConfirmed passes isConfirm true; preview and revert apply the color without
     * confirming.
     */
    @Override
    public void onColorPreview(String colorStr) {
        int colorIndex = ColorUtils.parseColor(colorStr);
        applyColor(colorIndex, false);
    }

    @Override
    public void onColorConfirmed(String colorStr) {
        int colorIndex = ColorUtils.parseColor(colorStr);
        applyColor(colorIndex, true);
    }

    @Override
    public void onColorReverted(String colorStr) {
        int colorIndex = ColorUtils.parseColor(colorStr);
        applyColor(colorIndex, false);
    }

    /**
     * Sets the shared state before refreshColorList, which needs editHelper and editTarget. For
     * non-text targets colorList stays whatever setChangeColorList last set.
     */
    public void showColorEditor(int p, CanvasEditManager editHelper, CanvasElement target) {
        this.position = p;
        this.editTarget = target;
        this.editHelper = editHelper;
        refreshColorList();
        // The highlight is skipped when p is outside the list. For example, p = 2 with 2 entries
        // does nothing.
        if (colorList != null && colorList.size() > p && p >= 0) {
            // Posted, so the palette highlight runs after this call returns rather than inside it.
            post(() -> applyColorAt(p));
        }
    }

    /**
     * Keeps the caller's list itself as colorList, plus a separate copy for restoring on close.
     */
    public void setChangeColorList(List<EditColorInfoModel> list) {
        colorList = list;
        originalColorList = EditColorInfoModel.copy(list);
        selectedAdapter.setData(list);
        // Selects the entry at the current position only when it exists. A position left over from
        // an earlier call can exceed a shorter list and select nothing.
        if (position < list.size()) {
            EditColorInfoModel model = selectedAdapter.getData(position);
            selectedAdapter.selectItem(model);
        }
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        closeListener = listener;
    }

    public void setOnConfirmClickListener(OnClickListener listener) {
        confirmListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Close restores colors first and only then notifies closeListener.
        if (v == closeView) {
            if (editTarget instanceof CanvasEditTextElement) {//恢复原本颜色
                // Layer colors (type 0) and effect colors are restored for a text element.
                for (EditColorInfoModel model : originalColorList) {
                    if (model.getColorType() == 0) {
                        editHelper.applyEffectColor(editTarget, model.layerIndex, model.type, model.index, model.color);
                    } else if (editTarget instanceof CanvasEditTextElement) {
                        ((CanvasEditTextElement) editTarget).setTextColor(ColorUtils.toColorString(model.color, false), false);
                    }
                }
            } else if (editTarget instanceof CanvasSvgElement) {
                // svg colors are restored by list index, the same index applyColor passes to
                // setColorAt.
                for (int i = 0; i < originalColorList.size(); i++) {
                    EditColorInfoModel model = originalColorList.get(i);
                    ((CanvasSvgElement)editTarget).setColorAt(i, model.color, false);
                }
            }


            if (closeListener != null) {
                closeListener.onClick(v);
            }
        }
        // Confirm notifies the listener first. Then a lone type 1 entry on a text element is
        // written again with confirm true.
        if (v == confirmView) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            if(colorList.size() == 1 && (editTarget instanceof CanvasEditTextElement) && colorList.get(0).getColorType() == 1){
                ((CanvasEditTextElement)editTarget).setTextColor(ColorUtils.toColorString(colorList.get(0).color, false), true);
            }
        }
    }

    /**
     * Only text elements rebuild the list from the edit manager. Going through setChangeColorList
     * also retakes the restore snapshot on each showColorEditor call.
     */
    private void refreshColorList() {
        if (editTarget instanceof CanvasEditTextElement) {
            setChangeColorList(colorList = EditColorInfoModel.convert(editHelper.getEffectStyleColors(editTarget)));
        }
    }
}
