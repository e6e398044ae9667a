/*
 * A ListView with a pull-down header that starts a refresh and a pull-up footer that loads more.
 * While dragging, the header's visible height or the footer's bottom margin changes by the finger
 * travel divided by 1.8. On release, passing the header's full height or a 50 px footer margin
 * calls onRefresh or onLoadMore, and one Scroller animates the view back. The host must call
 * stopRefresh or stopLoadMore when the work ends, or new triggers stay blocked. Scroll events are
 * captured to track the item count and then passed to any listener given through
 * setOnScrollListener.
 */
package com.torvovo.cloudresume.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.R;

/**
 * 下拉刷新、上拉加载更多的ListView。头部占列表第0项，底部在最后。
 */
public class XListView extends ListView implements OnScrollListener {

	/**
	 * Shared by header and footer: idle, ready to start on release, and in progress.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Tells the scroll-back step whether it is resizing the header or the footer.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Footer margin in pixels that must be exceeded for a release to start a load.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Drag divisor. A 90 px finger move changes the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no drag is in progress. The next touch event then records its start point.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private View mHeaderContainer;
	private View mHeaderViewContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	/**
	 * Full height of the header content, measured on layout. It is the refresh threshold and the
	 * height held while refreshing.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterViewContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	/**
	 * Off until setPullLoadEnable(true), unlike pull refresh, which starts on.
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Ensures the footer is added only once, whatever the number of setAdapter calls.
	 */
	private boolean mIsFooterReady = false;

	/**
	 * Item count including header and footer, updated from onScroll and used to tell that the last
	 * row is visible.
	 */
	private int mTotalItemCount;

	// 松手后头部、底部逐帧回弹
	private final Runnable mScrollBackStep = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the animation finishes, which ends the chain
			// of frame callbacks.
			if (mScroller.computeScrollOffset()) {
				if (mScrollBack == SCROLLBACK_HEADER) {
					setVisibleHeight(mScroller.getCurrY());
				} else {
					setBottomMargin(mScroller.getCurrY());
				}
				postOnAnimation(this);
			}
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Registers this class as the real listener. The overridden setOnScrollListener only
		// stores an outer listener.
		super.setOnScrollListener(this);

		// 头部：内层高度即露出的高度，初始为0（ListView不按0高度量列表项，故包一层）
		mHeaderContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		LinearLayout headerView = new LinearLayout(context);
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderViewContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderViewContent.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderViewContent.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderViewContent.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderViewContent.findViewById(R.id.xlistview_header_time);
		addHeaderView(headerView);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterViewContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer content stays hidden until pull loading is enabled.
		mFooterViewContent.setVisibility(View.GONE);

		mHeaderViewContent.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Read again on every layout pass, so the threshold follows the content's current
				// height.
				mHeaderViewHeight = mHeaderViewContent.getHeight();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且在设置adapter之前
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Adding the footer before super.setAdapter matters because older platform versions
			// reject addFooterView once an adapter is set.
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE keeps the content's height, so the measured threshold stays
		// valid.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterViewContent.setVisibility(View.GONE);
			// Clearing the listener stops taps on the footer from loading while pull loading is
			// disabled.
			mFooterView.setOnClickListener(null);
		} else {
			// Re-enabling clears any running load flag and returns the footer to its idle text.
			mPullLoading = false;
			mFooterViewContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// With the refreshing flag now false, the header animates from its held height back to
			// 0. If no refresh was running, nothing happens.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// Only the footer's look is reset, because its margin was already animated back on
			// release.
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The outer listener is stored, not installed. onScroll and onScrollStateChanged pass
		// events on to it.
		mScrollListener = l;
	}

	private void setHeaderState(int state) {
		// Skipping repeats avoids resetting the same arrow and text on every move event.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// The arrow flips 180 degrees to show that a release will refresh.
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHintView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	/**
	 * Unlike setHeaderState there is no early return. While loading, the progress bar is shown and
	 * the hint is INVISIBLE, so the hint still holds its space.
	 */
	private void setFooterState(int state) {
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private int getVisibleHeight() {
		// The header's layout height is its visible height, and it clips the inner content.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamped at 0 because negative values are the LayoutParams constants MATCH_PARENT and
		// WRAP_CONTENT.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight((int) delta + getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Ready and normal switch live while dragging across the content height. During a
			// refresh the loading look is kept.
			setHeaderState(getVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list pinned at the header while it grows, so the growth shows instead of the
		// rows scrolling.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		// There is nothing to animate when the header is hidden, or when it is refreshing and not
		// pulled past its full height.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = 0;
		// While refreshing, the header settles at its full content height; otherwise it collapses
		// to 0. For example, pulled to 180 with a 60 px header during a refresh, it animates from
		// 180 to 60.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// Any pending step is cancelled before posting, so only one chain of frame callbacks runs
		// at a time.
		removeCallbacks(mScrollBackStep);
		postOnAnimation(mScrollBackStep);
	}

	private int getBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams()).bottomMargin;
	}

	private void setBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterViewContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		// The bottom margin under the footer content holds the pulled distance.
		int height = getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// For example, a margin of 51 shows the ready hint and 50 stays normal.
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			// The footer always animates back to 0, even while loading.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			removeCallbacks(mScrollBackStep);
			postOnAnimation(mScrollBackStep);
		}
	}

	private void startLoadMore() {
		// Ignored while a load is running or loading is disabled, so a tap and a pull cannot start
		// two loads.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose ACTION_DOWN was handled elsewhere, so the first delta is 0
		// instead of a jump from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates keep the delta steady while the growing header shifts the
			// view's own coordinates.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes priority. Once it is partly shown it takes moves in either
			// direction until it is back at 0, so an upward drag shrinks it.
			if (getFirstVisiblePosition() == 0 && mEnablePullRefresh
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：露出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == mTotalItemCount - 1 && mEnablePullLoad
					&& (getBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉：抬高底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Every action other than DOWN and MOVE is treated as a release, including UP, CANCEL and
		// pointer changes.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Only a pull past the full content height starts a refresh. The refreshing flag
				// blocks a second onRefresh until stopRefresh.
				if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs even without a trigger, so a short pull snaps back to 0.
				resetHeaderHeight();
			}
			// Compares against the count saved in onScroll, which includes the footer row.
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				if (mEnablePullLoad && getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The base ListView still gets every event, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Saved before the event is passed on, and read by onTouchEvent to find the last row.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called from a touch release once the header is pulled past its height. The list stays
		 * refreshing until stopRefresh.
		 */
		void onRefresh();

		/**
		 * Called from a footer pull or tap. stopLoadMore must follow before another load can
		 * start.
		 */
		void onLoadMore();
	}
}
