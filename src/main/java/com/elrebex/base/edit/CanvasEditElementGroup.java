/*
 * Shows several elements as one: setContentData builds an edit element for each member content,
 * marks this group as its parent and makes the group box the union of the members' rotated boxes.
 * resetAndRenderGroupView is the central redraw. It recomputes the box, re-renders each member and
 * places the member's content view in the shared FrameLayout at its offset, rotation and combined
 * opacity, then has the manager refresh the repeat tiling. Gestures, setTransform, setPosition,
 * setScale and adjustContent change only the members' transforms. They rely on that redraw to
 * rebuild the group box from the new member transforms.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CropContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Several elements handled as one. The members keep their own canvas transforms; the group's
 * transform is their joint box. The members' content views are shown inside the group layout at
 * their offsets from the box, and a gesture on the group moves, scales and turns all members.
 * A "repeat" group is also tiled over the canvas from its rendering.
 */
public class CanvasEditElementGroup extends CanvasElement {
    /**
     * A member and its place in the group box: offset in view pixels at group scale 1, rotation
     * in degrees and own opacity.
     */
    public static class GroupMember {
        public CanvasElement element;
        public float offsetX = 0;
        public float offsetY = 0;
        public float rotation = 0;
        public float opacity = 1;

        public GroupMember(CanvasElement element) {
            this.element = element;
        }
    }

    /**
     * Rebuilt by each setContentData in the order of the content's members. That order gives the
     * index reported to the listener, and the last entry is the one a click selects.
     */
    private final List<GroupMember> mMembers = new ArrayList<>();
    /**
     * Created lazily by getGroupLayout and reused as this element's content view and as the parent
     * of every member's content view.
     */
    private FrameLayout mGroupLayout = null;
    private GroupMember mSelectedMember = null;

    public CanvasEditElementGroup(Context context, CanvasEditManager manager) {
        super(context, manager);
    }

    @Override
    public int getElementType() {
        return 10;
    }

    private CanvasGroupContent group() {
        return (CanvasGroupContent) mContentData;
    }

    @Override
    public void setContentData(CanvasContent content) {
        // super runs first so that mContentData, which group() and updateBounds read, is already
        // the new content when the members are rebuilt.
        super.setContentData(content);
        if (mGroupLayout != null) {
            // Views of the previous members are detached so that the layout never keeps views of
            // elements that are no longer in the list.
            mGroupLayout.removeAllViews();
        }
        mMembers.clear();
        if (content instanceof CanvasGroupContent) {
            for (CanvasContent memberContent : ((CanvasGroupContent) content).members) {
                CanvasElement element = CanvasElement.constructEditElement(mContext, mEditManager, memberContent);
                // A content the factory cannot turn into an element is skipped, so the list can be
                // shorter than content.members.
                if (element == null) {
                    continue;
                }
                element.setParentGroup(this);
                mMembers.add(new GroupMember(element));
            }
            // Only group contents get a recomputed box; for any other content the list stays empty
            // and the transform is left as super set it.
            updateBounds();
        }
    }

    public List<GroupMember> getGroupMemberList() {
        return mMembers;
    }

    public FrameLayout getGroupLayout() {
        if (mGroupLayout == null) {
            mGroupLayout = new FrameLayout(mContext);
            // Child clipping is off so that turned or offset members can draw past the layout's
            // bounds.
            mGroupLayout.setClipChildren(false);
        }
        return mGroupLayout;
    }

    /**
     * The group box: the union of the members' rotated boxes, at scale 1.
     */
    private void updateBounds() {
        RectF union = null;
        for (GroupMember member : mMembers) {
            CanvasTransform t = member.element.getContentData().transform;
            RectF r = t.getBoundRect();
            android.graphics.Matrix m = new android.graphics.Matrix();
            // Each member box is turned about its own centre and replaced by the axis-aligned box
            // that holds it; e.g. a 100×20 box turned 90° becomes 20×100 about the same centre.
            m.setRotate(t.rotate, r.centerX(), r.centerY());
            m.mapRect(r);
            if (union == null) {
                union = new RectF(r);
            } else {
                union.union(r);
            }
        }
        // With no members the group transform keeps its previous values.
        if (union == null) {
            return;
        }
        CanvasTransform gt = mContentData.transform;
        gt.left = union.left;
        gt.top = union.top;
        gt.width = union.width();
        gt.height = union.height();
        // The box is reset to scale 1 and no rotation, so size changes live only in the members'
        // own transforms.
        gt.scaleX = 1;
        gt.scaleY = 1;
        gt.rotate = 0;
        float cs = contentScale();
        for (GroupMember member : mMembers) {
            CanvasTransform t = member.element.getContentData().transform;
            // Offsets are canvas units turned into view pixels; e.g. member left 150, box left 100
            // and contentScale 2 give offsetX 100.
            member.offsetX = (t.left - gt.left) * cs;
            member.offsetY = (t.top - gt.top) * cs;
            member.rotation = t.rotate;
            member.opacity = member.element.getOpacity();
        }
    }

    @Override
    protected View createContentView() {
        return getGroupLayout();
    }

    /**
     * Re-renders every member and lays their content views out in the group layout.
     */
    public void resetAndRenderGroupView() {
        // The box is recomputed first so that the layout size and offsets below match the members'
        // current transforms.
        updateBounds();
        CropContent view = getEditView();
        FrameLayout layout = getGroupLayout();
        // The layout is handed to the edit view only when the edit view does not already hold it.
        if (layout.getParent() != view) {
            view.setContentView(layout);
        }
        updateEditViewFrame();
        float cs = contentScale();
        CanvasTransform gt = mContentData.transform;
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // Layout params exist only once the layout has a parent; the size is the box at view
        // scale, rounded up.
        if (lp != null) {
            lp.width = (int) Math.ceil(gt.width * cs);
            lp.height = (int) Math.ceil(gt.height * cs);
            layout.setLayoutParams(lp);
        }
        for (GroupMember member : mMembers) {
            CanvasElement element = member.element;
            element.setParentGroup(this);
            element.getEditView().setHasGroup(true);
            element.renderEditView();
            View content = element.getEditView().getContentView();
            // A member without a content view is left out of the layout.
            if (content == null) {
                continue;
            }
            // A view can have only one parent, so the content view is taken from its current
            // parent before it is added here.
            if (content.getParent() != layout) {
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                layout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // ox and oy are the drawn content's offset inside the layer view; subtracting them
            // puts the drawn content, not the view's corner, at the member's offset.
            float ox = 0;
            float oy = 0;
            if (content instanceof com.elrebex.base.edit.view.LayerView) {
                ox = ((com.elrebex.base.edit.view.LayerView) content).getContentOffsetX();
                oy = ((com.elrebex.base.edit.view.LayerView) content).getContentOffsetY();
            } else if (content instanceof com.elrebex.base.edit.view.TextLayerView) {
                ox = ((com.elrebex.base.edit.view.TextLayerView) content).getContentOffsetX();
                oy = ((com.elrebex.base.edit.view.TextLayerView) content).getContentOffsetY();
            }
            content.setTranslationX(0);
            content.setTranslationY(0);
            // a text's view is laid out at its unscaled size and scaled: the pivot (the box's centre,
            // which the member turns about) is in the view's own units, and the scale about it moves
            // the content's corner, which the position makes up for
            CanvasTransform t = element.getContentData().transform;
            float sx = content.getScaleX();
            float sy = content.getScaleY();
            // Example: width 100, scaleX 1.5, cs 2 and view scale 1.5 give px 100. The corner then
            // shifts by 100 × (1 − 1.5) = −50, so x becomes offsetX − ox + 50.
            float px = t.width * t.scaleX * cs / 2f / sx;
            float py = t.height * t.scaleY * cs / 2f / sy;
            content.setX(member.offsetX - ox - px * (1 - sx));
            content.setY(member.offsetY - oy - py * (1 - sy));
            content.setPivotX(ox + px);
            content.setPivotY(oy + py);
            content.setRotation(member.rotation);
            // The member's own opacity is multiplied by the group's; 0.5 and 0.8 give 0.4.
            content.setAlpha(member.opacity * getOpacity());
        }
        // The tiling is refreshed after each relayout, so tiles follow the members' new state.
        mEditManager.updateRepeatGroup(this);
    }

    @Override
    public void renderEditView() {
        resetAndRenderGroupView();
    }

    /**
     * The group as drawn, at view size, for tiling.
     */
    public Bitmap getGroupBitmap() {
        FrameLayout layout = getGroupLayout();
        int w = layout.getWidth();
        int h = layout.getHeight();
        // Before the first layout pass the measured size is 0, so the box at view scale is used
        // instead; null when the box is empty too.
        if (w <= 0 || h <= 0) {
            float cs = contentScale();
            w = (int) Math.ceil(mContentData.transform.width * cs);
            h = (int) Math.ceil(mContentData.transform.height * cs);
        }
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Draws the layout's current children into a new bitmap that the caller receives.
        layout.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void setGroupMemberSelected(GroupMember member) {
        mSelectedMember = member;
        if (member != null && mEditListener != null) {
            // The index comes from indexOf, so a member that is not in the list reports −1.
            mEditListener.onGroupElementChanged(this, mMembers.indexOf(member), member.element);
        }
    }

    /**
     * Moves every member with the canvas, like adjustContent.
     */
    public void adjustGroupContent(float scale, float offsetX, float offsetY) {
        for (GroupMember member : mMembers) {
            CanvasTransform t = member.element.getContentData().transform;
            // Example: scale 0.5 and offset 10 map left 200 to 110 and halve the member's scales;
            // the box is rebuilt by the redraw.
            t.left = t.left * scale + offsetX;
            t.top = t.top * scale + offsetY;
            t.scaleX *= scale;
            t.scaleY *= scale;
        }
        resetAndRenderGroupView();
    }

    @Override
    public void adjustContent(float scale, float offsetX, float offsetY) {
        adjustGroupContent(scale, offsetX, offsetY);
    }

    /**
     * A gesture on the group: all members move, scale about the group centre and turn about it.
     */
    @Override
    protected void applyGesture(float dx, float dy, float scale, float rotate) {
        float cs = contentScale();
        CanvasTransform gt = mContentData.transform;
        // Members are scaled and turned about the group box centre, in canvas units.
        float cx = gt.left + gt.width / 2f;
        float cy = gt.top + gt.height / 2f;
        double rad = Math.toRadians(rotate);
        for (GroupMember member : mMembers) {
            CanvasTransform t = member.element.getContentData().transform;
            float mx = t.left + t.width * t.scaleX / 2f - cx;
            float my = t.top + t.height * t.scaleY / 2f - cy;
            // A non-positive scale is treated as 1, so a member can never be flipped or collapsed.
            float s = scale > 0 ? scale : 1;
            // Each member centre is rotated and scaled about the group centre. Example: 50 to the
            // right of it, rotate 90 and scale 2 give nx 0 and ny 100, so the member ends 100
            // below the centre.
            float nx = (float) ((mx * Math.cos(rad) - my * Math.sin(rad)) * s);
            float ny = (float) ((mx * Math.sin(rad) + my * Math.cos(rad)) * s);
            t.scaleX *= s;
            t.scaleY *= s;
            // The modulo keeps the rotation between −360 and 360.
            t.rotate = (t.rotate + rotate) % 360;
            // The drag is given in view pixels and is divided by contentScale to move the member
            // in canvas units.
            t.left = cx + nx - t.width * t.scaleX / 2f + dx / cs;
            t.top = cy + ny - t.height * t.scaleY / 2f + dy / cs;
        }
        // The group's own rotate field accumulates separately from the box transform, which
        // updateBounds resets to 0.
        group().rotate = (group().rotate + rotate) % 360;
        resetAndRenderGroupView();
    }

    /**
     * Sets the group box: the members follow the change of position and size.
     */
    @Override
    public void setTransform(CanvasTransform transform) {
        if (transform == null) {
            return;
        }
        CanvasTransform gt = mContentData.transform;
        // The factor comes from width alone and is used on both axes. Example: current width 200
        // and new width 200 with scaleX 1.5 give 1.5, so members' distances from the box corner
        // grow by half.
        float scale = gt.width > 0 ? transform.width * transform.scaleX / gt.width : 1;
        for (GroupMember member : mMembers) {
            CanvasTransform t = member.element.getContentData().transform;
            // Members keep their place relative to the box's top left corner, which moves to the
            // new left and top.
            t.left = transform.left + (t.left - gt.left) * scale;
            t.top = transform.top + (t.top - gt.top) * scale;
            t.scaleX *= scale;
            t.scaleY *= scale;
        }
        resetAndRenderGroupView();
    }

    /**
     * Moves the group box; the members follow, as with setTransform.
     */
    @Override
    public void setPosition(float left, float top) {
        // A clone is changed so that setTransform can still compare against the current box;
        // editing the box in place would make every member offset zero.
        CanvasTransform transform = mContentData.transform.clone();
        transform.left = left;
        transform.top = top;
        setTransform(transform);
    }

    /**
     * Scales the group box about its top left corner; the members follow, as with setTransform.
     */
    @Override
    public void setScale(float scaleX, float scaleY) {
        // updateBounds leaves the box at scale 1, so scaleX here is the factor applied to the
        // members.
        CanvasTransform transform = mContentData.transform.clone();
        transform.scaleX = scaleX;
        transform.scaleY = scaleY;
        setTransform(transform);
    }

    @Override
    public void setOpacity(float opacity) {
        super.setOpacity(opacity);
        // The relayout runs only once an edit view exists.
        if (mEditView != null) {
            resetAndRenderGroupView();
        }
    }

    @Override
    public void onContentClicked(CropContent view) {
        CanvasGroupContent content = group();
        // With member selection on, a click selects the last member before the base click
        // handling.
        if (content != null && content.memberSelectivity && !mMembers.isEmpty()) {
            setGroupMemberSelected(mMembers.get(mMembers.size() - 1));
        }
        super.onContentClicked(view);
    }

    public void setGroupRepeatParam(float scale, float spacing, float crisscross) {
        CanvasGroupContent.CanvasRepeatParam param = new CanvasGroupContent.CanvasRepeatParam();
        param.scale = scale;
        param.spacing = spacing;
        param.crisscross = crisscross;
        group().repeatParam = param;
        // The new parameters replace the old ones and the tiling is redone at once.
        mEditManager.updateRepeatGroup(this);
    }
}
