/* Stand-in for androidx.percentlayout (not served here): children sized by the app attributes layout_widthPercent, layout_heightPercent and layout_aspectRatio (fractions). */
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

/** Applies each child's percentages before its parent measures, and puts the child's own sizes back afterwards. */
public final class PercentLayoutHelper {
    /**
     * Only these three attributes are read; the library also reads margin percentages such as
     * layout_marginPercent and layout_marginLeftPercent, which this stub ignores.
     */
    private static final String[] ATTRS = {"layout_widthPercent", "layout_heightPercent", "layout_aspectRatio"};

    private PercentLayoutHelper() {
    }

    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /** A value below 0 is unset. aspectRatio is width / height. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float aspectRatio = -1f;
        private int ownWidth;
        private int ownHeight;
    }

    static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        // An info is always returned here, with -1 for each unset value; the library returns null
        // when the view sets none of its percent attributes.
        PercentLayoutInfo info = new PercentLayoutInfo();
        Resources resources = context.getResources();
        int[] ids = new int[ATTRS.length];
        for (int i = 0; i < ATTRS.length; i++) {
            ids[i] = resources.getIdentifier(ATTRS[i], "attr", context.getPackageName());
        }
        // obtainStyledAttributes needs the ids in ascending order; unknown (0) ids stay first and read nothing.
        int[] sorted = ids.clone();
        Arrays.sort(sorted);
        TypedArray a = context.obtainStyledAttributes(attrs, sorted);
        float[] values = new float[ATTRS.length];
        for (int i = 0; i < ATTRS.length; i++) {
            values[i] = ids[i] == 0 ? -1f : a.getFraction(Arrays.binarySearch(sorted, ids[i]), 1, 1, -1f);
        }
        a.recycle();
        info.widthPercent = values[0];
        info.heightPercent = values[1];
        info.aspectRatio = values[2];
        return info;
    }

    static void adjustChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec) - parent.getPaddingLeft() - parent.getPaddingRight();
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec) - parent.getPaddingTop() - parent.getPaddingBottom();
        boolean widthKnown = View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED;
        boolean heightKnown = View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED;
        for (int i = 0; i < parent.getChildCount(); i++) {
            ViewGroup.LayoutParams params = parent.getChildAt(i).getLayoutParams();
            if (!(params instanceof PercentLayoutParams)) {
                continue;
            }
            PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
            info.ownWidth = params.width;
            info.ownHeight = params.height;
            int width = params.width == ViewGroup.LayoutParams.MATCH_PARENT && widthKnown ? parentWidth : params.width;
            int height = params.height == ViewGroup.LayoutParams.MATCH_PARENT && heightKnown ? parentHeight : params.height;
            if (info.widthPercent >= 0) {
                width = Math.round(parentWidth * info.widthPercent);
            }
            if (info.heightPercent >= 0) {
                height = Math.round(parentHeight * info.heightPercent);
            }
            if (info.aspectRatio > 0) {
                if (width >= 0 && info.heightPercent < 0) {
                    height = Math.round(width / info.aspectRatio);
                } else if (height >= 0 && info.widthPercent < 0) {
                    width = Math.round(height * info.aspectRatio);
                }
            }
            params.width = width;
            params.height = height;
        }
    }

    static void restoreChildren(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            ViewGroup.LayoutParams params = parent.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                params.width = info.ownWidth;
                params.height = info.ownHeight;
            }
        }
    }
}
