/*
 * Shows a list of design items in a RecyclerView, each bound from a DesignContent into one
 * inflated item layout. Items enter through setContents or appendContents, and each holder's bind
 * picks between a square "new create" cell and a full preview card. The card's badges, video
 * state, H5 message marks and selection tick depend on the item's own fields and on adapter-wide
 * state (displayType, itemWidth, selectMode, selectedIds). The update methods find an item by its
 * concrete ID or ID, change it in place, and call notifyItemChanged so only that row is rebound.
 * Clicks are debounced per holder and passed to the registered OnDesignContentListener.
 */
package com.elrebex.base.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.glide.BitmapTransform;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.glide.WatermarkTransformation;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.UrlConfig;
import com.elrebex.base.user.UserCache;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list as List<? super DesignContent>, so every read from it returns Object and has to
 * be cast back to DesignContent before use.
 */
public class DesignContentListAdapter extends RecyclerView.Adapter<DesignContentListAdapter.DesignContentViewHolder> {
    /**
     * Null until the first setContents or appendContents with a non-null list, so every reader
     * checks for null first.
     */
    private List<? super DesignContent> contents;

    /**
     * The default of -1 matches neither 3 nor 4, so until setDisplayType is called names, the more
     * button and the H5 message badge stay hidden and the free badge rules apply.
     */
    private int displayType = -1;
    private OnDesignContentListener listener;
    /**
     * Until setItemWidth is called this is 0, and bind sizes both the placeholder cell and the
     * preview from it.
     */
    private int itemWidth = 0;
    // 是否选择模式
    private boolean selectMode = false;
    // 选中的id
    private List<Long> selectedIds;

    /**
     * Returns the adapter's own list, not a copy, so changing it from outside skips the notify
     * calls the adapter makes itself.
     */
    public List<? super DesignContent> getContents() {
        return contents;
    }

    /**
     * Copies the given items into the adapter's own list with clear plus addAll, so later changes
     * to the caller's list do not show here; a null argument leaves the current items as they are.
     */
    public void setContents(List<? extends DesignContent> contents) {
        if(contents == null){
            return;
        }

        if(this.contents == null){
            this.contents = new ArrayList<>();
        }

        // Clearing and refilling keeps the same list object, so a list obtained earlier from
        // getContents still points at the current items.
        this.contents.clear();
        this.contents.addAll(contents);
        notifyDataSetChanged();
    }

    /**
     * Adds items after the current ones and reports only the new range; with three items already
     * shown and two appended, start is 3 and rows 3 to 4 are inserted.
     */
    public void appendContents(List<? extends DesignContent> contents) {
        if(contents == null){
            return;
        }

        if(this.contents == null){
            this.contents = new ArrayList<>();
        }

        int start = this.contents.size();
        this.contents.addAll(contents);
        notifyItemRangeInserted(start, contents.size());
    }

    @NonNull
    @Override
    public DesignContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_design_content, parent, false);
        return new DesignContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DesignContentViewHolder holder, int position) {
        // Guards against a bind call for a position beyond the list, and against a list that was
        // never set.
        if(contents == null || position >= contents.size()){
            return;
        }

        // Null entries are skipped, and the holder is not bound for that position.
        DesignContent designContent = (DesignContent) contents.get(position);
        if(designContent == null){
            return;
        }

        holder.bind(designContent);
    }

    @Override
    public int getItemCount() {
        return contents == null ? 0 : contents.size();
    }

    /**
     * Inner, not static, so the holder can read the adapter's listener, displayType, itemWidth and
     * selection state while binding and on click.
     */
    class DesignContentViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout newCreateLayout;
        private ConstraintLayout designContentLayout;
        private ImageView previewImage;
        private ConstraintLayout moreLayout;
        private ImageView cloudImage;
        private ConstraintLayout videoStateLayout;
        private TextView videoDescText;
        private TextView videoFinishTimeText;
        private ImageView videoMarkerImage;
        private ImageView h5MessageImage;
        private ImageView h5RemindImage;
        private FrameLayout freeMarkerLayout;
        private TextView nameText;
        private ImageView selectImage;
        /**
         * Each of these times is the last tap on its own view; the four are separate so a tap on
         * one control does not block another, and they last as long as the holder and are reused
         * when it is rebound.
         */
        private long lastPreviewClickTime;
        private long lastMoreClickTime;
        private long lastCloudClickTime;
        private long lastH5ClickTime;

        public DesignContentViewHolder(View itemView) {
            super(itemView);

            newCreateLayout = itemView.findViewById(R.id.clayout_new_create);
            designContentLayout = itemView.findViewById(R.id.clayout_design_content);
            previewImage = itemView.findViewById(R.id.imgv_preview);
            moreLayout = itemView.findViewById(R.id.clayout_more);
            cloudImage = itemView.findViewById(R.id.imgv_cloud);
            videoStateLayout = itemView.findViewById(R.id.clayout_video_generate_state);
            videoDescText = itemView.findViewById(R.id.txt_video_generate_desc);
            videoFinishTimeText = itemView.findViewById(R.id.txt_video_finish_time);
            videoMarkerImage = itemView.findViewById(R.id.imgv_video_marker);
            h5MessageImage = itemView.findViewById(R.id.imgv_h5_message);
            h5RemindImage = itemView.findViewById(R.id.imgv_h5_message_remind);
            freeMarkerLayout = itemView.findViewById(R.id.flayout_free_marker);
            nameText = itemView.findViewById(R.id.txt_design_name);
            selectImage = itemView.findViewById(R.id.imgv_design_select);
        }

        /**
         * Each call sets the visibility of every view it touches, because recycled holders still
         * show the state of the item they last displayed.
         */
        public void bind(DesignContent designContent) {
            if(designContent == null){
                return;
            }

            // An ID of -1 marks the "new create" entry, drawn as an itemWidth by itemWidth square
            // with no name or selection tick.
            if(-1 == designContent.getID()){
                newCreateLayout.setVisibility(View.VISIBLE);
                designContentLayout.setVisibility(View.GONE);

                // 名字和选择按钮都隐藏
                nameText.setVisibility(View.GONE);
                selectImage.setVisibility(View.GONE);

                ViewGroup.LayoutParams layoutParams = newCreateLayout.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
                newCreateLayout.setLayoutParams(layoutParams);
            }else{
                newCreateLayout.setVisibility(View.GONE);
                designContentLayout.setVisibility(View.VISIBLE);

                // 预览图的尺寸设置
                ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();

                // The preview fills the item width minus 4dp and keeps the design's aspect ratio;
                // for example, with 360 px of width and 12 px for 4dp it is 348 px wide, and a
                // 1000x2000 design gives 2000 * (348 / 1000) = 696 px high.
                layoutParams.width = itemWidth - DensityUtil.dp2px(4.0F);
                layoutParams.height = (int) (designContent.getHeight() * ((float)(itemWidth - DensityUtil.dp2px(4.0F)) / designContent.getWidth()));

                // 如果计算高度比较小，动态调整一下高度
                int minHeight = 130;
                // The 130 floor is in pixels, the same unit as the layout params, so very wide
                // designs still get a card tall enough to tap.
                if(layoutParams.height < minHeight){
                    layoutParams.height = minHeight;
                }
                previewImage.setLayoutParams(layoutParams);

                // 设置名称
                if(3 == displayType || 4 == displayType){
                    moreLayout.setVisibility(View.VISIBLE);
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(designContent.getName());
                }else{
                    moreLayout.setVisibility(View.GONE);
                    nameText.setVisibility(View.GONE);
                }

                // 设置图片
                if(!TextUtils.isEmpty(designContent.getPreviewImageURL())){
                    String imageUrl = designContent.getPreviewImageURL();
                    // Design type 3 always keeps its original URL; other types with an http or
                    // https URL are replaced by a thumbnail URL built from itemWidth and the
                    // design's own size.
                    if(3 != designContent.getDesignType() && (designContent.getPreviewImageURL().startsWith("http") || designContent.getPreviewImageURL().startsWith("https"))){
                        // The thumbnail width comes from itemWidth, which is known before the
                        // view has been laid out.
                        imageUrl = UrlConfig.getThumbnailUrl(designContent.getPreviewImageURL(), itemWidth, designContent.getWidth(), designContent.getHeight(), 90);
                    }

                    // 如果设计模板角标展示
                    WatermarkTransformation watermarkTransformation = new WatermarkTransformation(false, BitmapUtils.WatermarkType.NONE_MARKER);
                    // The big marker is drawn only in display type 3, for a VIP design the user
                    // has neither bought nor unlocked as a VIP, and only while VIP payment is
                    // enabled; in every other case the transformation is built with a false flag
                    // and the none-marker type.
                    if (3 == displayType && !UserCache.getInstance().isVip() && designContent.isVip() && !designContent.isBuy() && AppConfigManager.getInstance().isVipPaymentEnabled()) {
                        watermarkTransformation = new WatermarkTransformation(true, BitmapUtils.WatermarkType.BIG_MARKER);
                    }

                    // Local images skip Glide's memory and disk caches, so each bind loads the
                    // file again from its path instead of a cached copy.
                    if(designContent.isLocal()) {
                        RequestBuilder<Drawable> request = Glide.with(itemView).load(imageUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(GlideOptions.getPlaceholder()).transform(watermarkTransformation, new BitmapTransform());
                        request.into(previewImage);
                    }else {
                        RequestBuilder<Drawable> request = Glide.with(itemView).load(imageUrl).placeholder(GlideOptions.getPlaceholder()).transform(watermarkTransformation, new BitmapTransform());
                        request.into(previewImage);
                    }
                }else{
                    // 清空设置的图片
                    previewImage.setImageBitmap(null);
                }

                // Reset first so that only the video branch below can show the generation state,
                // and only for statuses 1, 3 and 4.
                videoStateLayout.setVisibility(View.GONE);
                // 云标记
                if (designContent.isLocal() && (3 != designContent.getEditState() && 4 != designContent.getEditState())) {
                    cloudImage.setVisibility(View.VISIBLE);
                    freeMarkerLayout.setVisibility(View.GONE);
                    videoMarkerImage.setVisibility(View.GONE);
                    h5MessageImage.setVisibility(View.GONE);
                    h5RemindImage.setVisibility(View.GONE);
                }else{
                    // 隐藏云标记
                    cloudImage.setVisibility(View.GONE);

                    // 展示类型为3或4时不显示免费角标
                    if(3 == displayType || 4 == displayType){
                        freeMarkerLayout.setVisibility(View.GONE);
                    }else {
                        // With VIP payment off there is no free badge at all.
                        if(!AppConfigManager.getInstance().isVipPaymentEnabled()){
                            freeMarkerLayout.setVisibility(View.GONE);
                        }else{
                            // 非会员且非视频的设计显示免费角标
                            if(!designContent.isVip() && 2 != designContent.getDesignType()) {
                                freeMarkerLayout.setVisibility(View.VISIBLE);
                            }else{
                                freeMarkerLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                    // 视频展示
                    if(2 == designContent.getDesignType()){
                        videoMarkerImage.setVisibility(View.VISIBLE);
                        h5MessageImage.setVisibility(View.GONE);
                        h5RemindImage.setVisibility(View.GONE);

                        // Generation state is read only from the first item of a
                        // DesignWorksContent; other content types show the video marker without
                        // any state.
                        if(designContent instanceof DesignWorksContent && designContent.getItemList() != null && !designContent.getItemList().isEmpty()) {
                            DesignWorksItem designWorksItem = (DesignWorksItem) designContent.getItemList().get(0);
                            if(designWorksItem != null) {
                                if(1 == designWorksItem.generateStatus){
                                    // 制作中
                                    videoStateLayout.setVisibility(View.VISIBLE);
                                    videoDescText.setText(R.string.making);

                                    // Remaining time in milliseconds; with a finish time 90000 ms
                                    // ahead it passes 90000 to formatDuration, and once the finish
                                    // time has passed the time line is hidden while "making"
                                    // stays.
                                    long durationTime = designWorksItem.finishTimeStamp - System.currentTimeMillis();
                                    if(durationTime <= 0){
                                        videoFinishTimeText.setVisibility(View.GONE);
                                    }else{
                                        videoFinishTimeText.setVisibility(View.VISIBLE);
                                        videoFinishTimeText.setText(String.format(itemView.getResources().getString(R.string.predict_finish_time_format), ColorUtils.formatDuration(durationTime)));
                                    }
                                }else if(2 == designWorksItem.generateStatus){
                                    // 制作完成的
                                    videoStateLayout.setVisibility(View.GONE);
                                }else if(3 == designWorksItem.generateStatus){
                                    // 制作失败
                                    videoStateLayout.setVisibility(View.VISIBLE);
                                    videoFinishTimeText.setVisibility(View.GONE);
                                    videoDescText.setText(R.string.make_failed);
                                }else if(4 == designWorksItem.generateStatus){
                                    // 违规
                                    videoStateLayout.setVisibility(View.VISIBLE);
                                    videoFinishTimeText.setVisibility(View.GONE);
                                    videoDescText.setText(R.string.content_violation);
                                }
                            }
                        }
                    }else if(3 == designContent.getDesignType()){
                        videoMarkerImage.setVisibility(View.GONE);
                        // H5消息角标只在展示类型为3时显示
                        h5MessageImage.setVisibility(3 == displayType ? View.VISIBLE : View.GONE);
                        h5RemindImage.setVisibility(View.GONE);

                        // The remind dot appears only when the first works item has a positive
                        // new-message count, and it shows even when the message icon itself is
                        // hidden.
                        if(designContent instanceof DesignWorksContent && designContent.getItemList() != null && !designContent.getItemList().isEmpty()){
                            DesignWorksItem designWorksItem = (DesignWorksItem) designContent.getItemList().get(0);
                            if(designWorksItem != null){
                                if(designWorksItem.hasNewMessage > 0){
                                    h5RemindImage.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }else{
                        videoMarkerImage.setVisibility(View.GONE);
                        h5MessageImage.setVisibility(View.GONE);
                        h5RemindImage.setVisibility(View.GONE);
                    }
                }

                // In select mode the tick is always shown, and its selected state depends on
                // whether the ID (not the concrete ID) is in selectedIds.
                if(selectMode){
                    selectImage.setVisibility(View.VISIBLE);

                    if(selectedIds != null && selectedIds.contains(designContent.getID())){
                        selectImage.setSelected(true);
                    }else{
                        selectImage.setSelected(false);
                    }
                }else{
                    selectImage.setVisibility(View.GONE);
                }
            }

            // Listeners are attached again on every bind and capture the item being bound, and the
            // placeholder cell gets them too, so a tap on it reports a preview click for the -1
            // item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    // The time is stored before the check, so a run of taps each under one second
                    // apart is all ignored; the first tap on a new holder passes because the
                    // stored time starts at 0.
                    long elapsed = currentTime - lastPreviewClickTime;
                    lastPreviewClickTime = currentTime;
                    if(elapsed < 1000){
                        return;
                    }

                    if(listener != null){
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder
                        // is not bound to an adapter position, and the listener receives that
                        // value as it is.
                        listener.onContentPreviewClick(designContent, getAdapterPosition());
                    }
                }
            });

            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    long elapsed = currentTime - lastMoreClickTime;
                    lastMoreClickTime = currentTime;
                    if(elapsed < 1000){
                        return;
                    }

                    if(listener != null){
                        // Action type 0 is the more button; 1 is the cloud icon and 2 the H5
                        // message icon.
                        listener.onContentAction(designContent, getAdapterPosition(), 0);
                    }
                }
            });

            cloudImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    long elapsed = currentTime - lastCloudClickTime;
                    lastCloudClickTime = currentTime;
                    if(elapsed < 1000){
                        return;
                    }

                    if(listener != null){
                        listener.onContentAction(designContent, getAdapterPosition(), 1);
                    }
                }
            });

            h5MessageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    long elapsed = currentTime - lastH5ClickTime;
                    lastH5ClickTime = currentTime;
                    if(elapsed < 1000){
                        return;
                    }

                    // 先消除消息
                    if(h5RemindImage != null){
                        // The remind dot is hidden right away on this view only; the item's
                        // message count is left as it is, so a later rebind shows the dot again
                        // unless that count has been cleared.
                        h5RemindImage.setVisibility(View.GONE);
                    }

                    // 通知H5消息点击
                    if(listener != null){
                        listener.onContentAction(designContent, getAdapterPosition(), 2);
                    }
                }
            });
        }
    }

    /**
     * 删除指定的设计
     */
    public void removeContentById(long designId){
        // Matches by concrete ID and removes only the first match; an unknown ID does nothing.
        int position = findPositionByConcreteId(designId);
        if(position != -1){
            contents.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * 设置指定的设计的收藏状态
     */
    public void setContentCollect(long designId, boolean isCollect){
        // The item is changed in place, and its row is rebound only when the collect flag really
        // changes.
        int position = findPositionByConcreteId(designId);
        if(position != -1){
            DesignContent content = (DesignContent) contents.get(position);
            if(content.isCollect() != isCollect){
                content.setCollect(isCollect);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * 清空选择
     */
    public void clearSelection(){
        // Empties the selection but leaves select mode on, then rebinds every row so all ticks are
        // cleared.
        if(selectedIds == null){
            return;
        }

        // Every row may hold a selected tick, so the whole list is rebound.
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置指定的设计的名称
     */
    public void setContentName(long designId, String name){
        int position = findPositionByConcreteId(designId);
        if(position != -1){
            DesignContent content = (DesignContent) contents.get(position);
            // TextUtils.equals treats two nulls as equal, so setting a null name on an item that
            // has none triggers no rebind.
            if(!TextUtils.equals(content.getName(), name)){
                content.setName(name);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * 设置指定的设计的状态
     */
    public void setContentEditState(long designId, int editState){
        int position = findPositionByConcreteId(designId);
        if(position != -1){
            DesignContent content = (DesignContent) contents.get(position);
            // Edit state decides whether the cloud icon shows, so a change here can swap the
            // item's badges when its row is rebound.
            if(content.getEditState() != editState){
                content.setEditState(editState);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * 设置展示类型
     */
    public void setDisplayType(int displayType){
        // Nothing is rebound here, so the new type appears only on rows bound afterwards; call it
        // before the items are set or before the list is first laid out.
        this.displayType = displayType;
    }

    /**
     * 设置大小
     */
    public void setItemWidth(int itemWidth){
        // The sizes of every card, and the thumbnail URLs, come from this width, so all rows are
        // rebound.
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    /**
     * 设置是否选择模式
     */
    public void setSelectMode(boolean selectMode){
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * 设置指定的项的选择状态
     */
    public void setItemSelected(long id, boolean isSelect){
        // The selection list is created on first use, so clearSelection does nothing before this
        // is first called.
        if(selectedIds == null){
            selectedIds = new ArrayList<>();
        }

        boolean changed = false;
        if(selectedIds.contains(id) && !isSelect){
            // Boxing to Long makes this call remove(Object) and not remove(int index), which would
            // treat the ID as a list position.
            selectedIds.remove(Long.valueOf(id));
            changed = true;
        }else if(!selectedIds.contains(id) && isSelect){
            selectedIds.add(Long.valueOf(id));
            changed = true;
        }

        // Nothing is rebound when the membership did not change, e.g. selecting an ID that is
        // already selected.
        if(!changed || contents == null){
            return;
        }

        int position = -1;
        // Looks the row up by getID, unlike the other update methods, which match on the concrete
        // ID.
        for(int i = 0; i < contents.size(); i++){
            long contentId = ((DesignContent) contents.get(i)).getID();
            if(id == contentId){
                position = i;
                break;
            }
        }

        if(position == -1){
            return;
        }

        notifyItemChanged(position);
    }

    /**
     * 更新指定的设计内容
     */
    public void updateContent(DesignContent designContent){
        // Replaces the first item with the same concrete ID with the object passed in, so the list
        // then holds the caller's instance.
        int postion = -1;
        if(contents != null) {
            for (int i = 0; i < contents.size(); i++) {
                DesignContent content = (DesignContent) contents.get(i);
                if (designContent.getConcreteID() == content.getConcreteID()) {
                    contents.set(i, designContent);
                    postion = i;
                    break;
                }
            }
        }


        if(postion != -1){
            notifyItemChanged(postion);
        }
    }

    /**
     * 根据视频ID更新视频的封面和生成状态
     */
    public void updateVideoState(long videoId, String cover, String videoUrl, JsonObject videoInfo, int generateStatus, long finishTimeStamp){
        if(contents == null || contents.isEmpty()){
            return;
        }

        int postion = -1;
        for(int i = 0; i < contents.size(); i++){
            DesignContent designContent = (DesignContent) contents.get(i);
            // Only DesignWorksContent items are checked, and only their first works item's video
            // ID; the first match is updated in place and then rebound.
            if(designContent instanceof DesignWorksContent){
                if(designContent.getItemList() != null && !designContent.getItemList().isEmpty()){
                    DesignWorksItem designWorksItem = (DesignWorksItem) designContent.getItemList().get(0);
                    if(designWorksItem.videoId == videoId){
                        ((DesignWorksContent) designContent).cover = cover;
                        designWorksItem.imgUrl = cover;
                        designWorksItem.videoUrl = videoUrl;
                        designWorksItem.videoInfo = videoInfo;
                        designWorksItem.generateStatus = generateStatus;
                        designWorksItem.finishTimeStamp = finishTimeStamp;
                        postion = i;
                        break;
                    }
                }
            }
        }

        if(postion != -1){
            notifyItemChanged(postion);
        }
    }

    /**
     * Linear scan for the first item with the given concrete ID; returns -1 when the list is null,
     * empty, or has no match.
     */
    private int findPositionByConcreteId(long concreteId){
        if(contents == null){
            return -1;
        }

        int position = -1;
        for(int i = 0; i < contents.size(); i++){
            DesignContent content = (DesignContent) contents.get(i);
            if(concreteId == content.getConcreteID()){
                position = i;
                break;
            }
        }

        return position;
    }

    public void setOnDesignContentListener(OnDesignContentListener listener){
        this.listener = listener;
    }

    /**
     * Receives taps forwarded by the holders after their one-second debounce; the position is the
     * adapter position at the time of the tap.
     */
    public interface OnDesignContentListener{
        /**
         * 设计相关操作
         */
        void onContentAction(DesignContent designContent, int position, int actionType);
        /**
         * 预览设计
         */
        void onContentPreviewClick(DesignContent designContent, int position);
    }
}
