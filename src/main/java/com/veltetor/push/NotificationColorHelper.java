/*
 * Guesses whether the system notification background is dark by finding the default notification
 * title text color and comparing it with black. To do this it builds a throwaway notification with
 * a known title and applies its content view. It takes the color from android.R.id.title, or from
 * the TextView that shows the known title. If that throws, it inflates the layout by id and uses
 * the title view or the largest text instead. The color is cached in a static field, and -1 means
 * both "not yet detected" and "failed", so a failed detection runs again on the next call.
 */
package com.veltetor.push;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class NotificationColorHelper {
    // -1 means the title color has not been detected yet
    private static int cachedTitleColor = -1;

    /**
     * Callback for visitViews, called once for each view in a depth-first walk.
     */
    private interface ViewVisitor {
        public void visit(View view);
    }

    /**
     * Returns true when the title color lies far from black (distance 180 or more, see
     * isSimilarColor), meaning light text on a presumably dark background. A null context gives
     * false. If detection gave -1, isSimilarColor forces it opaque, so it reads as white: its
     * distance from black is about 441.7, and the result is true.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    static boolean hasDarkBackground(Context context) {
        boolean ret = false;
        // do/while(false) only lets each check break out to the single return.
        do {
            if (context == null) {
                ret = false;
                break;
            }
            int backgroundColor = Color.BLACK;
            int foregroundColor = getCachedTitleColor(context);
            if (!isSimilarColor(backgroundColor, foregroundColor)) {
                ret = true;
                break;
            }
        } while(false);
        return ret;
    }

    /**
     * Detects the color on first use and stores it. Exceptions thrown by detection are swallowed
     * and leave the cached value unchanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private static int getCachedTitleColor(Context context) {
        try {
            if (cachedTitleColor == -1) {
                cachedTitleColor = detectTitleColor(context);
            }
        }catch (Exception e) {
        }
        return cachedTitleColor;
    }

    /**
     * Treats the colors as points in RGB space with alpha forced opaque; a Euclidean distance
     * below 180 counts as similar. For example, black against 0x808080 gives sqrt(3*128²) ≈ 221.7,
     * which is not similar. Black against 0x404040 gives about 110.9, which is similar. Each
     * difference stays within ±255, so the int squares cannot overflow.
     */
    private static boolean isSimilarColor(final int backgroundColor, final int foregroundColor) {
        final int bg = 0xFF000000 | backgroundColor;
        final int fg = 0xFF000000 | foregroundColor;
        final int baseRed = Color.red(bg) - Color.red(fg);
        final int baseGreen = Color.green(bg) - Color.green(fg);
        final int baseBlue = Color.blue(bg) - Color.blue(fg);
        final double value = Math.sqrt((baseRed * baseRed + baseGreen * baseGreen + baseBlue * baseBlue));
        if (value < 180.0) {
            return true;
        }

        return false;
    }

    /**
     * Applies the content view of a notification titled "notification_title" into a new
     * FrameLayout to get the real inflated views. If android.R.id.title exists, its color is
     * returned. Otherwise every view is walked, and any TextView showing the marker text writes
     * its color straight into cachedTitleColor. That field is then returned: the last match if
     * several views match, or unchanged if none do. Any exception switches to
     * detectTitleColorFallback.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private static int detectTitleColor(Context context) {
        if (context == null) {
            return -1;
        } else {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle("notification_title");
            Notification notification = builder.build();
            try {
                ViewGroup view = (ViewGroup) notification.contentView.apply(context, new FrameLayout(context));
                TextView titleView = (TextView) view.findViewById(android.R.id.title);
                if (titleView != null) {
                    return titleView.getCurrentTextColor();
                } else {
                    visitViews(view, new ViewVisitor() {
                        @Override
                        public void visit(View view) {
                            if (view instanceof TextView) {
                                TextView textView = (TextView) view;
                                if ("notification_title".equals(textView.getText().toString())) {
                                    cachedTitleColor = textView.getCurrentTextColor();
                                }
                            }
                        }
                    });
                    return cachedTitleColor;
                }
            } catch (Exception e) {
                return detectTitleColorFallback(context);
            }
        }
    }

    /**
     * Inflates the builder's default content layout by its id. With no title set there is no
     * marker text to search for, so it uses android.R.id.title or else the TextView with the
     * largest text size. Any exception gives -1.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private static int detectTitleColorFallback(Context context) {
        if (context == null) {
            return -1;
        } else {
            try {
                Notification.Builder builder = new Notification.Builder(context);
                Notification notification = builder.build();
                int layoutID = notification.contentView.getLayoutId();
                ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(layoutID, null);
                TextView titleView = (TextView) view.findViewById(android.R.id.title);
                if (titleView != null) {
                    return titleView.getCurrentTextColor();
                } else {
                    return findLargestTextColor(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * 遍历所有view节点并回调visit方法
     * @param view
     * @param visitor
     */
    private static void visitViews(View view, ViewVisitor visitor) {
        // Pre-order walk: the visitor sees a parent before its children. A null view or a null
        // visitor does nothing.
        if (view != null && visitor != null) {
            visitor.visit(view);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    visitViews(child, visitor);
                }
            }
        }
    }

    /**
     * Returns -1 for a null view, for a tree with no TextViews, or when an exception is thrown.
     */
    private static int findLargestTextColor(View view) {
        if (view == null) {
            return -1;
        } else {
            int ret = -1;
            try {
                final List<TextView> textViews = collectTextViews(view);
                final int largestTextIndex = findLargestTextIndex(textViews);
                // MIN_VALUE means the list held no TextView.
                if (largestTextIndex != Integer.MIN_VALUE) {
                    ret = textViews.get(largestTextIndex).getCurrentTextColor();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * Returns the index of the first TextView with the largest size, since only a strictly larger
     * size replaces the current pick. For sizes [12, 16, 16] the result is 1. An empty list gives
     * Integer.MIN_VALUE, and a null list gives 0.
     */
    private static int findLargestTextIndex(List<TextView> textViews) {
        if (textViews == null) {
            return 0;
        } else {
            int ret = Integer.MIN_VALUE;
            int index = 0;
            // Starting far below any real text size lets the first TextView win the first
            // comparison.
            float textSize = Integer.MIN_VALUE;
            for (TextView textView : textViews) {
                if (textSize < textView.getTextSize()) {
                    textSize = textView.getTextSize();
                    ret = index;
                }
                index++;
            }
            return ret;
        }
    }

    /**
     * 获取所有TextView
     *
     * @param view
     * @return TextView 列表
     */
    private static List<TextView> collectTextViews(View view) {
        // Returns a list in every case; it is empty when view is null or holds no TextViews.
        final List<TextView> textViews = new ArrayList<>();
        if (view == null) {
            return textViews;
        } else {
            visitViews(view, new ViewVisitor() {
                @Override
                public void visit(View view) {
                    if (view instanceof TextView) {
                        textViews.add((TextView) view);
                    }
                }
            });
        }

        return textViews;
    }
}
