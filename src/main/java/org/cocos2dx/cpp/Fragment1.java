/*
 * Shows a paged leaderboard from the KTPlay SDK in a list, switching between a global and a
 * friends ranking of the leaderboard picked by this fragment's tab tag. Each request asks for
 * GET_NUM_ONCE users from an offset, and its result listener starts a GetNetworkImageThread that
 * builds one row map per user, downloading avatars. The thread posts the finished page to
 * rowsHandler, which appends it to listItem and sets listTotalCount from the list size. Scrolling
 * to the footer while idle asks for the next page from listTotalCount. Switching ranking resets
 * the counters, raises listSession so that late pages are dropped, and rebuilds the adapter over
 * the same row list.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ktplay.open.KTAccountManager;
import com.ktplay.open.KTError;
import com.ktplay.open.KTFriendship;
import com.ktplay.open.KTLeaderboard;
import com.ktplay.open.KTLeaderboardPaginator;
import com.ktplay.open.KTUser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.melnenia.newFish.R;

public class Fragment1 extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Stores the index both in the argument bundle and through setIndex on the new fragment.
	 */
	public static BaseFragment newInstance(int index) {
		
		BaseFragment fragment = new Fragment1();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		fragment.setIndex(index);
		return fragment;
	}

	private ListView listView;
	/**
	 * Rows backing the adapter, each keyed by rank, img, username and score; cleared on a reset
	 * and appended to only by rowsHandler.
	 */
	private ArrayList<HashMap<String,Object>> listItem;
	private Activity parentCtx;
	private SpecialAdapter adapter;
	private KTUser curLoggedUserPro = null;
	
	/**
	 * Number of rows shown, which is also the offset of the next page request and the list
	 * position of the footer.
	 */
	private int listTotalCount;
	/**
	 * Item count of the last page received; a value equal to GET_NUM_ONCE means another page may
	 * follow.
	 */
	private int preGetNum;
	/**
	 * List position of the last visible item, footer included, updated on every scroll.
	 */
	private int lastItemNum;
	// Set while a further page is asked for, until its rows are added or the request fails.
	private boolean pageLoading;
	// Raised at each reset, so that rows built for an earlier list are not added to the new one.
	private int listSession;
	
	/**
	 * Page size of every leaderboard request.
	 */
	public static final int GET_NUM_ONCE = 10;
	
	/**
	 * Tells loadMoreData which ranking to continue; the refresh methods set exactly one of the
	 * two.
	 */
	private boolean globalLeaderFlag;
	private boolean friendLeaderFlag;
	
	
	private View layoutView;
	private View moreView;
	
	/**
	 * Make the header count be written only for the first page received after a reset, with the
	 * label of that ranking.
	 */
	private boolean totalCountFlag;
	private boolean friendCountFlag;
	
	private String curTabTag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentCtx = getActivity();
	}
	
	private View fragView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The tag ("tab1", "tab2" or "tab3") selects the leaderboard id in every request; any
		// other tag sends none.
		curTabTag = getTag();
		
		totalCountFlag = false;
		friendCountFlag = false;
		
		globalLeaderFlag = true;
		friendLeaderFlag = false;
		
		curLoggedUserPro = KTAccountManager.currentAccount();
		
		layoutView = inflater.inflate(R.layout.fragment_tabs, null);
		layoutView.findViewById(R.id.button1).setOnClickListener(this);
		layoutView.findViewById(R.id.button2).setOnClickListener(this);
		// The global ranking is the one loaded first, so its tab button starts selected.
		layoutView.findViewById(R.id.button2).setSelected(true);
		layoutView.findViewById(R.id.button3).setOnClickListener(this);
		layoutView.findViewById(R.id.login_btn).setOnClickListener(this);
		layoutView.findViewById(R.id.friend_btn).setOnClickListener(this);
		
		listItem = new ArrayList<HashMap<String,Object>>();
		
		onGetLeaderboardListener = new KTLeaderboard.OnGetLeaderboardListener() {
			@Override
			public void onGetLeaderboardResult(boolean isSuccess, String leaderboardID, KTLeaderboardPaginator leaderboard, KTError error) {
	            // An empty page hides the friend button, writes a zero count if nothing is shown,
	            // and removes the footer so no further page is asked for.
	            if (isSuccess) {
	            	ArrayList<KTUser> users = leaderboard.getUsers();	            	
	            	if(users.size() == 0){
	            		layoutView.findViewById(R.id.friend_btn).setVisibility(View.GONE);
	            		TextView countView = layoutView.findViewById(R.id.total_count);
	            		if(listTotalCount == 0){
	    	            	countView.setText("\u603b\u4eba\u6570" + "：" + 0);
	            		}
	            		if(moreView != null){
	            			listView.removeFooterView(moreView);
	            		}
	            		Toast.makeText(parentCtx, leaderboard.getUsers().toString(), Toast.LENGTH_SHORT).show();
	            	}
	            	else{
	            		// Rows are not added here; the thread hands them to rowsHandler once
	            		// avatars are fetched.
	            		new GetNetworkImageThread(users).start();
	                	
	                	// Read by the scroll listener: a full page allows another request, a
	                	// shorter one removes the footer.
	                	preGetNum = leaderboard.getItemCount();
	                	
	                	// Only the first page after a reset writes the global total, and it clears
	                	// the friends flag so the labels do not mix.
	                	if(!totalCountFlag){
		                	totalCountFlag = true;
		                	
		                	friendCountFlag = false;
		                	TextView countView = layoutView.findViewById(R.id.total_count);
		                	countView.setText("\u603b\u4eba\u6570" + "：" + leaderboard.getTotal());
	                	}   
	            	}
	            }
	            else {
	            	// Releasing the flag lets the next idle scroll onto the footer retry the same
	            	// offset.
	            	pageLoading = false;
	            	Toast.makeText(parentCtx, error.description, Toast.LENGTH_SHORT).show();
	            }
			}
		};
		
		// Same handling as the global listener, except that an empty page leaves the friend button
		// as it is and the header shows the friend count label.
		onGetFriendsLeaderboardListener = new KTLeaderboard.OnGetFriendsLeaderboardListener() {
			
			@Override
			public void onGetFriendsLeaderboardResult(boolean isSuccess, String leaderboardID, KTLeaderboardPaginator leaderboard, KTError error) {
				if (isSuccess) {
	            	ArrayList<KTUser> users = leaderboard.getUsers();	            	
	            	if(users.size() == 0){
	            		if(listTotalCount == 0){
	            			TextView countView = layoutView.findViewById(R.id.total_count);
	    	            	countView.setText("\u603b\u4eba\u6570" + "：" + 0);
	            		}
	            		if(moreView != null){
	            			listView.removeFooterView(moreView);
	            		}
	            		Toast.makeText(parentCtx, leaderboard.getUsers().toString(), Toast.LENGTH_SHORT).show();
	            	}
	            	else{
	            		new GetNetworkImageThread(users).start();
	                	
	                	preGetNum = leaderboard.getItemCount();
	                	
	                	if(!friendCountFlag){
		                	friendCountFlag = true;
		                	
		                	totalCountFlag = false;
		                	TextView countView = layoutView.findViewById(R.id.total_count);
		                	countView.setText("\u597d\u53cb\u6570" + "：" + leaderboard.getTotal());
	                	}   
	            	}
	            }else {
	            	pageLoading = false;
	            	Toast.makeText(parentCtx, error.description, Toast.LENGTH_SHORT).show();
	            }
			}
		};
		
		listTotalCount = 0;
		preGetNum = 0;
		
		listView = layoutView.findViewById(R.id.list_view_item);
		
		
		
		String[] from = {"rank", "img", "username", "score"};
		int[] to = {R.id.rank, R.id.img, R.id.username, R.id.score};
    	
		// Maps the four row keys to the views of each list item layout.
		adapter = new SpecialAdapter(parentCtx, listItem,
				R.layout.list_item, from, to);
		moreView = inflater.inflate(R.layout.loader_footer, null);
		TextView loader_tips = moreView.findViewById(R.id.loader_tips);
		loader_tips.setText("\u66f4\u591a\u52a0\u8f7d");
		
		
		
		// The footer is added before setAdapter and hidden until a page load starts.
		listView.addFooterView(moreView);
		moreView.setVisibility(View.GONE);
		
		// Lets Bitmap avatars go into the ImageView; drawable ids in the img key are bound by the
		// adapter itself.
		MyViewBinder viewBinder = new MyViewBinder();
        Thread.currentThread().setContextClassLoader(viewBinder.getClass().getClassLoader());
        adapter.setViewBinder(viewBinder);
        
        listView.setAdapter(adapter);
        
		// listTotalCount is not raised here. The handler raises it once it has added the rows built
		// in the background, so the next page offset counts only rows already shown.
		showGlobalLeaderboard();
		
		listView.setOnScrollListener(new  AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with 10 rows the footer sits at position 10; showing positions 3 to 10
				// gives 3 + 8 - 1 = 10, which equals listTotalCount.
				lastItemNum = firstVisibleItem + visibleItemCount - 1;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A page is fetched only when scrolling has stopped, the footer is reached, the
				// previous page was full and no page is loading. A short page removes the footer,
				// but no page yet (zero) keeps it.
				if(lastItemNum == listTotalCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && preGetNum == GET_NUM_ONCE && !pageLoading){
					moreView.setVisibility(View.VISIBLE);
					pageLoading = true;
					loadMoreData();
				}
				else if(preGetNum > 0 && preGetNum < GET_NUM_ONCE){
					if(moreView != null){
	        			listView.removeFooterView(moreView);
	        		}
				}
			}
		});
		
		// On a fresh creation only, a child fragment with tag "0" is added unless the child
		// manager already holds one.
		if (savedInstanceState == null) {
			BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(
					"0");
			if (fragment == null) {
				init(0);
			}
		}
		
		return layoutView;
	}
	
	/**
	 * Adds a Fragment11 into the realtabcontent container, tagged by its index, with a fade
	 * transition.
	 */
	private void init(int index) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.realtabcontent, Fragment11.newInstance(index), index+"");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}
	
	@Override
	public void onClick(View v) {
		
		// Clears the three tab buttons first; the clicked view is selected after the switch, and
		// the login and friend handlers also reselect button3.
		allNoSelect();
		switch (v.getId()){
			case R.id.button1:{
	             // This button closes the hosting activity.
	             getActivity().finish();
	             break;
			}
			case R.id.button2:{
				placeView(1);
				break;
			}
			case R.id.button3:{
				placeView(2);
				break;
			}
			case R.id.login_btn:{
				setLoginBtnProcess();
				break;
			}
			case R.id.friend_btn:{
				setFriendBtnProcess();	
				break;
			}
		}
		v.setSelected(true);
		
	}
	
	private void allNoSelect(){
		layoutView.findViewById(R.id.button1).setSelected(false);
		layoutView.findViewById(R.id.button2).setSelected(false);
		layoutView.findViewById(R.id.button3).setSelected(false);
	}
	
	public void placeView(int viewNum){
		switch (viewNum) {
		case 1:
			RefreshGlobalLeaderBoardShow();break;
		case 2:
			RefreshFriendLeaderBoardShow();break;
		default:
			break;
		}
	}
	
	/**
	 * First page of the global ranking, from offset 0.
	 */
	private void showGlobalLeaderboard(){
		if(curTabTag.equals("tab1")){
			KTLeaderboard.globalLeaderboard("classic_01", 0, GET_NUM_ONCE, onGetLeaderboardListener);
		}
		else if (curTabTag.equals("tab2")) {
			KTLeaderboard.globalLeaderboard("arcade_01", 0, GET_NUM_ONCE, onGetLeaderboardListener);
		}
		else if (curTabTag.equals("tab3")) {
			KTLeaderboard.globalLeaderboard("hell_01", 0, GET_NUM_ONCE, onGetLeaderboardListener);
		}
		
	}
	
	/**
	 * First page of the friends ranking, from offset 0.
	 */
	private void showFriendsLeaderboard(){
		if(curTabTag.equals("tab1")){
			KTLeaderboard.friendsLeaderboard("classic_01", 0, GET_NUM_ONCE, onGetFriendsLeaderboardListener);
		}
		else if (curTabTag.equals("tab2")) {
			KTLeaderboard.friendsLeaderboard("arcade_01", 0, GET_NUM_ONCE, onGetFriendsLeaderboardListener);
		}
		else if (curTabTag.equals("tab3")) {
			KTLeaderboard.friendsLeaderboard("hell_01", 0, GET_NUM_ONCE, onGetFriendsLeaderboardListener);
		}
	}
	
	private KTLeaderboard.OnGetLeaderboardListener onGetLeaderboardListener;
	private KTLeaderboard.OnGetFriendsLeaderboardListener onGetFriendsLeaderboardListener;

	
	/**
	 * Continues the active ranking from the rows already shown; example: after two full pages
	 * listTotalCount is 20, so the request starts at 20. The global flag is checked first.
	 */
	private void loadMoreData() {
		int curTotal = listTotalCount;
		if(globalLeaderFlag){
			if(curTabTag.equals("tab1")){
				KTLeaderboard.globalLeaderboard("classic_01", curTotal, GET_NUM_ONCE, onGetLeaderboardListener);
			}
			else if (curTabTag.equals("tab2")) {
				KTLeaderboard.globalLeaderboard("arcade_01", curTotal, GET_NUM_ONCE, onGetLeaderboardListener);
			}
			else if (curTabTag.equals("tab3")) {
				KTLeaderboard.globalLeaderboard("hell_01", curTotal, GET_NUM_ONCE, onGetLeaderboardListener);
			}
		}
		else if(friendLeaderFlag){
			if(curTabTag.equals("tab1")){
				KTLeaderboard.friendsLeaderboard("classic_01", curTotal, GET_NUM_ONCE, onGetFriendsLeaderboardListener);
			}
			else if (curTabTag.equals("tab2")) {
				KTLeaderboard.friendsLeaderboard("arcade_01", curTotal, GET_NUM_ONCE, onGetFriendsLeaderboardListener);
			}
			else if (curTabTag.equals("tab3")) {
				KTLeaderboard.friendsLeaderboard("hell_01", curTotal, GET_NUM_ONCE, onGetFriendsLeaderboardListener);
			}
		}

	}
	
	 /** 
     * 从服务器取图片 
     */  
    private Bitmap getBitmap(String url) { 
    	// Returns null for an empty URL or when opening or decoding the stream throws.
    	Bitmap mBitmap = null;
    	if (!url.equals("")){
    		try {
        		URL tmpURL = new URL(url);//定义一个URL对象，用户保存要访问的地址
            	HttpURLConnection conn = (HttpURLConnection)tmpURL.openConnection();//取得连接对象
    			//得到一个输入流  
            	InputStream is = conn.getInputStream(); 
            	
            	mBitmap = BitmapFactory.decodeStream(is);
            	is.close();
            	conn.disconnect();
            	
            } catch (Exception e) {
            	e.printStackTrace();
            }
    	}
    	
		return mBitmap;
    } 
    
    /**
     * Resets paging for the friends ranking, then asks for its first page only when an account is
     * logged in; otherwise it shows the login button and a prompt in the header.
     */
    private void RefreshFriendLeaderBoardShow(){
		
    	listTotalCount = 0;
		preGetNum = 0;
		
		globalLeaderFlag = false;
		friendLeaderFlag = true;
		
		totalCountFlag = false;
		friendCountFlag = false;
		
		pageLoading = false;
		// Pages still being built for the previous list carry the old session and are dropped by
		// rowsHandler.
		listSession++;
	    listItem.clear();
		lastItemNum = 0;
		
		String[] from = {"rank", "img", "username", "score"};
		int[] to = {R.id.rank, R.id.img, R.id.username, R.id.score};
    	
		adapter = new SpecialAdapter(parentCtx, listItem, R.layout.list_item, from, to);
		
		// Removing before adding keeps exactly one footer, also after a short page has already
		// removed it.
		listView.removeFooterView(moreView);
		
		listView.addFooterView(moreView);
		moreView.setVisibility(View.GONE);
		
		MyViewBinder viewBinder = new MyViewBinder();
        Thread.currentThread().setContextClassLoader(viewBinder.getClass().getClassLoader());
        adapter.setViewBinder(viewBinder);
    	
		listView.setAdapter(adapter);
		
		// When logged in, the friend button replaces the login button and the first friends page
		// is requested.
		if (KTAccountManager.isLoggedIn()){

			showFriendsLeaderboard();
			
			layoutView.findViewById(R.id.friend_btn).setVisibility(View.VISIBLE);
			layoutView.findViewById(R.id.login_btn).setVisibility(View.GONE);
		}
		else{
			
			// Redraws the now empty list, since no request will fill it.
			adapter.notifyDataSetChanged();
			
			layoutView.findViewById(R.id.login_btn).setVisibility(View.VISIBLE);
			layoutView.findViewById(R.id.friend_btn).setVisibility(View.GONE);
			
			if(!friendCountFlag){
				TextView countView = layoutView.findViewById(R.id.total_count);
				countView.setText("请先登录！");
			}
		}
		
    }
    
    /**
     * Resets paging for the global ranking, hides both the login and friend buttons, and requests
     * its first page.
     */
    private void RefreshGlobalLeaderBoardShow(){
		listTotalCount = 0;
		preGetNum = 0;
		
		globalLeaderFlag = true;
		friendLeaderFlag = false;
		
		totalCountFlag = false;
		friendCountFlag = false;
		
		pageLoading = false;
		listSession++;
		listItem.clear();	
		lastItemNum = 0;
		
		String[] from = {"rank", "img", "username", "score"};
		int[] to = {R.id.rank, R.id.img, R.id.username, R.id.score};
    	
		adapter = new SpecialAdapter(parentCtx, listItem, R.layout.list_item, from, to);
		
		listView.removeFooterView(moreView);
		
		listView.addFooterView(moreView);
		moreView.setVisibility(View.GONE);
		
		MyViewBinder viewBinder = new MyViewBinder();
        Thread.currentThread().setContextClassLoader(viewBinder.getClass().getClassLoader());
        adapter.setViewBinder(viewBinder);
    	
		listView.setAdapter(adapter);
		
		layoutView.findViewById(R.id.friend_btn).setVisibility(View.GONE);
		layoutView.findViewById(R.id.login_btn).setVisibility(View.GONE);
		
		showGlobalLeaderboard();
    }

	
	/**
	 * Shows the SDK login view; on success it swaps the login button for the friend button and
	 * loads the friends ranking, whose flags the friends refresh has already set.
	 */
	private void setLoginBtnProcess(){
		KTAccountManager.showLoginView(true, new KTAccountManager.KTLoginListener() {			
			
			@Override
			public void onLoginResult(boolean isSuccess, KTUser user, KTError error) {
				if (isSuccess) {
					layoutView.findViewById(R.id.friend_btn).setVisibility(View.VISIBLE);
					layoutView.findViewById(R.id.login_btn).setVisibility(View.GONE);
					showFriendsLeaderboard();	            
				}
				else{
					Toast.makeText(parentCtx, error.description, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Keeps the friends tab marked, because onClick cleared it before calling here.
		layoutView.findViewById(R.id.button3).setSelected(true);
	}
	
	/**
	 * Opens the SDK's friend request view and keeps the friends tab marked.
	 */
	private void setFriendBtnProcess(){
		layoutView.findViewById(R.id.button3).setSelected(true);
		KTFriendship.showFriendRequestsView();
	}
	
    
    // Builds list rows for the given users (downloading avatars) and hands them to the handler when done
    class GetNetworkImageThread extends Thread{
    	
    	private ArrayList<KTUser> users;
    	/**
    	 * Session of the list current when the thread is created, sent back with its rows.
    	 */
    	private int session;
    	
    	GetNetworkImageThread(ArrayList<KTUser> tmpUsers){
    		users = tmpUsers;
    		session = listSession;
    	}
    	
    	@Override
    	public void run(){
    		
    		int len = users.size();
    		ArrayList<HashMap<String,Object>> rows = new ArrayList<HashMap<String,Object>>();
    		
    		// Rows keep the order of the users in the page; the rank stored is the one the SDK
    		// reports.
    		for(int i = 1; i < len + 1; i++){
    			KTUser ku = users.get(i-1);
				HashMap<String, Object> map = new HashMap<String, Object>();
            	map.put("rank", ku.getRank());
            	map.put("username", ku.getNickname());
            	map.put("score", ku.getScore());
            	// An empty avatar URL or a failed decode gives the default drawable id; if the
            	// download throws, the row has no img entry.
            	if(ku.getHeaderUrl().equals("")){
            		map.put("img", R.drawable.headiamge);
            	}
            	else{
            		try {
        		            URL url = new URL(ku.getHeaderUrl());//定义一个URL对象，用户保存要访问的地址
        	            	HttpURLConnection conn = (HttpURLConnection)url.openConnection();//取得连接对象
        	            
	        				
	        				//得到一个输入流  
	        	          	InputStream is = conn.getInputStream();  
	        	          	
	        	          	Bitmap mBitmap = BitmapFactory.decodeStream(is);
	        	          	is.close();
	        	          	conn.disconnect();
	        	          	
	        	          	if(mBitmap == null){
	        	          		map.put("img", R.drawable.headiamge);
	        	          	}
	        	          	else{
	        	          		map.put("img", mBitmap);
	        	          	}
	            		} catch (Exception e) {
	        				e.printStackTrace();
	        			}
            	}            	
            	
            	rows.add(map);
    		}
    		
    		// Sent once with all rows of this page, which the handler adds on the main thread, so
    		// the count and the redraw see the whole page. The session tells the list they were built for.
    		Message message = new Message();
    		// The only message kind rowsHandler handles.
    		message.what = 1;
    		message.obj = rows;
    		message.arg1 = session;
    		rowsHandler.sendMessage(message);
    	}
    }
    
    /**
     * Bound to the looper of the thread that constructs the fragment. It receives the rows of a
     * page from the image thread and adds them to the list, unless the list was reset meanwhile.
     */
    private Handler rowsHandler = new Handler() {

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Rows built for a list that a reset has since replaced are dropped.
				if(msg.arg1 != listSession){
					break;
				}
				// Adding the whole page and then taking the list size keeps the next request
				// offset equal to the rows shown, and releases the page lock.
				listItem.addAll((ArrayList<HashMap<String,Object>>) msg.obj);
				listTotalCount = listItem.size();
				pageLoading = false;
				adapter.notifyDataSetChanged();
				break;
			}
		}
    	
    };
    
	
}
