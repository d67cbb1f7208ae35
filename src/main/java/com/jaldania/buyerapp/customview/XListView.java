/*
 * Adds pull-to-refresh and load-more to a ListView. A non-selectable header at position 0 holds a
 * panel whose height follows finger movement in onTouchEvent. Releasing past refreshHeight snaps
 * the panel open and calls onRefresh once; stopRefresh collapses it again. A footer row calls
 * onLoadMore when tapped, or, with auto loading on, when scrolling stops at the last row;
 * stopLoadMore ends the load. The refreshing and loading flags keep each callback from firing
 * again before the caller stops it.
 */
package com.jaldania.buyerapp.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表。顶部有一行头部（占 position 0），底部有“加载更多”行
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 刷新和加载更多的回调 */
    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float PULL_RATIO = 1.8f;// 手指移动距离与头部拉开高度之比

    private RefreshListener listener;
    private LinearLayout headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private TextView footerView;
    private int refreshHeight;// 松开即刷新的高度
    /**
     * -1 means no gesture is being tracked; every action other than down or move resets it.
     */
    private float lastY = -1;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean autoLoadEnable = false;
    private boolean refreshing = false;
    private boolean loading = false;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 60 dp in pixels; at density 2 this is 120 px.
        refreshHeight = (int) (60 * density);

        // 头部：提示文字和上次刷新时间，高度随下拉变化
        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setText("下拉刷新");
        headerHint.setTextColor(Color.GRAY);
        headerTime = new TextView(context);
        headerTime.setTextColor(Color.GRAY);
        headerTime.setTextSize(12);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        // The panel starts at height 0, so the header takes no space until it is pulled.
        header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // A non-selectable header still counts in getCount and in positions, so the first data row
        // is position 1.
        addHeaderView(header, null, false);

        // 底部：加载更多
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(Color.GRAY);
        footerView.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        footerView.setText("加载更多");
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerView.setVisibility(GONE);
        addFooterView(footerView, null, false);

        // Registered through super. A later call to setOnScrollListener replaces this listener,
        // and auto loading on scroll then stops.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /** 是否显示“加载更多”行 */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            // Clearing loading means the footer is not left blocked if load-more is turned back on
            // later.
            loading = false;
        }
        footerView.setText("加载更多");
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    /** 滑到底部时是否自动加载更多 */
    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnable = enable;
    }

    public void setRefreshTime(String time) {
        headerTime.setText("最后更新：" + time);
    }

    /** 展开头部并开始刷新 */
    public void autoRefresh() {
        // The hint is set by height first and then replaced by the refreshing text. If a refresh
        // is already running, only the height is reset.
        setHeaderHeight(refreshHeight);
        startRefresh();
    }

    public void stopRefresh() {
        if (refreshing) {
            // The flag is cleared before collapsing so setHeaderHeight puts the hint back to the
            // pull text.
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerView.setText("加载更多");
        }
    }

    private void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerHint.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Also checking pullLoadEnable stops auto loading from firing while the footer is hidden.
        if (!pullLoadEnable || loading) {
            return;
        }
        loading = true;
        footerView.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // The clamp keeps a strong upward move from giving a negative height.
        params.height = Math.max(height, 0);
        headerContent.setLayoutParams(params);
        if (!refreshing) {
            headerHint.setText(height >= refreshHeight ? "松开刷新" : "下拉刷新");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = headerContent.getLayoutParams().height;
                // The pull is only tracked while the list's first row is visible. Upward moves
                // shrink an open panel before the list scrolls, and returning true consumes the
                // move. With PULL_RATIO 1.8, a 90 px finger move adds 50 px; the int cast
                // truncates.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (deltaY > 0 || height > 0)) {
                    setHeaderHeight(height + (int) (deltaY / PULL_RATIO));
                    return true;
                }
                break;
            default:
                // This case covers up, cancel and any other action.
                lastY = -1;
                if (pullRefreshEnable && !refreshing) {
                    // With refreshHeight 120 px, releasing at 130 px snaps to 120 and refreshes,
                    // while releasing at 100 px collapses the panel to 0.
                    if (headerContent.getLayoutParams().height >= refreshHeight) {
                        setHeaderHeight(refreshHeight);
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so this matches only when the footer row's
        // position is visible.
        if (scrollState == SCROLL_STATE_IDLE && autoLoadEnable && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
