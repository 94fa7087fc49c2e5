// Stand-in for the card-stack library's stack view (com.wirelesspienetwork.overview.views), written for
// the tab switcher that StackOverViewAdapter and TabSwitcherController drive. It shows one card per item
// of its adapter (O000000o.O000000o), stacked from back to front and scrolled vertically; cards slide in
// when shown; a card swiped sideways (or closed through the adapter) slides away, is removed and the
// stack closes up; leaving through a card expands it while the cards in front of it slide down.
package com.wirelesspienetwork.overview.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.wirelesspienetwork.overview.O000000o.O000000o;
import com.wirelesspienetwork.overview.O000000o.O00000Oo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class CardStackView extends ViewGroup {

    /** Told when the user or the adapter has removed cards. */
    public interface Callbacks {
        void onCardDismissed(int position);

        void onAllCardsDismissed();
    }

    private static final int ANIMATION_DURATION = 250;
    private static final float CARD_HEIGHT_RATIO = 0.72f;
    private static final float CARD_SPACING_RATIO = 0.32f;
    private static final float COVER_ALPHA_STEP = 0.12f;
    private static final float MAX_COVER_ALPHA = 0.6f;
    private static final int MARGIN_DP = 16;

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SCROLL = 1;
    private static final int TOUCH_SWIPE = 2;

    private final List<O00000Oo> holders = new ArrayList<>();
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int margin;
    private O000000o adapter;
    private Callbacks callbacks;
    private int scroll;
    private boolean enterPending;
    private boolean animating;

    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastY;
    private int touchMode = TOUCH_NONE;
    private O00000Oo touchedCard;

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        margin = Math.round(MARGIN_DP * getResources().getDisplayMetrics().density);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Builds one card per item of {@code adapter}; they slide in once the view is laid out. */
    public void setAdapter(O000000o adapter) {
        if (this.adapter != null) {
            this.adapter.setHost(null);
        }
        this.adapter = adapter;
        removeAllViews();
        holders.clear();
        if (adapter != null) {
            adapter.setHost(host);
            for (int i = 0; i < adapter.getNumberOfItems(); i++) {
                O00000Oo holder = adapter.onCreateViewHolder(getContext(), this);
                holder.model = adapter.getItem(i);
                holder.setPosition(i);
                adapter.onBindViewHolder(holder);
                holders.add(holder);
                addView(holder.itemView);
            }
            enterPending = true;
        }
        requestLayout();
    }

    /** Asks the adapter to recolour every card's title, for example after a night-mode switch. */
    public void updateTitleColors() {
        if (adapter == null) {
            return;
        }
        for (O00000Oo holder : holders) {
            adapter.updateTitleColor(holder);
        }
    }

    private int cardWidth() {
        return Math.max(0, getWidth() - 2 * margin);
    }

    private int cardHeight() {
        return Math.round(getHeight() * CARD_HEIGHT_RATIO);
    }

    private int spacing() {
        return Math.round(cardHeight() * CARD_SPACING_RATIO);
    }

    private int cardTop(int index) {
        return margin + index * spacing() - scroll;
    }

    private int maxScroll() {
        int content = margin + Math.max(0, holders.size() - 1) * spacing() + cardHeight() + margin;
        return Math.max(0, content - getHeight());
    }

    private void setScroll(int value) {
        scroll = Math.max(0, Math.min(value, maxScroll()));
        positionCards();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int cardWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * margin), MeasureSpec.EXACTLY);
        int cardHeightSpec = MeasureSpec.makeMeasureSpec(Math.round(height * CARD_HEIGHT_RATIO), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cardWidthSpec, cardHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (enterPending && getHeight() > 0 && adapter != null) {
            int current = Math.max(0, Math.min(adapter.getCurrentPosition(), holders.size() - 1));
            scroll = Math.max(0, Math.min(cardTop(current) + scroll + cardHeight() + margin - getHeight(), maxScroll()));
        } else {
            scroll = Math.min(scroll, maxScroll());
        }
        positionCards();
        if (enterPending && getHeight() > 0) {
            enterPending = false;
            startEnterAnimation();
        }
    }

    private void positionCards() {
        for (int i = 0; i < holders.size(); i++) {
            View card = holders.get(i).itemView;
            int top = cardTop(i);
            card.layout(margin, top, margin + card.getMeasuredWidth(), top + card.getMeasuredHeight());
        }
        updateCovers();
    }

    /** Each card is dimmed by the number of cards in front of it. */
    private void updateCovers() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < holders.size(); i++) {
            float alpha = Math.min(MAX_COVER_ALPHA, (holders.size() - 1 - i) * COVER_ALPHA_STEP);
            adapter.updateCoverAlpha(holders.get(i), alpha);
        }
    }

    private interface Frame {
        void apply(float fraction);
    }

    private void runAnimation(final Frame frame, final Runnable onEnd) {
        animating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(O0000Oo0.O00000Oo);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                frame.apply(animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                frame.apply(1f);
                animating = false;
                onEnd.run();
            }
        });
        animator.start();
    }

    private void startEnterAnimation() {
        final int distance = getHeight();
        runAnimation(new Frame() {
            @Override
            public void apply(float fraction) {
                for (O00000Oo holder : holders) {
                    holder.itemView.setTranslationY(distance * (1f - fraction));
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                adapter.onEnterAnimationEnd();
            }
        });
    }

    private final O000000o.Host host = new O000000o.Host() {
        @Override
        public void removeCard(int position) {
            CardStackView.this.removeCard(position);
        }

        @Override
        public void removeAllCards() {
            CardStackView.this.removeAllCards();
        }

        @Override
        public void exitTo(int position) {
            CardStackView.this.exitTo(position);
        }
    };

    private void removeCard(final int position) {
        if (position < 0 || position >= holders.size()) {
            return;
        }
        O00000Oo removed = holders.remove(position);
        removeView(removed.itemView);
        adapter.removeItem(position);
        final int[] oldTops = new int[holders.size()];
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).setPosition(i);
            oldTops[i] = holders.get(i).itemView.getTop();
        }
        setScroll(scroll);
        if (callbacks != null) {
            callbacks.onCardDismissed(position);
        }
        runAnimation(new Frame() {
            @Override
            public void apply(float fraction) {
                for (int i = 0; i < holders.size(); i++) {
                    View card = holders.get(i).itemView;
                    card.setTranslationY((oldTops[i] - card.getTop()) * (1f - fraction));
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                adapter.onCardRemovedAnimationEnd(false);
            }
        });
    }

    private void removeAllCards() {
        final int distance = getWidth();
        runAnimation(new Frame() {
            @Override
            public void apply(float fraction) {
                for (O00000Oo holder : holders) {
                    holder.itemView.setTranslationX(distance * fraction);
                    holder.itemView.setAlpha(1f - fraction);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                adapter.onCardRemovedAnimationEnd(true);
                if (callbacks != null) {
                    callbacks.onAllCardsDismissed();
                }
            }
        });
    }

    private void exitTo(final int position) {
        if (position < 0 || position >= holders.size()) {
            adapter.onExitAnimationEnd(position);
            return;
        }
        final View target = holders.get(position).itemView;
        adapter.updateViewsWhileExit(holders.get(position));
        final float scaleX = (float) getWidth() / Math.max(1, target.getWidth());
        final float scaleY = (float) getHeight() / Math.max(1, target.getHeight());
        final int targetTop = target.getTop();
        final int distance = getHeight();
        target.setPivotX(target.getWidth() / 2f);
        target.setPivotY(0f);
        runAnimation(new Frame() {
            @Override
            public void apply(float fraction) {
                target.setTranslationY(-targetTop * fraction);
                target.setScaleX(1f + (scaleX - 1f) * fraction);
                target.setScaleY(1f + (scaleY - 1f) * fraction);
                for (int i = position + 1; i < holders.size(); i++) {
                    holders.get(i).itemView.setTranslationY(distance * fraction);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                adapter.onExitAnimationEnd(position);
            }
        });
    }

    /** The front-most card under (x, y). */
    private O00000Oo cardAt(float x, float y) {
        for (int i = holders.size() - 1; i >= 0; i--) {
            View card = holders.get(i).itemView;
            if (x >= card.getLeft() && x < card.getRight() && y >= card.getTop() && y < card.getBottom()) {
                return holders.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (animating) {
            return true;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                recycleVelocity();
                break;
            default:
                break;
        }
        return touchMode != TOUCH_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (animating) {
            return true;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_NONE) {
                    startGesture(ev);
                }
                if (touchMode == TOUCH_SCROLL) {
                    setScroll(scroll + Math.round(lastY - ev.getY()));
                } else if (touchMode == TOUCH_SWIPE) {
                    View card = touchedCard.getContainer();
                    float dx = ev.getX() - downX;
                    card.setTranslationX(dx);
                    card.setAlpha(1f - Math.min(1f, Math.abs(dx) / Math.max(1, card.getWidth())));
                }
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == TOUCH_SWIPE) {
                    endSwipe();
                }
                touchMode = TOUCH_NONE;
                recycleVelocity();
                return true;
            default:
                return true;
        }
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastY = downY;
        touchMode = TOUCH_NONE;
        touchedCard = cardAt(downX, downY);
    }

    private void startGesture(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (touchMode != TOUCH_NONE) {
            return;
        }
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && touchedCard != null) {
            touchMode = TOUCH_SWIPE;
        } else if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            touchMode = TOUCH_SCROLL;
            lastY = ev.getY();
        }
    }

    private void endSwipe() {
        final O00000Oo holder = touchedCard;
        final View card = holder.getContainer();
        float velocityX = 0f;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocityX = velocityTracker.getXVelocity();
        }
        float dx = card.getTranslationX();
        boolean flung = Math.abs(velocityX) > minFlingVelocity * 8 && Math.signum(velocityX) == Math.signum(dx);
        if (Math.abs(dx) > card.getWidth() / 3f || flung) {
            O0000Oo0.O000000o(card, new O0000Oo0.O000000o() {
                @Override
                public void O000000o() {
                    removeCard(holder.getPosition());
                }
            });
        } else {
            card.animate().translationX(0f).alpha(1f).setDuration(ANIMATION_DURATION);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
