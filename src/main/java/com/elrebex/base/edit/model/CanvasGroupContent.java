package com.elrebex.base.edit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of elements. Members keep their own canvas transforms; the group's transform is their
 * joint box. mode "repeat" tiles the group over the canvas with repeatParam. With
 * memberSelectivity a tap selects the member under the finger instead of the whole group.
 */
public class CanvasGroupContent extends CanvasContent {
    public String mode = "normal";
    public CanvasRepeatParam repeatParam = null;
    public boolean memberSelectivity = false;
    public float rotate = 0;
    public List<CanvasContent> members = new ArrayList<>();

    public static class CanvasRepeatParam implements Cloneable {
        public float scale = 1;
        public float spacing = 0;
        public float crisscross = 0;

        @Override
        public CanvasRepeatParam clone() {
            CanvasRepeatParam p = new CanvasRepeatParam();
            p.scale = scale;
            p.spacing = spacing;
            p.crisscross = crisscross;
            return p;
        }
    }

    public CanvasGroupContent() {
        super(TYPE_GROUP);
    }

    @Override
    public void collectImageUris(List<String> list) {
        for (CanvasContent member : members) {
            if (member != null) {
                member.collectImageUris(list);
            }
        }
    }

    @Override
    public void replaceImagePrefix(String oldPrefix, String newPrefix) {
        for (CanvasContent member : members) {
            if (member != null) {
                member.replaceImagePrefix(oldPrefix, newPrefix);
            }
        }
    }

    @Override
    public CanvasGroupContent clone() {
        CanvasGroupContent c = new CanvasGroupContent();
        copyBaseTo(c);
        c.mode = mode;
        c.repeatParam = repeatParam == null ? null : repeatParam.clone();
        c.memberSelectivity = memberSelectivity;
        c.rotate = rotate;
        c.members = new ArrayList<>();
        for (CanvasContent member : members) {
            c.members.add(member == null ? null : member.clone());
        }
        return c;
    }
}
