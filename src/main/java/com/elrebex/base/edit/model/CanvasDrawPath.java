package com.elrebex.base.edit.model;

import java.util.Objects;

/**
 * The path text is laid along: type "none" or "circular_arc"; centralAngle is the arc's angle in
 * degrees (negative bends downwards).
 */
public class CanvasDrawPath implements Cloneable {
    public String type = "none";
    public float centralAngle = 0;

    public CanvasDrawPath() {
    }

    public CanvasDrawPath(String type, float centralAngle) {
        this.type = type;
        this.centralAngle = centralAngle;
    }

    @Override
    public CanvasDrawPath clone() {
        return new CanvasDrawPath(type, centralAngle);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CanvasDrawPath)) {
            return false;
        }
        CanvasDrawPath p = (CanvasDrawPath) o;
        return centralAngle == p.centralAngle && Objects.equals(type, p.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, centralAngle);
    }
}
