/*
 * Shows a bottom-anchored menu of actions for one design item: view details, save to the album,
 * rename, copy and delete, plus cancel. showDialog puts the item and per-action visibility flags
 * in fields before showing. onViewCreated hides buttons and their separators from those flags and
 * gives a button a rounded background when the one above it is hidden. Each action except save
 * dismisses the menu first and then acts by content type. Copy, delete and collection removal call
 * the server and report success to other screens through EventBroadcaster event types 18, 8 and
 * 16.
 */
package com.elrebex.base.ui.dialog;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.base.AppPaths;
import com.elrebex.base.activity.DesignDetailActivity;
import com.elrebex.base.activity.WorksRenameActivity;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.DesignExporter;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.pinma.poster.R;

import org.litepal.LitePal;

public class DesignMoreOperateDialog extends DialogFragment {
    private View rootView;
    /**
     * The item the menu acts on; when it is null, delete, detail and rename do nothing after
     * dismissing.
     */
    private DesignContent content;

    @BindView(R.id.btn_detail)
    Button mDetailBtn;
    @BindView(R.id.btn_save_album)
    Button mSaveAlbumBtn;
    @BindView(R.id.btn_rename)
    Button mRenameBtn;
    @BindView(R.id.btn_copy)
    Button mCopyBtn;
    @BindView(R.id.btn_delete)
    Button mDeleteBtn;
    @BindView(R.id.view_line0)
    View mLine0View;
    @BindView(R.id.view_line1)
    View mLine1View;
    @BindView(R.id.view_line2)
    View mLine2View;
    @BindView(R.id.view_line3)
    View mLine3View;
    @BindView(R.id.view_line4)
    View mLine4View;

    /**
     * All five actions show by default; showDialog overwrites each flag, and onViewCreated reads
     * them once when laying out the buttons.
     */
    private boolean showDetail = true;
    private boolean showSaveAlbum = true;
    private boolean showRename = true;
    private boolean showCopy = true;
    private boolean showDelete = true;


    /**
     * Shows nothing when fragmentManager is null. The content and flags are set before show(), so
     * they are in place when onViewCreated lays out the buttons. This menu has no entries for
     * otherFlag and lastFlag, which callers pass fifth and last.
     */
    public static void showDialog(FragmentManager fragmentManager,
                                       DesignContent content,
                                       boolean showDetail,
                                       boolean showSaveAlbum,
                                       boolean showRename,
                                       boolean showCopy,
                                       boolean otherFlag,
                                       boolean showDelete,
                                       boolean lastFlag) {
        if (null == fragmentManager) {
            return;
        }
        DesignMoreOperateDialog moreOperateDialog = new DesignMoreOperateDialog();
        moreOperateDialog.setContent(content);
        moreOperateDialog.setShowDetail(showDetail);
        moreOperateDialog.setShowSaveAlbum(showSaveAlbum);
        moreOperateDialog.setShowRename(showRename);
        moreOperateDialog.setShowCopy(showCopy);
        moreOperateDialog.setShowDelete(showDelete);
        moreOperateDialog.show(fragmentManager, "");
    }

    public void setContent(DesignContent content) {
        this.content = content;
    }

    public void setShowCopy(boolean showCopy) {
        this.showCopy = showCopy;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public void setShowRename(boolean showRename) {
        this.showRename = showRename;
    }

    public void setShowSaveAlbum(boolean showSaveAlbum) {
        this.showSaveAlbum = showSaveAlbum;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.btn_copy)
    public void onCopyClick() {
        dismiss();
        if (content instanceof DesignWorksContent) {
            if (!content.isLocal()) {
                copyWorks();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.gravity = Gravity.BOTTOM;
        attr.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(attr);
        window.setBackgroundDrawable(new ColorDrawable());
        rootView = inflater.inflate(R.layout.view_design_more_operate, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @OnClick(R.id.btn_delete)
    public void onDeleteClick() {
        // The menu is dismissed before the confirmation opens. Only works and collection items get
        // a confirmation; other types close without one. On confirm, works are deleted and
        // collection items are removed from the collection; cancel does nothing.
        dismiss();

        if (null == content) {
            return;
        }

        if (content instanceof DesignWorksContent ||
                content instanceof DesignCollectContent) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setContent(R.string.confirm_delete_design, R.string.cancel, R.string.confirm);
            dialog.setOnButtonClickListener(new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    if (content instanceof DesignWorksContent) {
                        deleteWorks();
                    } else if (content instanceof DesignCollectContent) {
                        cancelCollect();
                    }
                }
            });
            dialog.show();
        }
    }

    @OnClick(R.id.btn_detail)
    public void onDetailClick() {
        // Opens the detail page for works and template items only; collection items and null
        // content just close the menu.
        dismiss();

        if (null == content) {
            return;
        }

        if (content instanceof DesignWorksContent ||
                content instanceof DesignTemplateContent) {
            DesignDetailActivity.start(getContext(), content);
        }
    }

    @OnClick(R.id.btn_rename)
    public void onRenameClick() {
        dismiss();
        if (null == content) {
            return;
        }

        if (content instanceof DesignWorksContent) {
            // Rename takes an array of ids; a one-element array renames this single works item,
            // passing its current name and local flag.
            long[] worksIds = new long[1];
            worksIds[0] = content.getID();
            WorksRenameActivity.start(getContext(), worksIds, content.getName(), content.isLocal());
        }
    }

    @OnClick(R.id.btn_save_album)
    public void onSaveAlbumClick() {
        // Unlike the other actions, this one keeps the menu open, and it returns at once when the
        // fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean isDenied = PermissionUtils.hasAnyPermissionDenied(permissions);
        // If either storage permission is missing, asks for both through the activity with request
        // code 10160, so the result goes to the activity's callback and nothing is saved on this
        // click.
        if (isDenied) {
            ActivityCompat.requestPermissions(getActivity(), permissions, 10160);
        } else {
            // A non-zero bleed first shows a notice with the bleed in millimetres and only a
            // confirm label, and the save runs on confirm; with zero bleed the save runs straight
            // away.
            if (content.getBleedMM() != 0) {
                //下载作品需要提示一下出血
                ConfirmDialog tipDialog = new ConfirmDialog(getContext());
                tipDialog.setContent(String.format(getContext().getString(R.string.edit_bleed_prompt_format), content.getBleedMM()),
                        "", getContext().getString(R.string.confirm));
                tipDialog.setOnButtonClickListener(new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        DesignExporter.saveDesignToAlbum(getActivity(), content, true);
                    }
                });
                tipDialog.show();
            } else {
                DesignExporter.saveDesignToAlbum(getActivity(), content, true);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mDetailBtn.setVisibility(showDetail? View.VISIBLE: View.GONE);
        mLine0View.setVisibility(showDetail? View.VISIBLE: View.GONE);
        mSaveAlbumBtn.setVisibility(showSaveAlbum? View.VISIBLE: View.GONE);
        mLine1View.setVisibility(showSaveAlbum? View.VISIBLE: View.GONE);
        if (!showDetail) {
            mSaveAlbumBtn.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }
        mRenameBtn.setVisibility(showRename? View.VISIBLE: View.GONE);
        mLine2View.setVisibility(showRename? View.VISIBLE: View.GONE);
        if (!showSaveAlbum) {
            mRenameBtn.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }
        mCopyBtn.setVisibility(showCopy? View.VISIBLE: View.GONE);
        mLine3View.setVisibility(showCopy? View.VISIBLE:View.GONE);
        if (!showRename) {
            mCopyBtn.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }
        mDeleteBtn.setVisibility(showDelete? View.VISIBLE: View.GONE);
        // Delete is rounded only when both Rename and Copy are hidden; Detail and Save are not
        // checked here.
        if (!showRename && !showCopy) {
            mDeleteBtn.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }
    }

    /**
     * For a local work, its folder and its EditContent rows for this user are removed before the
     * server call, and the lists drop it at once (event 8). That happens whatever the server later
     * answers. The server delete is sent for local and remote works alike.
     */
    private void deleteWorks() {
        // The user id is read once and captured for the server callback, so the local and
        // server-side cleanup use the same id.
        final long userId = UserCache.getInstance().getUserId();
        //删除本地文件
        if (content.isLocal()) {
            FileUtils.deleteFile(StorageUtils.getDesignDir(AppPaths.editDir, userId, content.getID()));
            LitePal.deleteAll(EditContent.class, "userId=? and worksId=?", String.valueOf(userId), String.valueOf(content.getID()));
            Intent intent = new Intent();
            intent.putExtra("EXTRA_WORKS_ID_LIST", new long[]{content.getID()});
            EventBroadcaster.getInstance().sendEvent(intent, 8);
        }
        ApiManager.getInstance().removeById(content.getID()).subscribe(new ResponseSubscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (null == response) {
                    return;
                }

                // On server success the works-dir folder is removed as well and event 8 is sent;
                // for a local work this is the second event 8 for the same id. A null response is
                // ignored, and a failure shows the server message and touches no files.
                if (response.isSucceed()) {
                    // 删除文件
                    FileUtils.deleteFile(StorageUtils.getDesignDir(AppPaths.worksDir, userId, content.getID()));

                    long[] worksId = new long[1];
                    worksId[0] = content.getID();
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_WORKS_ID_LIST", worksId);
                    EventBroadcaster.getInstance().sendEvent(intent, 8);
                } else {
                    ToastHelper.showToastTextApp(response.getMsg());
                }
            }
        });
    }

    /**
     * Returns early for local works, which onCopyClick already excludes. On success it sends event
     * 18 with an empty intent; on failure it shows the server message; a null response is ignored.
     */
    private void copyWorks() {
        if (content.isLocal()) {
            return;
        }

        ApiManager.getInstance().copyUserWorks(content.getID()).subscribe(new ResponseSubscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (null == response) {
                    return;
                }

                if (response.isSucceed()) {
                    EventBroadcaster.getInstance().sendEvent(new Intent(), 18);
                } else {
                    ToastHelper.showToastTextApp(response.getMsg());
                }
            }
        });
    }

    /**
     * Casts without checking, so it must only be reached with a DesignCollectContent, as
     * onDeleteClick ensures. typeId is kept final for the callback, which sends it as
     * EXTRA_CONCRETE_ID with event 16 on success.
     */
    private void cancelCollect() {
        int type = ((DesignCollectContent)content).type;
        final long typeId = ((DesignCollectContent)content).typeId;
        ApiManager.getInstance().deleteCollect(type, typeId).subscribe(new ResponseSubscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (null == response) {
                    return;
                }

                if (response.isSucceed()) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_CONCRETE_ID", typeId);
                    EventBroadcaster.getInstance().sendEvent(intent, 16);
                } else {
                    ToastHelper.showToastTextApp(response.getMsg());
                }
            }
        });
    }
}
