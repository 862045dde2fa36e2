/*
 * Draggable floating button added to the app window through WindowManager, with a menu that opens
 * beside it. The touch listener starts moving the layout once the finger passes the touch slop and
 * keeps it clamped to the screen. On release it snaps the ball to the nearer edge, and a release
 * without movement becomes a click that toggles the menu. The layout params and the measured width
 * are public statics, so they are visible across the process and each new instance overwrites
 * them. Position changes reach the screen only after show has added the view.
 */
package com.game.sdk.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.game.sdk.util.Logger;

/**
 * 悬浮球：可拖动，松手后贴到较近的屏幕边；点击在有空间的一侧打开菜单
 */
public class FloatView {

    public static WindowManager.LayoutParams wmParams;
    public static int floatLayoutWidth;
    // 静止时半透明，按下或菜单打开时不透明
    private static final float ALPHA_REST = 0.6f;

    private Context mContext;
    private WindowManager mWindowManager;
    private LinearLayout mFloatLayout;
    private ImageView mFloatBall;
    private boolean isAdded = false;
    private boolean isMoved = false;
    private float mDownRawX, mDownRawY;
    private int mDownX, mDownY;
    private int mTouchSlop;

    public FloatView(Context context) {
        mContext = context;
        createFloatView();
    }

    private void createFloatView() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        wmParams.x = 0;
        // The ball starts on the left edge, one third of the way down the screen.
        wmParams.y = mWindowManager.getDefaultDisplay().getHeight() / 3;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mFloatLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier(
                "float_view_layout", "layout", mContext.getPackageName()), null);
        mFloatBall = (ImageView) mFloatLayout.findViewById(mContext.getResources().getIdentifier(
                "float_view_ball", "id", mContext.getPackageName()));
        // Measuring with UNSPECIFIED before the view is attached gives its natural size, which
        // docking and clamping need.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mFloatLayout.measure(spec, spec);
        floatLayoutWidth = mFloatLayout.getMeasuredWidth();
        // Any movement shorter than this distance still counts as a tap.
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

        mFloatBall.setOnTouchListener(touchListener);
        mFloatBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        // Start in the half-transparent resting state.
        free();
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Record the finger and window positions at press time; later moves are
                    // offsets from these, so the ball does not jump under the finger.
                    mDownRawX = event.getRawX();
                    mDownRawY = event.getRawY();
                    mDownX = wmParams.x;
                    mDownY = wmParams.y;
                    isMoved = false;
                    mFloatBall.setAlpha(1f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (event.getRawX() - mDownRawX);
                    int dy = (int) (event.getRawY() - mDownRawY);
                    // Small jitter is ignored until the slop is exceeded once; after that every
                    // move is applied. Example: slop 8, dx 5, dy 3 is ignored, and dx 9 starts the
                    // drag.
                    if (!isMoved && Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                        break;
                    }
                    if (!isMoved) {
                        isMoved = true;
                        // The menu closes on the first real drag so it is not left behind,
                        // detached from the ball.
                        hideMenu();
                    }
                    int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
                    int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
                    // x may reach the full screen width, the same value used for the right-edge
                    // dock. y is clamped so the whole layout stays on screen.
                    wmParams.x = Math.max(0, Math.min(screenWidth, mDownX + dx));
                    wmParams.y = Math.max(0, Math.min(screenHeight - mFloatLayout.getMeasuredHeight(), mDownY + dy));
                    updateLayout();
                    break;
                case MotionEvent.ACTION_UP:
                    // A drag ends in docking and no click. A press without movement goes to the
                    // click listener through performClick, because returning true skips the view's
                    // own click detection.
                    if (isMoved) {
                        dockToSide();
                        free();
                    } else {
                        v.performClick();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancel never clicks, but it still docks a dragged ball and restores
                    // transparency.
                    if (isMoved) {
                        dockToSide();
                    }
                    free();
                    break;
            }
            // Consuming every event keeps the whole gesture coming to this listener.
            return true;
        }
    };

    /** 贴到较近的屏幕边：左边 x = 0，右边 x = 屏幕宽度（菜单据此判断） */
    private void dockToSide() {
        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        // Compares the ball's center with the middle of the screen. Example: width 1080, ball 100,
        // x 500 gives 550 < 540, which is false, so the ball docks right at 1080.
        wmParams.x = (wmParams.x + floatLayoutWidth / 2 < screenWidth / 2) ? 0 : screenWidth;
        updateLayout();
    }

    /** 菜单已打开则收起，否则在有空间的一侧打开 */
    private void toggleMenu() {
        // A tap while either menu is showing closes it instead of opening another.
        if (FloatLeftView.isShowing || FloatRightView.isShowing) {
            hideMenu();
            free();
            return;
        }
        // A ball on the left half opens the right-side menu so it has room, and a ball on the
        // right half opens the left-side menu.
        if (wmParams.x < mWindowManager.getDefaultDisplay().getWidth() / 2) {
            FloatRightView rightView = FloatRightView.getInstance(mContext);
            rightView.setFloatView(this);
            rightView.showView();
        } else {
            FloatLeftView leftView = FloatLeftView.getInstance(mContext);
            leftView.setFloatView(this);
            leftView.showView();
        }
        // Stay opaque while the menu is open; free restores the resting alpha.
        mFloatBall.setAlpha(1f);
    }

    private void hideMenu() {
        if (FloatRightView.isShowing) {
            FloatRightView.getInstance(mContext).hideView();
        }
        if (FloatLeftView.isShowing) {
            FloatLeftView.getInstance(mContext).hideView();
        }
    }

    private void updateLayout() {
        // Updating a view that is not attached makes WindowManager throw, so changes made before
        // show are only kept in wmParams.
        if (isAdded) {
            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
        }
    }

    /** 菜单选择后悬浮球回到静止状态 */
    public void free() {
        mFloatBall.setAlpha(ALPHA_REST);
    }

    public void show() {
        // isAdded keeps the same view from being added twice.
        if (!isAdded) {
            mWindowManager.addView(mFloatLayout, wmParams);
            isAdded = true;
        }
        mFloatLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Hiding also closes the menu, so no menu stays open without its ball.
        hideMenu();
        free();
        mFloatLayout.setVisibility(View.GONE);
    }

    public void remove() {
        hideMenu();
        if (isAdded) {
            // A removal error is only logged. isAdded is cleared either way, so a later show adds
            // the view again.
            try {
                mWindowManager.removeViewImmediate(mFloatLayout);
            } catch (Exception e) {
                Logger.msg("floatview remove:" + e.getLocalizedMessage());
            }
            isAdded = false;
        }
    }
}
