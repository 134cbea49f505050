/*
 * Continues opening a design once its content is ready. A template design, opened by a logged-in
 * user with cached user and business info, first goes through
 * DesignManager.processEditContentItems, and TemplateSyncCallback opens the editor when that
 * finishes. Any other design opens the editor immediately. resultCallback, if given, learns
 * whether the open went ahead.
 */
package com.elrebex.base.manager;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.PairCallback;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.UserCache;

/**
 * 文档加载回调
 */
class DesignLoadCallback implements PairCallback<Boolean, EditContent>
{
    /**
     * TemplateSyncCallback reads designManager, activity, openType, preview and resultCallback
     * from this object.
     */
    final DesignManager designManager;
    final DesignContent designContent;
    final int openType;
    final FragmentActivity activity;
    final boolean preview;
    final ResultCallback resultCallback;

    DesignLoadCallback(final DesignManager designManager, final DesignContent designContent, final FragmentActivity activity, final int openType, final boolean preview, final ResultCallback resultCallback)
    {
        this.designManager = designManager;
        this.designContent = designContent;
        this.activity = activity;
        this.openType = openType;
        this.preview = preview;
        this.resultCallback = resultCallback;
    }

    @Override
    public void accept(Boolean success, EditContent editContent)
    {
        if (success)
        {
            // All four conditions must hold for the sync path; missing user or business info falls
            // back to opening directly.
            final UserInfo userInfo = UserCache.getInstance().getUserInfo();
            final UserBusinessInfo businessInfo = UserCache.getInstance().getBusinessInfo();
            if (designContent instanceof DesignTemplateContent
                    && UserCache.getInstance().isUserLogin()
                    && userInfo != null && businessInfo != null)
            {
                designManager.processEditContentItems(editContent, userInfo.getUserId(), businessInfo, new TemplateSyncCallback(this, editContent));
            } else
            {
                // preview is passed for both trailing flags.
                designManager.openEditActivity(activity, openType, editContent, true, preview, preview);
                if (resultCallback != null)
                {
                    resultCallback.onComplete(true);
                }
            }
        } else
        {
            // resultCallback is optional; failure is reported only through it.
            if (resultCallback != null)
            {
                resultCallback.onComplete(false);
            }
        }
    }
}
