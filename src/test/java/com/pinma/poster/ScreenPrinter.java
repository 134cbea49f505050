/*
 * print writes a header line and then the visible view tree, one line per view, indented by depth.
 * If the root has been laid out with a positive size, it draws the root into an ARGB bitmap and
 * saves it as a PNG. A root that was never laid out gets only the text dump.
 */
package com.pinma.poster;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test helper: prints a screen's view tree (class, id, text) and saves a PNG of it under target/screens. */
public class ScreenPrinter {

    public static void print(String name, View root) {
        System.out.println("== screen: " + name);
        printTree(root, "  ");
        // Bitmap.createBitmap throws for a zero width or height, so an unmeasured root skips the
        // image.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory. A second print under the same name
            // overwrites the file.
            File file = new File("target/screens/" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                System.out.println("   saved " + file.getAbsolutePath());
            } catch (IOException e) {
                // The IOException is wrapped as unchecked so callers need not declare it, and the
                // test fails on a write error.
                throw new RuntimeException(e);
            }
        }
    }

    private static void printTree(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
                // ids made in code have no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines in the text are replaced so each view stays on one output line.
            line.append(" \"").append(((TextView) view).getText().toString().replace('\n', ' ')).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
