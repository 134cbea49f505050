/*
 * Same advanced writing page, showing configs 9 through 16 instead of 0 through 8.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 海外版AI文案高级创作，使用海外的文案类型
 */
public class AIWritingAdvancedOverseasActivity extends AIWritingAdvancedActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AIWritingAdvancedOverseasActivity.class));
    }

    @Override
    protected int getFirstConfigIndex() {
        return 9;
    }

    @Override
    protected int getLastConfigIndex() {
        return 16;
    }
}
