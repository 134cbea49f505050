package com.dalnevel.poster.ui.widget;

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

import com.dalnevel.poster.ColorPalette;
import com.dalnevel.poster.adapter.ColorListAdapter;
import com.dalnevel.poster.adapter.ColorSelectedListAdapter;
import com.dalnevel.poster.edit.CanvasEditElement;
import com.dalnevel.poster.edit.CanvasTextElement;
import com.dalnevel.poster.edit.DesignPage;
import com.dalnevel.poster.edit.GraphicEditTarget;
import com.dalnevel.poster.edit.TextEditTarget;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener;
import com.dalnevel.poster.model.EditColorInfoModel;
import com.dalnevel.poster.ui.popupWindow.ColorPickerWindow;
import com.dalnevel.poster.ui.recyclerView.RecyclerViewItemDecoration;
import com.pinma.poster.R;

import java.util.List;

/**
 * Edit panel for one element's colors: the top row lists the element's current colors, and the
 * palette grid below writes a new color into the row entry at position.
 */
public class EditEffectColorSelectorView extends FrameLayout implements View.OnClickListener, ColorPickerWindow.OnColorConfirmListener {
    private RecyclerView selectedRecyclerView;
    private ColorSelectedListAdapter selectedAdapter = new ColorSelectedListAdapter();
    private RecyclerView colorRecyclerView;
    private ColorListAdapter colorAdapter;
    private ImageView closeView;
    private ImageView confirmView;
    private List<EditColorInfoModel> originalColorList;
    private List<EditColorInfoModel> colorList;
    private int position;
    private CanvasEditElement editTarget;
    private DesignPage editHelper;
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
        int padding = DensityUtils.dp2px(17);
        // Spreads nine 33dp items across the screen minus 17dp padding on each side, giving eight
        // gaps. On a 360px screen at density 1: (360 - 34 - 297) / 8 = 3 px, truncated by integer
        // division.
        int space = (DensityUtils.getScreenWidth(getContext()) - padding * 2 - DensityUtils.dp2px(33) * 9) / 8;
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration();
        decoration.setSpace(space);
        selectedRecyclerView.addItemDecoration(decoration);
        colorRecyclerView.addOnItemTouchListener(new ColorItemClickListener(colorRecyclerView));
        int space2 = DensityUtils.dp2px(1.5f);
        colorRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(space2, 0, space2, space2 * 2));
        setupColorList();
    }

    private void setupColorList() {
        // Eight palette columns; item 0 of the grid is the color-picker entry, not a palette
        // color.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 8, RecyclerView.VERTICAL, false);
        colorRecyclerView.setLayoutManager(gridLayoutManager);
        colorAdapter = new ColorListAdapter(getContext(), ColorPalette.COLORS);
        colorRecyclerView.setAdapter(colorAdapter);
    }

    class SelectedColorClickListener extends OnRecyclerViewItemClickListener {
        public SelectedColorClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            // Records which row entry later palette picks and picker callbacks write into.
            int position = vh.getAdapterPosition();
            EditEffectColorSelectorView.this.position = position;
            EditColorInfoModel info = selectedAdapter.getItem(position);
            selectedAdapter.setSelectedItem(info);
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
                EditColorInfoModel model = EditEffectColorSelectorView.this.colorList.get(position);
                ColorPickerWindow colorPickerWindow = new ColorPickerWindow(getContext());
                // For an effect color (type 1) on a text target, the picker is bound to the
                // element. Otherwise it starts from the entry's stored color.
                if (editTarget instanceof TextEditTarget && model.getColorType() == 1) {
                    colorPickerWindow.setEditElement(editTarget);
                } else {
                    colorPickerWindow.setColor(ColorUtils.colorToString(model.color, false));
                }
                colorPickerWindow.show(EditEffectColorSelectorView.this);
                // The listener is set after show(); picker callbacks reach this view through the
                // OnColorConfirmListener methods.
                colorPickerWindow.setOnColorConfirmListener(EditEffectColorSelectorView.this);
                colorAdapter.setSelectedColor(100);
            } else if (position < ColorPalette.COLORS.length + 1) {
                int colorIndex = colorAdapter.getColor(position);
                // Graphic targets commit a palette pick right away; text targets apply it with
                // isConfirm false.
                EditEffectColorSelectorView.this.applyColor(colorIndex, editTarget instanceof GraphicEditTarget);
                colorAdapter.setSelectedColor(colorIndex);
            }
        }
    }

    /**
     * Writes colorIndex into the row entry at position and forwards it to the target. Nothing
     * happens when updateColor returns null. Type 1 entries go to the target's effect-color
     * setter; all other types go to the page as a layer color, addressed by the entry's layer,
     * type and index.
     */
    private void applyColor(int colorIndex, boolean isConfirm) {
        EditColorInfoModel model = selectedAdapter.updateColor(position, colorIndex);
        if (model == null) {
            return;
        }
        String colorStr = ColorUtils.colorToString(colorIndex, true);
        // Round-trips through the string form so the palette highlight uses the same value that is
        // sent to the target.
        colorAdapter.setSelectedColor(ColorUtils.parseColor(colorStr));
        if (model.getColorType() == 1) {
            if (editTarget instanceof TextEditTarget) {
                ((TextEditTarget) editTarget).setEffectColor(colorStr, isConfirm);
            } else
                if (editTarget instanceof GraphicEditTarget) {
                ((GraphicEditTarget) editTarget).setColor(position, colorIndex, isConfirm);
            }
        } else {
            editHelper.setLayerColor(editTarget, model.layerIndex, model.type, model.index, model.color);
        }
    }

    private void applyColorAt(int p) {
        colorAdapter.setSelectedColor(colorList.get(p).color);
    }

    /**
     * Only onColorChanged passes isConfirm true; preview and end-of-change apply the color without
     * confirming.
     */
    @Override
    public void onColorPreview(String colorStr) {
        int colorIndex = ColorUtils.parseColor(colorStr);
        applyColor(colorIndex, false);
    }

    @Override
    public void onColorChanged(String colorStr) {
        int colorIndex = ColorUtils.parseColor(colorStr);
        applyColor(colorIndex, true);
    }

    @Override
    public void onColorChangeEnd(String colorStr) {
        int colorIndex = ColorUtils.parseColor(colorStr);
        applyColor(colorIndex, false);
    }

    /**
     * position is set before refreshColorList so setChangeColorList selects that entry. The
     * palette highlight is posted so it runs after the new list is in place, and only when p
     * indexes the list.
     */
    public void setEditTarget(int p, DesignPage editHelper, CanvasEditElement target) {
        this.position = p;
        this.editTarget = target;
        this.editHelper = editHelper;
        refreshColorList();
        if (colorList != null && colorList.size() > p && p >= 0) {
            post(() -> applyColorAt(p));
        }
    }

    /**
     * The list is shared with the row adapter and edited in place. The copy is what Close restores
     * from. When position is past the end, no entry is selected.
     */
    public void setChangeColorList(List<EditColorInfoModel> list) {
        colorList = list;
        originalColorList = EditColorInfoModel.copy(list);
        selectedAdapter.setData(list);
        if (position < list.size()) {
            EditColorInfoModel model = selectedAdapter.getItem(position);
            selectedAdapter.setSelectedItem(model);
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
        // Close first puts back the colors captured in setChangeColorList, then notifies
        // closeListener.
        if (v == closeView) {
            if (editTarget instanceof CanvasTextElement || editTarget instanceof TextEditTarget) {//恢复原本颜色
                // Layer colors (type 0) are restored for both text kinds. Effect colors are
                // restored only for TextEditTarget.
                for (EditColorInfoModel model : originalColorList) {
                    if (model.getColorType() == 0) {
                        editHelper.setLayerColor(editTarget, model.layerIndex, model.type, model.index, model.color);
                    } else if (editTarget instanceof TextEditTarget) {
                        ((TextEditTarget) editTarget).setEffectColor(ColorUtils.colorToString(model.color, false), false);
                    }
                }
            } else if (editTarget instanceof GraphicEditTarget) {
                // For graphic targets, the list index is the color slot passed to setColor.
                for (int i = 0; i < originalColorList.size(); i++) {
                    EditColorInfoModel model = originalColorList.get(i);
                    ((GraphicEditTarget)editTarget).setColor(i, model.color, false);
                }
            }


            if (closeListener != null) {
                closeListener.onClick(v);
            }
        }
        // The confirm listener runs before the effect color is confirmed. The confirm happens only
        // for a text target whose single entry is an effect color.
        if (v == confirmView) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            if(colorList.size() == 1 && (editTarget instanceof TextEditTarget) && colorList.get(0).getColorType() == 1){
                ((TextEditTarget)editTarget).confirmEffectColor(ColorUtils.colorToString(colorList.get(0).color, false));
            }
        }
    }

    /**
     * Only text targets rebuild the list from the page. For other targets, colorList stays
     * whatever setChangeColorList last received.
     */
    private void refreshColorList() {
        if (editTarget instanceof TextEditTarget || editTarget instanceof CanvasTextElement) {
            setChangeColorList(colorList = EditColorInfoModel.convert(editHelper.getElementColors(editTarget)));
        }
    }
}
