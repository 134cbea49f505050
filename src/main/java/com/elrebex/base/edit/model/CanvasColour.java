package com.elrebex.base.edit.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A fill: type "solid" uses colors[0]; type "gradient" is a linear gradient of colors at
 * positions (0..1), running in direction degrees (0 = left to right, 90 = top to bottom).
 * Colours are "#RRGGBB" or "#AARRGGBB" strings.
 */
public class CanvasColour implements Cloneable {
    public String type = "solid";
    public List<String> colors = null;
    public List<Float> positions = null;
    public float direction = 0;

    public CanvasColour() {
    }

    public CanvasColour(String type, List<String> colors, List<Float> positions, float direction) {
        this.type = type;
        this.colors = colors;
        this.positions = positions;
        this.direction = direction;
    }

    /**
     * Start and end points {x0, y0, x1, y1} of a linear gradient at angle degrees through the
     * centre of a width × height box, long enough to reach the box corners. Example: 100×50 at 0
     * gives {0, 25, 100, 25}.
     */
    public static float[] getGradientCoordinates(int width, int height, float angle) {
        double radian = Math.toRadians(angle);
        float dx = (float) Math.cos(radian);
        float dy = (float) Math.sin(radian);
        float halfLength = (Math.abs(width * dx) + Math.abs(height * dy)) / 2f;
        float cx = width / 2f;
        float cy = height / 2f;
        return new float[]{cx - dx * halfLength, cy - dy * halfLength, cx + dx * halfLength, cy + dy * halfLength};
    }

    @Override
    public CanvasColour clone() {
        CanvasColour c = new CanvasColour();
        c.type = type;
        c.colors = colors == null ? null : new ArrayList<>(colors);
        c.positions = positions == null ? null : new ArrayList<>(positions);
        c.direction = direction;
        return c;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CanvasColour)) {
            return false;
        }
        CanvasColour c = (CanvasColour) o;
        return direction == c.direction && Objects.equals(type, c.type) && Objects.equals(colors, c.colors)
                && Objects.equals(positions, c.positions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, colors, positions, direction);
    }
}
