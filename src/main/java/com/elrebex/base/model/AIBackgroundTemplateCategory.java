package com.elrebex.base.model;

/**
 * A category of AI background templates (aiBackgroundType/list); typeId selects its templates.
 */
public class AIBackgroundTemplateCategory {
    public long typeId;
    public String name;
}
