/*
 * Shows a camera's history of video and picture records in a list. Above the rows sit a pull-down
 * refresh header, a top banner and a history banner. While scrolling, a floating time label
 * follows the row under it. A listener set through setHistoryDataCameraViewLinistener is asked for
 * cloud and local lists. notifyCloudChanged takes a cloud list, copies local file details onto
 * matching cloud records and rebuilds allItems, the merged, newest-first list the adapter reads.
 * Touch handling moves the state field through the refresh states, changeHeaderViewByState redraws
 * the header, and row actions go back to the listener or to the selection callback.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.vaneye2.widget.swipe.SwipeMenu;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuCreator;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuItem;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuListView;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.helper.FileHelper;
import com.bridatec.vaneye2.utils.CUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HistoryCameraDataView extends LinearLayout{

	private static final String TAG = "HistoryCameraDataView";
	/**
	 * Data-point ids that getView and the adapter compare with item.getDpId() to label a row as a
	 * video record or a picture record.
	 */
	private static final int REPORT_VIDEO_DP_ID = 3;//视频
	private static final int REPORT_PIC_DP_ID = 5;//图片
	private static final String VIDEO_TYPE_H264 = ".h264"; //视频类型 h264
	private static final String VIDEO_TYPE_AVI = ".avi"; //视频类型 avi
	private static final String VIDEO_FILE_PATH = "VaneVideo" + File.separator; //视频文件路径
	/**
	 * Directory joined with a video row's thumb path when its thumbnail is decoded; built once
	 * when the class loads, from FileHelper.getRootDir().
	 */
	private static String VIDEOLIST_FILE_PATH = FileHelper.getRootDir() + File.separator + VIDEO_FILE_PATH; //视频文件列表路径
	
	private static final String PICTURE_TYPE = ".jpg";
	private static final String PICTURE_FILE_PATH = "VanePicture" + File.separator; //图片文件路径
	/**
	 * Directory joined with a picture row's file path; if no file exists there, the decode returns
	 * null and the row shows its download icon instead.
	 */
	private static String PICTURELIST_FILE_PATH = FileHelper.getRootDir() + File.separator + PICTURE_FILE_PATH; //图片文件列表路径	
	
	/**
	 * When true, every row shows only its delete icon. A long press or a left fling outside
	 * checkbox mode toggles it, setDeleteMode sets it, and notifyCloudChanged clears it when
	 * localItems is empty.
	 */
	private boolean deleteMode = false;
	private ImageView refresh;
	private LayoutInflater inflater;
	private MySwipeMenuListView mListView;
		public MyAdapter adapter;
		private OnHistoryDataCameraViewListener onHistoryDataViewListener;
		private LinearLayout headView;
		private RotateAnimation animation;
		private RotateAnimation reverseAnimation;
		private TextView lastUpdatedTextView;
		private ImageView arrowImageView;
		private ProgressBar progressBar;
		private TextView tipsTextview;
		private TextView timer;
		private View timer_rly;
	/**
	 * Values held in state by the pull-to-refresh handling; changeHeaderViewByState has a case for
	 * DONE, REFRESHING, RELEASE_To_REFRESH and PULL_To_REFRESH.
	 */
	private static final int LOADING = 4;
	private static final int DONE = 3;
	private static final int REFRESHING = 2;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	/**
	 * Finger travel is divided by this before it moves the header, so a 150 px drag shifts the
	 * header by 50 px.
	 */
	private static final int RATIO = 3;

	/**
	 * Heights measured in inflate before the headers are attached: the pull header, the top banner
	 * and the history banner. They are used for hiding offsets and for the refresh threshold.
	 */
	private int headContentHeight;
	private int headTopHeight;
	private int headHistoryHeight;
	/**
	 * Y of the touch at which the current drag was recorded; every move compares the new Y against
	 * it.
	 */
	private int startY;
	/**
	 * First visible adapter position seen by the last onScroll; a drag start is recorded only
	 * while this is 0, meaning the pull header is at the top.
	 */
	private int firstItemIndex;
	private int state;

	/**
	 * Last and count of visible positions from the last scroll that changed the first row;
	 * setSelectionfoot uses both.
	 */
	private int visibleLastIndex;
	private int visibleItemCount;

	/**
	 * Title bar given through setView. The handler casts it to RightIconTitleBar and onScroll
	 * reads its height, so it must be set before data or scroll events arrive.
	 */
	View TitleBar;
	View view_history;
	/**
	 * isRefreshable stays false until a listener is set; isRecored marks that startY holds the
	 * current drag start; isBack makes the arrow play its reverse turn; isPush stops onScroll from
	 * snapping back to position 0.
	 */
	private boolean isRefreshable;
	private boolean isRecored;
	private boolean isBack;
	private boolean isPush;
	private DPSelectedCallBack callBack;
	public static enum Action {
		PLAY,DELETE,DOWNLOAD
	}

	/**
	 * Names of checked rows. They are stored by name rather than by view, so checks survive view
	 * reuse and re-sorting; set_checkbox_flag clears them.
	 */
	private Set<String> item_selected = new HashSet<String>();

	/**
	 * Cloud records, replaced wholesale by notifyCloudChanged; the list passed in is kept, not
	 * copied.
	 */
	private List<HistroyData> couldItems=new ArrayList<HistroyData>();
	/**
	 * Local records; notifyLocalChanged hands this list to the listener's onQueryLocalList, and
	 * this class only reads it.
	 */
	private List<HistroyData> localItems=new ArrayList<HistroyData>();
	/**
	 * Merged list rebuilt by notifyAllDataChanged; adapter positions and the swipe menu's position
	 * both index into it.
	 */
	private List<HistroyData> allItems=new ArrayList<HistroyData>();
	/**
	 * Message 1000 shows the title bar's edit button and hides the history banner content. Message
	 * 1001 hides the edit button and gives the banner a 40 dp top padding. notifyAllDataChanged
	 * sends one of the two on every rebuild.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1000:{
						// A negative top padding equal to both banner heights shifts the banner
						// content up; for example, 120 px plus 60 px gives -180.
						view_history.setPadding(0, (headTopHeight+headHistoryHeight)*-1, 0, 0);

						view_history.invalidate();
						RightIconTitleBar titleView=(RightIconTitleBar)TitleBar;
						titleView.setEditViewVisible();
						break;
					}
					case 1001:{
						RightIconTitleBar titleView=(RightIconTitleBar)TitleBar;
						titleView.setEditViewInvisible();
						int hei= CUtil.dp2px(HistoryCameraDataView.this.getContext(),40);
						view_history.setPadding(0, hei, 0, 0);
					}
				}
			}
	};
	/**
	 * Unlike the two-argument constructor, this one inflates nothing, so mListView, adapter and
	 * the header views stay null.
	 */
	public HistoryCameraDataView(Context context) {
		super(context);
	}

	public HistoryCameraDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate(context);
	}


	/**
	 * Builds the list and its listeners, then adds three non-selectable headers in a fixed order:
	 * the pull header at position 0, the top banner at 1 and the history banner at 2. onScroll
	 * relies on that order when it subtracts 3 to reach allItems.
	 */
	private void inflate(Context context) {
		View view = inflater.inflate(R.layout.ep_camera_history_list, this);
		
		timer_rly=view.findViewById(R.id.cursor_time_rly);
		timer=(TextView) view.findViewById(R.id.wsdk_time);
		mListView = (MySwipeMenuListView) view.findViewById(R.id.data_expandview);

		// Turning overscroll off leaves the pull header as the only stretch effect at the top.
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setCacheColorHint(0);
		// A long press toggles delete mode for every row. Because headers were added,
		// parent.getAdapter() returns a HeaderViewListAdapter, and MyAdapter has to be unwrapped
		// from it. Returning false leaves the long press unconsumed.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				deleteMode = !deleteMode;
				HeaderViewListAdapter adapter = (HeaderViewListAdapter)parent.getAdapter();
				MyAdapter actualAdapter = (MyAdapter)adapter.getWrappedAdapter();
				actualAdapter.notifyDataSetChanged();
				return false;
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisiableItem, int visiableItemCount, int totalItemCount) {
				// Nothing changes until a different row becomes first, so the label work runs once
				// per row crossing the top rather than on every pixel.
				if(firstItemIndex == firstVisiableItem) {
					return;
				}

				firstItemIndex = firstVisiableItem;
				visibleLastIndex = firstVisiableItem+visiableItemCount-1;
				HistoryCameraDataView.this.visibleItemCount = visiableItemCount;
				// When the top banner becomes the first row and no pull started with isPush set,
				// the list snaps back to the pull header position.
				if(firstItemIndex==1) {
					if(!isPush) {
						mListView.setSelection(0);
					}
				}
				if(allItems.size()==0 )
					return;

				// The label's screen Y is the reference point. Child hit rects are in list
				// coordinates, and adding the title bar height treats the list as if it starts
				// right under the title bar.
				int[] location=new int[2];
				timer.getLocationOnScreen(location);
				int timer_height=location[1];

				int titleBar_height=TitleBar.getHeight();
				int position=view.getFirstVisiblePosition();
				// At the very top the label is hidden; its text is still set to the newest
				// record's hour and minute.
				if(position==0){
					timer_rly.setVisibility(View.INVISIBLE);
					Date time=stringToDate(allItems.get(0).getData().getDataTime());
					if(time.getHours()<12) {
						timer.setText(time.getHours()+":"+time.getMinutes()+"");
					}else
						timer.setText(time.getHours()+":"+time.getMinutes()+"");
				}else{
					// With the top banner first, the label hides whenever its Y is at or above the
					// banner's bottom, and the row scan is skipped.
					if(position==1){
						View v=view.getChildAt(0);
						Rect r=new Rect();
						v.getHitRect(r);
						int bottom_r=r.bottom+titleBar_height;
						if(timer_height<=bottom_r){
							timer_rly.setVisibility(View.INVISIBLE);
							Date time=stringToDate(allItems.get(0).getData().getDataTime());
							if(time.getHours()<12) {
								timer.setText(time.getHours()+":"+time.getMinutes()+"");
							}else
								timer.setText(time.getHours()+":"+time.getMinutes()+"");
							return;
						}
					}

					// Finds the visible child whose span contains the label's Y and maps it to a
					// record. For example, first position 5 and child 1 give allItems index 5 + 1
					// - 3 = 3; children that are headers give a negative index and are skipped.
					for(int num=0;num<view.getChildCount();num++){
						View v=view.getChildAt(num);
						Rect r=new Rect();
						v.getHitRect(r);
						int top_r=r.top+titleBar_height;
						int bottom_r=r.bottom+titleBar_height;
						if(timer_height>=top_r && timer_height<=bottom_r && num+position-3>=0){
							timer_rly.setVisibility(View.VISIBLE);
							// 列表前有三个头部视图
							Date time=stringToDate(allItems.get(num+position-3).getData().getDataTime());

							// Pads to two digits, so 9 h 5 min shows as 09:05.
							String hour;
							if(time.getHours()<10)
								hour="0"+time.getHours();
							else
								hour=""+time.getHours();

							String minute;
							if(time.getMinutes()<10)
								minute="0"+time.getMinutes();
							else
								minute=""+time.getMinutes();
							if(time.getHours()<12) {
								timer.setText(hour+":"+minute+"");
							}else
								timer.setText(hour+":"+minute+"");

							// Each match shows the label and posts its own hide for 3 s later, so
							// the label disappears 3 s after the last matching scroll.
							timer_rly.postDelayed(new Runnable() {
								@Override
								public void run() {
									timer_rly.setVisibility(View.INVISIBLE);
								}
							},3000);
						}
					}


				}

			}
		});


		// Runs the pull-to-refresh state machine only once a listener has been set. Returning
		// false lets the list keep its normal scrolling on the same events.
		mListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isRefreshable) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// A drag start is captured only when the list is at its top and none
							// is recorded yet.
							if (firstItemIndex == 0 && !isRecored) {
								isRecored = true;
								isPush=true;
								startY = (int) event.getY();
								Log.v(TAG, "在down时候记录当前位置‘");
							}
							break;
						case MotionEvent.ACTION_UP:
							// On release, a pull that did not reach the threshold collapses back
							// to DONE, while a pull past the threshold enters REFRESHING and asks
							// the listener to refresh. A refresh already in progress is left
							// alone.
							if (state != REFRESHING && state != LOADING) {
								if (state == PULL_To_REFRESH) {
									state = DONE;
									changeHeaderViewByState();
									Log.v(TAG, "由下拉刷新状态，到done状态");
								}
								if (state == RELEASE_To_REFRESH) {
									state = REFRESHING;
									changeHeaderViewByState();
									onHistoryDataViewListener.onRefresh();
									Log.v(TAG, "由松开刷新状态，到done状态");
								}
							}
						
							isRecored = false;
							isBack = false;
						
							break;
					
						case MotionEvent.ACTION_MOVE:
							int tempY = (int) event.getY();
						
							// A drag that began below the top starts counting from the moment the
							// list reaches position 0.
							if (!isRecored && firstItemIndex == 0) {
								Log.v(TAG, "在move时候记录下位置");
								isRecored = true;
								startY = tempY;
							}
						
							if (state != REFRESHING && isRecored && state != LOADING) {
								// With a 60 px header, a 150 px drag gives 50, which is below 60,
								// so the state stays at PULL_To_REFRESH; a 180 px drag gives 60
								// and moves it to RELEASE_To_REFRESH. Dragging back to or above
								// the start returns the state to DONE.
								if (state == RELEASE_To_REFRESH) {
								
									// Keeping position 0 selected holds the header in place while
									// the finger moves.
									mListView.setSelection(0);
								
									if (((tempY - startY) / RATIO < headContentHeight)
											&& (tempY - startY) > 0) {
										state = PULL_To_REFRESH;
										changeHeaderViewByState();
										Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
									}else if (tempY - startY <= 0) {
										state = DONE;
										changeHeaderViewByState();
										Log.v(TAG, "由松开刷新状态转变到done状态");
									}
									
								}
							
								if (state == PULL_To_REFRESH) {
								
									mListView.setSelection(0);
								
									if ((tempY - startY) / RATIO >= headContentHeight) {
										state = RELEASE_To_REFRESH;
										isBack = true;
										changeHeaderViewByState();
										Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
									}else if (tempY - startY <= 0) {
										state = DONE;
										changeHeaderViewByState();
										isPush=false;
										Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
									}
								}
							
								// From DONE, any downward movement past the start begins a pull.
								if (state == DONE) {
									if (tempY - startY > 0) {
										state = PULL_To_REFRESH;
										changeHeaderViewByState();
									}
								}
							
								// The header slides in with the finger; for example, a 60 px
								// header and a 90 px drag give a top padding of -60 + 30 = -30, so
								// half the header shows.
								if (state == PULL_To_REFRESH) {
									headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
								}
							
								if (state == RELEASE_To_REFRESH) {
									headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
								}
							}
						
							break;
					}
				}
			
				return false;
			}
		
		});
	
		// Inflated without a parent, so the header has to be measured by hand. A top padding of
		// minus its height then hides it until it is pulled.
		headView = (LinearLayout) inflater.inflate(R.layout.wsdk_camera_pulllist_head, null);

		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);

		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);

		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);

		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

	
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		// Passing false for isSelectable keeps the header from acting as a clickable list item.
		mListView.addHeaderView(headView,null,false);

		// The arrow turns to -180 degrees when the header enters the release state and turns back
		// on a return to pulling. setFillAfter keeps the final angle after each turn.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		// Start hidden and idle. isPush starts true, so onScroll does not snap back before the
		// first pull.
		state = DONE;
		isRefreshable = false;
		isPush=true;
		// The top banner's refresh button asks the listener for the cloud list; it does not change
		// the header state.
		View view_top=inflater.inflate(R.layout.ep_camera_top_backgroud, null);
		measureView(view_top);
		headTopHeight=view_top.getMeasuredHeight();
		refresh=(ImageView)view_top.findViewById(R.id.refresh);
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reflesh();
			}
		});
		// Together with the pull header and the history banner added next, this fixes the three
		// header positions that onScroll subtracts.
		mListView.addHeaderView(view_top,null,false);

		view_history=inflater.inflate(R.layout.ep_camera_history_backgroud, null);
		measureView(view_history);
		headHistoryHeight=view_history.getMeasuredHeight();
		mListView.addHeaderView(view_history,null,false);

		adapter = new MyAdapter();
		mListView.setAdapter(adapter);

		listview_swipe(context);
		
	}
	
	/**
	 * Installs the swipe menu. Only the delete item is added, so the menu index 0 handled below is
	 * delete.
	 */
	private void listview_swipe(final Context context){
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "modify" item (not added to menu)
				SwipeMenuItem modifyItem = new SwipeMenuItem(
						context);
				// set item background
				modifyItem.setBackground(new ColorDrawable(Color.rgb(145,145,145)));
				// set item width
				modifyItem.setWidth(dp2px(70));
				 //set item title
				modifyItem.setTitle("修改");
				 //set item title fontsize
			    modifyItem.setTitleSize(18);
				 //set item title font color
				 modifyItem.setTitleColor(Color.WHITE);
				
				// create "delete" item
				 SwipeMenuItem deleteItem = new SwipeMenuItem(
						 context);
				 // set item background
				 deleteItem.setBackground(new ColorDrawable(Color.rgb(236,
						 105, 65)));
				 // set item width
				 deleteItem.setWidth(dp2px(70));
				 //set item title
				 deleteItem.setTitle("删除");
				 //set item title fontsize
				 deleteItem.setTitleSize(18);
				 //set item title font color
				 deleteItem.setTitleColor(Color.WHITE);
				 //add to menu
				 menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		
		// Uses the menu's position directly as an allItems index. Index 0 clears the item's state
		// and reports DELETE to the listener.
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				final HistroyData	 item = allItems.get(position); 
                switch (index) {
                case 0:
                	item.setState(0);
					onHistoryDataViewListener.onItemAction(Action.DELETE, item);
                    break;
                }
				return false;
			}
		});
		
	}
	/**
	 * Converts with the display density; for example, 70 dp at density 2.0 gives 140 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * Selects the first row visible at the last scroll: visibleLastIndex 7 and visibleItemCount 5
	 * give position 3.
	 */
	public void setSelectionfoot(){
		mListView.setSelection(visibleLastIndex - visibleItemCount + 1);
	}
	

	/**
	 * Redraws the pull header for the current state and sets its padding for REFRESHING and DONE.
	 * The pull states get their padding from the move handler instead.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
			case RELEASE_To_REFRESH:
				arrowImageView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				tipsTextview.setVisibility(View.VISIBLE);
				lastUpdatedTextView.setVisibility(View.VISIBLE);
			
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(animation);
			
				tipsTextview.setText("松开刷新");
			
				Log.v(TAG, "当前状态，松开刷新");
				break;
			case PULL_To_REFRESH:
				progressBar.setVisibility(View.GONE);
				tipsTextview.setVisibility(View.VISIBLE);
				lastUpdatedTextView.setVisibility(View.VISIBLE);
				arrowImageView.clearAnimation();
				arrowImageView.setVisibility(View.VISIBLE);
			
				// isBack is set only on the way into RELEASE_To_REFRESH, so the arrow turns back
				// only when the finger retreats from the release point.
				if (isBack) {
					isBack = false;
					arrowImageView.clearAnimation();
					arrowImageView.startAnimation(reverseAnimation);
				
					tipsTextview.setText("下拉刷新");
				}else{
					tipsTextview.setText("下拉刷新");
				}
				Log.v(TAG, "当前状态，下拉刷新");
				break;
			case REFRESHING:
			
				// Zero padding shows the whole header for as long as the refresh runs, until
				// onRefreshComplete.
				headView.setPadding(0, 0, 0, 0);
				progressBar.setVisibility(View.VISIBLE);
				arrowImageView.clearAnimation();
				arrowImageView.setVisibility(View.GONE);
				tipsTextview.setText("正在刷新...");
				lastUpdatedTextView.setVisibility(View.VISIBLE);
			
				Log.v(TAG, "当前状态,正在刷新...");
				break;
			case DONE:
			
				// Minus the measured height hides the header again.
				headView.setPadding(0, -1 * headContentHeight, 0, 0);
			
				progressBar.setVisibility(View.GONE);
				arrowImageView.clearAnimation();
				arrowImageView.setImageResource(R.drawable.wsdk_pulltorefresh);
				tipsTextview.setText("刷新完成...");
				lastUpdatedTextView.setVisibility(View.VISIBLE);
				Log.v(TAG, "当前状态，done");
				break;
		}
	}

	/**
	 * Returns the header to DONE and stamps the update line with the current local date and time.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("刷新：" + new Date().toLocaleString());
		changeHeaderViewByState();
	}
	/**
	 * Shows the refreshing header without calling the listener's onRefresh.
	 */
	public void clickToRefresh() {
		state = REFRESHING;
		changeHeaderViewByState();
	}
	/**
	 * Measures a view that is not yet attached, so its height is known before layout. The height
	 * is EXACTLY the layout height when that is positive, and UNSPECIFIED otherwise, so the view
	 * reports its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		}else{
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * Asks the listener for the cloud list; needs a listener to be set first.
	 */
	public void reflesh() {
		onHistoryDataViewListener.onQueryCloudList();
	}


	public boolean isDeleteMode() {
		return deleteMode;
	}

	/**
	 * The redraw makes every row switch at once between its delete icon and its normal icons.
	 */
	public void setDeleteMode(boolean mode) {
		deleteMode = mode;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Hands the view's own local list to the listener. It is synchronized on the view, as are the
	 * other notify methods.
	 */
	public synchronized void notifyLocalChanged(){
		onHistoryDataViewListener.onQueryLocalList(localItems);
	}
	
	/**
	 * Keeps the given list as couldItems. For each local record matching a cloud record on epId
	 * and name, both case-insensitive, and on equal dpId, it copies the file path, record time and
	 * thumb path onto the cloud record and sets its state to 1, which getView treats as held
	 * locally.
	 */
	public synchronized void notifyCloudChanged(List<HistroyData> items){
		
		couldItems=items;
		
		for(HistroyData local:localItems){
			for(HistroyData cloud:couldItems){
				if(local.getEpId().equalsIgnoreCase(cloud.getEpId()) && local.getDpId()==cloud.getDpId() 
						&& local.getData().getName().equalsIgnoreCase(cloud.getData().getName()))
				{

	
					cloud.setFilePath(local.getFilePath());
					cloud.setRecordTime(local.getRecordTime());
					cloud.setThumbPath(local.getThumbPath());
					cloud.setState(1);
	
				}
			}
		}
		
		// With no local records left, delete mode is switched off so no row keeps showing a delete
		// icon.
		if (localItems.isEmpty()) {
			setDeleteMode(false);
		}
		notifyAllDataChanged();
	}


	
	
	
	
	/**
	 * Rebuilds allItems under its own lock. Cloud records come first, then local records that have
	 * no cloud match, using the same three-key match as notifyCloudChanged.
	 */
	public synchronized void notifyAllDataChanged(){
		synchronized(allItems){
			allItems.clear();
			for(HistroyData cloud:couldItems){
				allItems.add(cloud);
			}
			for(HistroyData local:localItems){
				boolean isSame=false;
				for(HistroyData cloud:couldItems){
					if(local.getEpId().equalsIgnoreCase(cloud.getEpId()) && local.getDpId()==cloud.getDpId() 
							&& local.getData().getName().equalsIgnoreCase(cloud.getData().getName()))
					{
						isSame=true;
						break;
					}
				}
				if(!isSame){
					allItems.add(local);
				}
			}
			// Drops a record whose time string equals the one just before it. With times A, A, B,
			// A, only the second A goes, because the last A follows B.
			String lastTime="";
			
			Iterator<HistroyData> iterator=allItems.iterator();
			while(iterator.hasNext()){
				String timeTemp=iterator.next().getData().getDataTime();
				if(timeTemp.equals(lastTime)){
					iterator.remove();
				}
				lastTime=timeTemp;
			}
			
			// An empty list triggers message 1001 and a non-empty one triggers 1000, so the edit
			// button shows only when there are records.
			if(allItems.isEmpty()){
				adapter.notifyDataSetChanged();
				mHandler.sendEmptyMessage(1001);
			}
			else{
				mHandler.sendEmptyMessage(1000);
				// The sort is newest first; equal times compare as equal.
				Collections.sort(allItems, new Comparator<HistroyData>() {
					@Override
					public int compare(HistroyData lhs, HistroyData rhs) {
						Date date1=stringToDate(lhs.getData().getDataTime());
						Date date2=stringToDate(rhs.getData().getDataTime());
						return date1.getTime()<date2.getTime()?1:(date1.getTime()>date2.getTime()?-1:0);
					}
				});
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Parses the record time with a new formatter in the default time zone. Parsing through a
	 * ParsePosition returns null on failure instead of throwing, and any text after the seconds is
	 * ignored.
	 */
	public Date stringToDate(String dateString) {
        ParsePosition position = new ParsePosition(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.parse(dateString, position);
    }
	/**
	 * Setting the listener enables pull-to-refresh and immediately requests the cloud list.
	 */
	public void setHistoryDataCameraViewLinistener(OnHistoryDataCameraViewListener l){
		onHistoryDataViewListener=l;
		isRefreshable=true;
		reflesh();
	}
	
	public void setView(View v){//方便设置编辑状态
		TitleBar=v;
	}
	public void setCallBack(DPSelectedCallBack callBack){
		this.callBack=callBack;
	}
	/**
	 * Callbacks to the host: list queries, per-row actions and the pull-to-refresh trigger.
	 */
	public interface OnHistoryDataCameraViewListener{
		public void onQueryLocalList(List<HistroyData> localItems);
		public void onQueryCloudList();
		public void onItemAction(Action action, HistroyData item);
		public void onRefresh();
	
	}
	
	/**
	 * Receives each selection change from a checkbox tap or a fling; callers of those paths need
	 * it set.
	 */
	public interface DPSelectedCallBack {
		public void callBack(boolean selected, HistroyData item);
	}
	
	/**
	 * Reads allItems directly; ids are plain positions, so they change whenever the list is
	 * re-sorted.
	 */
	public class MyAdapter extends BaseAdapter{
	
	
		/**
		 * "0" hides the checkboxes. Any other value shows them, and "1" also makes download taps
		 * and left flings act on the checkbox.
		 */
		String check_box_flag = "0";
		public String getCheck_box_flag() {
			return check_box_flag;
		}

		public void setCheck_box_flag(String check_box_flag) {
			this.check_box_flag = check_box_flag;
		}

		@Override
		public int getCount() {
			return allItems.size();
		}

		@Override
		public Object getItem(int position) {
			return allItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses convertView unless deleteListItem marked its holder, in which case a new row
			// is inflated for this slot.
			View view = convertView;
			if(view == null || ((ViewHolder) view.getTag()).needInflate)
			{
				view = inflater.inflate(R.layout.camera_ep_history_item, null);
				setHolder(view);
			}
			
			final HistroyData item = allItems.get(position);
			
			final ViewHolder holder = (ViewHolder) view.getTag();
			// getMonth is zero-based, so 1 is added: 2 January at 14:03:07 shows as month 1, day
			// 2, then 14:03:07.
			Date time=stringToDate(item.getData().getDataTime());
			String hour;
			if(time.getHours()<10)
				hour="0"+time.getHours();
			else
				hour=""+time.getHours();

			String minute;
			if(time.getMinutes()<10)
				minute="0"+time.getMinutes();
			else
				minute=""+time.getMinutes();

			String second;
			if(time.getSeconds()<10)
				second="0"+time.getSeconds();
			else
				second=""+time.getSeconds();

			if(time.getHours()<12) {
				holder.dpTime.setText((time.getMonth() + 1) + "月" + time.getDate() + "日"+" "+hour+":"+minute+":"+second);
			}else
				holder.dpTime.setText((time.getMonth() + 1) + "月" + time.getDate() + "日" +" "+hour+":"+minute+":"+second);
			
			if (item.getDpId() == REPORT_VIDEO_DP_ID) {
				holder.dpName.setText("视频记录");
				holder.dpType.setImageResource(R.drawable.wsdk_video);
			}else if (item.getDpId() == REPORT_PIC_DP_ID) {
				holder.dpName.setText("图片记录");
				holder.dpType.setImageResource(R.drawable.wsdk_picture);
			}

			// Delete mode takes priority. Next, state 1 shows the local thumbnail. Anything else
			// shows only the download icon.
			if (deleteMode) {
				holder.dpAction_Type.setVisibility(View.INVISIBLE);
				holder.dpAction.setVisibility(View.INVISIBLE);
				holder.dpAction_dele.setVisibility(View.VISIBLE);
				holder.dpAction_down.setVisibility(View.INVISIBLE);

			}else if (1 == item.getState()) {
				if (item.getDpId() == REPORT_VIDEO_DP_ID) {
					holder.dpAction_Type.setVisibility(View.VISIBLE);
					if (item.getThumbPath()!=null) {
						// Video thumbs are decoded at 66 x 53 px; a row without a thumb path gets
						// the stock thumb image.
						android.graphics.Bitmap bit = decodeSampledBitmapFromFd(VIDEOLIST_FILE_PATH+item.getThumbPath(), 66, 53);
						holder.dpAction.setImageBitmap(bit);
					}else {
					    holder.dpAction.setImageResource(R.drawable.wsdk_thumb);	
					}
					holder.dpAction.setVisibility(View.VISIBLE);
					holder.dpAction_dele.setVisibility(View.INVISIBLE);
					holder.dpAction_down.setVisibility(View.INVISIBLE);
					
				}else{
					holder.dpAction_Type.setVisibility(View.INVISIBLE);
						// If no picture file exists, or it fails to decode, the bitmap is null and
						// the row falls back to the download icon.
						android.graphics.Bitmap bit = decodeSampledBitmapFromFd(PICTURELIST_FILE_PATH+item.getFilePath(), 66, 53);
						if(bit == null){
							holder.dpAction.setImageResource(R.drawable.wsdk_thumb_pic);
							holder.dpAction.setVisibility(View.INVISIBLE);
							holder.dpAction_down.setVisibility(View.VISIBLE);
						} else{
							holder.dpAction.setImageBitmap(bit);
							holder.dpAction.setVisibility(View.VISIBLE);
							holder.dpAction_down.setVisibility(View.INVISIBLE);
						}
						
					holder.dpAction_dele.setVisibility(View.INVISIBLE);
					
				} 
			}else {
				holder.dpAction_Type.setVisibility(View.INVISIBLE);
				holder.dpAction.setVisibility(View.INVISIBLE);
				holder.dpAction_dele.setVisibility(View.INVISIBLE);
				holder.dpAction_down.setVisibility(View.VISIBLE);
				
			}
			
			// Listeners are set again on every bind so they capture this position's item and not
			// the one a reused view last showed.
			holder.dpAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onHistoryDataViewListener.onItemAction(Action.PLAY, item);
				}
			});

			final View view1 = view;

			holder.dpAction_dele.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					item.setState(0);
					deleteListItem(view1, item);
				}
			});
			
			holder.dpAction_down.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    // A remaining count of "0" only shows a toast. In checkbox mode a tap ticks
                    // the box; otherwise DOWNLOAD goes to the listener.
                    if("0".equals(item.getData().getRemain_times())){
                        Toast.makeText(HistoryCameraDataView.this.getContext(), "抱歉，您的下载次数已用完", Toast.LENGTH_LONG).show();
                    }
                    else if("1".equals(check_box_flag)){
						holder.status.setChecked(true);
					}
					else{
						onHistoryDataViewListener.onItemAction(Action.DOWNLOAD, item);
					}
				}
			});

			
			  // A new detector is made on every getView and kept in a local variable, so each
			  // row's touch listener uses the detector built for that row's item.
			  final GestureDetector detector=new GestureDetector
				  (new GestureDetector.OnGestureListener() {
						@Override
						public boolean onSingleTapUp(MotionEvent e) {
							
							return false;
						}
						@Override
						public void onShowPress(MotionEvent e) {
						}
						@Override
						public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
							return false;
						}
						@Override
						public void onLongPress(MotionEvent e) {
						}
						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							  // A fling counts as left when it ends more than 40 px left of where
							  // it began, and any nonzero speed passes the velocity test. From x
							  // 200 to x 150 the difference is 50, so the fling is left.
							  final float start_x = 40;
					          
					          final int velocity_x = 0;
					          
					          float beginX = e1.getX();
				              float endX = e2.getX();
				              float beginY = e1.getY();
				              float endY = e2.getY();
				              boolean left = (beginX - endX > start_x) && (Math.abs(velocityX) > velocity_x) ? true:false;
				              if(left){//向左滑动（右边到左边）
				            	  // In checkbox mode a left fling flips this row's check, updates
				            	  // item_selected and reports it; outside checkbox mode it toggles
				            	  // delete mode for all rows.
				            	  if("1".equals(check_box_flag)){
									  if(holder.status.isChecked()){
				            			  holder.status.setChecked(false);
				            			  item_selected.remove(item.getData().getName());
				            			  callBack.callBack(false, item);
				            		  }else{
				            			  holder.status.setChecked(true);
				            			  item_selected.add(item.getData().getName());
				            			  callBack.callBack(true, item);
				            		  }
				            	  }else{
								  		deleteMode = !deleteMode;
								  		MyAdapter.this.notifyDataSetChanged();
				            	  }
				            	  
				              }
				              else{
			            		  // Any other fling unchecks the row and reports false to the
			            		  // selection callback.
			            		  System.out.println("不是左滑 ------- > ");
			            		  holder.status.setChecked(false);
			            		  item_selected.remove(item.getData().getName());
			            		  callBack.callBack(false, item);
				              }
							return false;
						}
						
						@Override
						public boolean onDown(MotionEvent e) {
							
							return false;
						}
					});
			  
			  holder.item_layout.setOnTouchListener(new View.OnTouchListener() {
				  @Override
				  public boolean onTouch(View v, MotionEvent event) {
						  return detector.onTouchEvent(event);
				  }
			  });
			  
			  // Checkbox visibility follows the flag, and its ticked state is restored from
			  // item_selected by name, because reused views carry the old row's state.
			  if("0".equals(check_box_flag)){
				  holder.status.setVisibility(View.INVISIBLE);
			  }else{
				  holder.status.setVisibility(View.VISIBLE);
			  }
			  
			  if(item_selected.contains(item.getData().getName())){
				  holder.status.setChecked(true);
			  }else{
				  holder.status.setChecked(false);
			  }
			  	// Keeps item_selected in step with the box and reports each change.
			  	holder.status.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						boolean selected = cb.isChecked();
						if(selected)
							item_selected.add(item.getData().getName());
						else
							item_selected.remove(item.getData().getName());
						callBack.callBack(selected, item);
					}
				});

			  // The warning line is shown only for cloud rows whose download icon is visible. "-1"
			  // and "0" show the formatted expiry time; if formatting throws, only the suffix
			  // appears. Null clears the line, and any other value shows the remaining download
			  // count.
			  if(is_cloud(item)&&holder.dpAction_down.getVisibility()==View.VISIBLE) {
				  if("-1".equals(item.getData().getRemain_times())){
					  String expire_time = "";
					  try {
						  expire_time = ConstructTimeConditionUtil.get_format_date_str("MM月dd日 HH:mm:ss", item.getData().getExpire(),"yyyy-MM-ddHH:mm:ss");
					  } catch (Exception e) {
						  e.printStackTrace();
					  }
					  holder.warning.setText(expire_time+" 过期");
				  }
                  else if("0".equals(item.getData().getRemain_times())){
                      String expire_time = "";
                      try {
                          expire_time = ConstructTimeConditionUtil.get_format_date_str("yyyy-MM-dd HH:mm:ss", item.getData().getExpire(),"MM月dd日 HH:mm:ss");
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                      holder.warning.setText(expire_time+" 过期");
                  }
				  else if(item.getData().getRemain_times()==null){
				  	holder.warning.setText("");
				  }
				  else{
					  holder.warning.setText("下载次数  剩余"+item.getData().getRemain_times()+"次");
				  }
			  }else{
				  holder.warning.setText("");
			  }
			
			return view;
		}

		/**
		 * Reads only the bounds first, picks a power-of-two sample size, decodes, then scales to
		 * the exact size. Returns null when the file is missing or the decode fails.
		 */
		public android.graphics.Bitmap decodeSampledBitmapFromFd(String pathName, int reqWidth, int reqHeight){
			Bitmap bitmap = null;
			
			File file_pic = new File(pathName);
			if(file_pic.exists()){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pathName, options);
				options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
				options.inJustDecodeBounds = false;
				SoftReference<Bitmap> bitmapReference = new SoftReference<Bitmap>(BitmapFactory.decodeFile(pathName, options));
				bitmap = createScaleBitmap(bitmapReference.get(), reqWidth, reqHeight);
			}

			return bitmap;
		}
		
		/**
		 * Recycles the source when a new bitmap is returned, so callers must not use src
		 * afterwards.
		 */
		private Bitmap createScaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
            if (src == null) {
                return null;
            }
            Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
            if (src != dst) {
            	src.recycle();
            }
            return dst;
	    }
		
		/**
		 * A 1280 x 960 source with a 66 x 53 target starts from 640 x 480. The loop doubles while
		 * both halves stay above the target, through 2, 4 and 8, and stops at 16, because 480 / 16
		 * = 30 is not above 53. The decode then gives 80 x 60 before scaling.
		 */
		private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
			// 源图片的高度和宽度
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;
		
			if (height > reqHeight || width > reqWidth) {
				// 取源图片宽高的一半
				final int heightRatio = height / 2;
				final int widthRatio = width / 2;
				// 按2的倍数增大采样率，直到宽或高不再大于目标尺寸
				while(heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth) {
				    inSampleSize *= 2;
			    }
			}
		
			return inSampleSize;
		}
	
	

		/**
		 * Caches a row's child views in a holder stored as the view's tag; needInflate starts
		 * false, so the view may be reused.
		 */
		private void setHolder(View view) {
			ViewHolder h = new ViewHolder();
			h.dpTime = (TextView) view.findViewById(R.id.dp_history_time);
			h.dpName = (TextView) view.findViewById(R.id.dp_history_name);
			h.warning = (TextView) view.findViewById(R.id.warning);
			h.dpAction = (ImageView) view.findViewById(R.id.dp_thumb);
			h.dpAction_down = (ImageView) view.findViewById(R.id.dp_thumb_down);
			h.dpAction_dele = (ImageView) view.findViewById(R.id.dp_thumb_dele);
			h.dpType = (ImageView) view.findViewById(R.id.dp_type);
			h.dpAction_Type = (ImageView) view.findViewById(R.id.dp_thumb_video);
			h.status=(CheckBox)view.findViewById(R.id.status);
			h.item_layout=view.findViewById(R.id.item_layout);
			h.needInflate = false;
			view.setTag(h);
		}
		
	}
	class ViewHolder {
		private TextView dpName;
		private TextView dpTime;
		private TextView warning;
		private ImageView dpAction;
		private ImageView dpAction_Type;
		private ImageView dpAction_dele;
		private ImageView dpAction_down;
		private ImageView dpType;
		private CheckBox status;
		private View item_layout;
		/**
		 * Set by deleteListItem so getView inflates a fresh row instead of reusing this view.
		 */
		private boolean needInflate;
		
	}

	/**
	 * Reports DELETE for the item and marks the row view so it is not reused. It also builds an
	 * animation listener that repeats these two steps when an animation ends.
	 */
	private void deleteListItem(final View view, final HistroyData item) {

		onHistoryDataViewListener.onItemAction(Action.DELETE, item);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.needInflate = true;
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {

				onHistoryDataViewListener.onItemAction(Action.DELETE, item);
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.needInflate = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
	}

	/**
	 * Shrinks the view's height linearly over 200 ms; for example, a 100 px row at interpolated
	 * time 0.25 is 75 px high. The view must already have layout params.
	 */
	private void collapse(final View v, Animation.AnimationListener al) {

		final int initialHeight = v.getMeasuredHeight();
		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// At the end the view is set to GONE instead of being left at height 0.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Returning true tells the framework that the view's bounds change while the
				// animation runs.
				return true;
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}

		anim.setDuration(200);
		v.startAnimation(anim);
	}

	/**
	 * Changing the checkbox mode drops every selection and redraws the rows.
	 */
	public void set_checkbox_flag(String flag) {
		adapter.setCheck_box_flag(flag);
		item_selected.clear();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * True when any cloud record has the same name, compared case-sensitively; unlike the merge,
	 * epId and dpId are not checked.
	 */
	public boolean is_cloud(HistroyData item){
		boolean flag = false;
		for(HistroyData x : couldItems){
			if(x.getData().getName().equals(item.getData().getName())){
				flag = true;
			}
		}
		return flag;
	}
}
