/*
 * Runs a paged list screen: a pull-to-refresh list whose rows are fetched page by page on a
 * three-thread pool through loader.getDatas and then merged into data on the UI thread. onScroll,
 * footer taps, pull-down and the retry text each build a ListDataToLoad and pass it to getdata,
 * which sets isload and submits a DataLoaderRunnable. The runnable replaces, prepends or appends
 * the rows, trimming a partial last page on a footer refresh. It then pushes them into the adapter
 * and updates indexpage, proviouspage and totalpage. Each handled outcome (success, 404 or other
 * error) ends in DataLoadFinsh on the UI thread.
 */
package org.welrotec.chan2;

import ixrovo.welrotec.loader.Dataloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.HttpStatusException;

import tv.avfun.animation.ExpandCollapseAnimation;

public class BaseListActivity extends SlidingFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener
, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener<ListView> {

	protected PullToRefreshListView pulllistview;
	protected ListView actualListView;
	protected View footview;
	/**
	 * Rows on screen, read and changed only on the UI thread; the worker hands its rows over
	 * through runOnUiThread. A list row sits one position above its index here, as the taps read
	 * data.get(position - 1).
	 */
	protected List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	// 线程池
	protected ExecutorService executorService;
	// 列表的数据适配器
	protected MBaseAdaper adaper;
	/**
	 * One-based number of the last page asked for in append mode; onScroll raises it before
	 * fetching, and the footer refresh paths lower it again when the fetched page comes back
	 * empty.
	 */
	protected int indexpage = 1;
	/**
	 * Set by getdata before a fetch is submitted and cleared by a successful load, so onScroll and
	 * the footer refresh start no second fetch while one is pending.
	 */
	protected boolean isload = false;
	/**
	 * Set when an appending fetch fails outside a footer refresh; the next footer tap then
	 * re-fetches indexpage instead of running the last-page check.
	 */
	private boolean isreload = false;
	/**
	 * Marks a footer refresh begun on page 1, so the merge compares against the 31 rows that the
	 * code treats as a full first page.
	 */
	private boolean isfristpage = false;
	/**
	 * Page last loaded by a previous-page fetch, or indexpage after a jump; the pull label names
	 * one less than it.
	 */
	protected int proviouspage = 0;
	private TextView time_outtext;
	
	protected ProgressBar progressBar;
	
	/**
	 * Known page count; -1 makes onScroll keep fetching with no upper bound, otherwise it stops at
	 * this page. In detail mode it only grows from each load's pagesize, and a footer refresh that
	 * trims a partial page sets it to indexpage.
	 */
	protected int totalpage;
	//显示列表页的顶链接
	protected String mlink;
	
	/**
	 * When non-null, sent as the mblink extra for every row instead of the row's own mblink value.
	 */
	protected String mMblink = null;
	
	SharedPreferences preferences;

	/**
	 * When set, tapping a row opens it with the row's values as extras; when null, a tap toggles
	 * the row's opt_line bar instead.
	 */
	protected Intent listitemintent;
	
	protected String chann;
	
    /**
     * Enables reading pagesize from the last row and switching the pull labels for previous-page
     * loading.
     */
    private boolean isdetail = false;
    
    public void setIsDeatail(boolean isdetail){
        this.isdetail = isdetail;
    }
	
	/**
	 * Called on a pool thread by every fetch, so it must be set before the first getdata; adaper
	 * likewise must be set before the first successful load.
	 */
	protected Dataloader loader;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is chosen before setContentView below inflates the layout, so the night or day
		// style applies to it.
		preferences=getSharedPreferences("achprefer",MODE_PRIVATE);
		boolean night_style= preferences.getBoolean("night_style", false);
		
		if (night_style) {
			setTheme(R.style.Theme_nightstyle);
		} else {
			setTheme(R.style.Theme_hstyle);
		}
		
		setBehindContentView(R.layout.menu_frame);
		
		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_right);
		//创建3条线程的线程池
		executorService = Executors.newFixedThreadPool(3);
		
		setContentView(R.layout.list_layout);
		
		pulllistview=(PullToRefreshListView) findViewById(R.id.list);
		// The list stays hidden until the first load succeeds, while getdata shows progressBar.
		pulllistview.setVisibility(View.INVISIBLE);
		progressBar=(ProgressBar) findViewById(R.id.time_progress);
		time_outtext=(TextView) findViewById(R.id.time_out_text);
		time_outtext.setOnClickListener(this);
		footview = View.inflate(this, R.layout.list_footerview, null);
		footview.setOnClickListener(this);
		actualListView = pulllistview.getRefreshableView();
		actualListView.addFooterView(footview);
		// Registering the click listener made the footer clickable; turning that off again lets a
		// footer tap reach the list's onItemClick, where footer taps are handled.
		footview.setClickable(false);
		actualListView.setFooterDividersEnabled(false);
		pulllistview.setOnScrollListener(this);
		// 设置列表的监听器
		actualListView.setOnItemClickListener(this);
		pulllistview.setOnRefreshListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		//重新加载
		case R.id.time_out_text:
			// Retry: starts over from page 1 with every flag off, replacing the list and showing
			// the progress bar.
			getdata(new ListDataToLoad(1, false, false, false, false, false, false));
			break;
			
		 default :
		 }
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//若存在3条以上数据
		//且最后一条数据被看见则
		//加载下一页
		if(totalItemCount>3)
		{
			// Acts only when the last list position is on screen and nothing is loading; since
			// onScroll fires repeatedly, isload keeps it to one fetch per bottom reach.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& !isload) {
				indexpage++;
				
				// Example: totalpage 3 and indexpage 3 at the bottom: indexpage becomes 4, exceeds
				// 3, is set back to 3 and the footer shows the nothing text, with no fetch.
				if(totalpage==-1)
				{
					getdata(new ListDataToLoad(indexpage, true, false, false, false, true, false));
				}
				else{
					if(indexpage>totalpage)
					{
						indexpage=totalpage;
						footview.findViewById(R.id.list_footview_progress)
						.setVisibility(View.GONE);
						TextView footext=(TextView) footview
								.findViewById(R.id.list_footview_text);
						footext.setText(R.string.nothing);
					}
					else
					{
						footview.findViewById(R.id.list_footview_progress)
						.setVisibility(View.VISIBLE);
						TextView footext=(TextView) footview
								.findViewById(R.id.list_footview_text);
						footext.setText(R.string.loading);
						// isjump is passed on so that setIsjump after the load keeps the
						// adapter's current value.
						if(adaper.isIsjump())
							getdata(new ListDataToLoad(indexpage, true, false, true, false, true, false));
						else
							getdata(new ListDataToLoad(indexpage, true, false, false, false, true, false));
					}
				}
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer is taken to sit just before the last list position; any other position is a
		// data row at index position - 1.
		if(position == (parent.getCount() - 2))//footview
		{
			// After a failed append, a footer tap retries the same page in append mode.
			if(isreload)
			{
				footview.findViewById(R.id.list_footview_progress)
				.setVisibility(View.VISIBLE);
				TextView footext=(TextView) footview
						.findViewById(R.id.list_footview_text);
				footext.setText(R.string.loading);
				// 下载新数据
				getdata(new ListDataToLoad(indexpage, true, false, false, false, false, false));
			}
			else{
				// Otherwise the footer re-checks the last page for new rows, only when idle and
				// indexpage equals totalpage.
				if (!isload && (indexpage==totalpage))
				{
					
					footview.findViewById(R.id.list_footview_progress)
							.setVisibility(View.VISIBLE);
					TextView footext=(TextView) footview
							.findViewById(R.id.list_footview_text);
					footext.setText(R.string.loading);
					// With 31 rows page 1 is full, so page 2 is fetched; with fewer, page 1 is
					// fetched again and the merge replaces data with it.
					if(indexpage==1)
					{
						isfristpage=true;
						
						if(data.size()==31)
						{
							indexpage++;
							getdata(new ListDataToLoad(indexpage, true, false, false, false, false, true));
						}
						else{
							getdata(new ListDataToLoad(indexpage, true, false, false, false, false, true));
						}
						
					}
					else{
						// A footer refresh of page 1 earlier must not count this one as page 1's.
						isfristpage=false;
						// Example: indexpage 3 with 75 rows: 75 % 30 is 15, so page 3 is fetched
						// again and the merge drops those 15 rows before appending it; with 90
						// rows page 4 is fetched and appended.
						if (data.size() % 30 == 0) {
							indexpage++;
							getdata(new ListDataToLoad(indexpage, true, false, false, false, false, true));
						} else
							getdata(new ListDataToLoad(indexpage, true, false, false, false, false, true));
					}
					
				}
			}	
		}	
		else{
			// Each row must hold pid, chann and comments, and mblink when mMblink is null, as
			// every value is read with toString.
			if (listitemintent!=null) {
				listitemintent.putExtra("pid", data.get(position - 1).get("pid")
						.toString());
				//通过判断mblink的值是否为空来确认是否要回原始版块
				if (mMblink==null) {
					listitemintent.putExtra("mblink", data.get(position - 1).get("mblink")
							.toString());
				} else {
					listitemintent.putExtra("mblink", mMblink);
				}
				// mlink is sent as the mreplylink extra.
				listitemintent.putExtra("mreplylink", mlink);
				listitemintent.putExtra("chann", data.get(position - 1).get("chann")
						.toString());
				listitemintent.putExtra("comments", data.get(position - 1).get("comments")
						.toString());
				startActivity(listitemintent);
			}
			else{
				if(view!=null)
				{
					FrameLayout optline = (FrameLayout) view
							.findViewById(R.id.opt_line);
					if(optline!=null)
					{
						// 展开或收起操作栏
						if (optline.getVisibility() == View.GONE) {
							// The last constructor argument is 0 when the bar is hidden and 1 when
							// shown; the hidden case attaches the animation with setAnimation, the
							// shown case starts it.
							ExpandCollapseAnimation animation = new ExpandCollapseAnimation(
									optline, 400, 0);
							optline.setAnimation(animation);
						} else if (optline.getVisibility() == View.VISIBLE) {
							ExpandCollapseAnimation animation = new ExpandCollapseAnimation(
									optline, 400, 1);
							optline.startAnimation(animation);
						}
					}
				}
			}
		}	
		
	}
	/**
	 * One fetch request: the page plus flags that steer getdata's progress display and the merge
	 * in DataLoaderRunnable; isadd false means the rows replace the list.
	 */
	public class ListDataToLoad
	{
		/**页码**/
		public int page;
		/**是否追加数据**/
		public boolean isadd;
		/**是否换位置**/
		public boolean isjump;
		/**是否上一页 属于位置的跳转**/
		public boolean isprovious;
		/**是否下一页**/
		public boolean isnext;
		/**是否下拉刷新**/
		public boolean isrefersh;
		/**是否最底刷新**/
		public boolean isbottomrefersh;
		public ListDataToLoad(int page, boolean isadd, boolean isrefersh, boolean isjump,
				boolean isprovious, boolean isnext, boolean isbottomrefersh)
		{
			this.page= page;
			this.isadd= isadd;
			this.isrefersh= isrefersh;
			this.isjump= isjump;
			this.isprovious= isprovious;
			this.isnext= isnext;
			this.isbottomrefersh = isbottomrefersh;
		}
	}
	/**
	 * Only replacing loads touch the progress bar and retry text; appends show progress in the
	 * footer. A pull refresh keeps the progress bar hidden.
	 */
	public void getdata(ListDataToLoad dataToLoad) {
		if(!dataToLoad.isadd)
		{
			// 收起按钮
			time_outtext.setVisibility(View.GONE);
			if(dataToLoad.isrefersh)
			{
				progressBar.setVisibility(View.GONE);
			}
			else{
				progressBar.setVisibility(View.VISIBLE);
			}	
		}
		// Set before submitting so the next onScroll callback cannot queue another fetch; getdata
		// itself does not check it, so direct callers can run up to three fetches at once on the
		// pool.
		isload = true;
		executorService
				.submit(new DataLoaderRunnable(dataToLoad));
	}
	
	/**
	 * Fetches one page on a pool thread and does all merging and view changes through
	 * runOnUiThread.
	 */
	class DataLoaderRunnable implements Runnable
    {
		
		ListDataToLoad dataToLoad;
        DataLoaderRunnable(ListDataToLoad dataToLoad) {  
        	this.dataToLoad = dataToLoad;
        }  

        @Override  
        public void run() {  
            try {
            	
            	final List<HashMap<String, Object>> templist;
            	try {
            		templist=loader.getDatas(mlink, chann, dataToLoad.page, BaseListActivity.this);
            	} catch (HttpStatusException e) {
            		// Only a 404 has its own handling below; any other status fails as other errors do.
            		if (e.getStatusCode() == 404) {
            			throw e;
            		}
            		throw new IOException(e);
            	}
				
            	runOnUiThread(new Runnable() {  
                    public void run() { 
                    	//首次刷新或者刷新赋值
                    	if(!dataToLoad.isadd&&!dataToLoad.isbottomrefersh)
                    	{
                    		// 不显示进度条
                    		progressBar.setVisibility(View.GONE);
                    		pulllistview.setVisibility(View.VISIBLE);
                    		// The fetched list itself becomes data, so later appends add to it.
                    		data = templist;
                    	}
                    	//下拉或者最底刷新追加数据
                    	else{
                    		// A previous-page load puts its rows ahead of the current ones.
                    		if(dataToLoad.isprovious)
                        	{
                    			data.addAll(0,templist);
                        	}
                    		else{
                    			if(dataToLoad.isbottomrefersh)
                    			{
                    				// Page 1 footer refresh: if data still has 31 rows, this fetch
                    				// was page 2 and is appended, and an empty page 2 undoes
                    				// onItemClick's increment. With fewer rows the fetch was page
                    				// 1 and replaces data.
                    				if(isfristpage)
                    				{
                    					if(data.size()==31)
                    					{
                    						if(templist.size()>0)
                    						{
                    							data.addAll(templist);
                    							isfristpage=false;
                    						}
                    						else{
                    							indexpage--;
                    						}
                    					}
                    					else
                    					{
                    						data = templist;
                    					}
                    				}
                    				else{
                    					// Full pages mean the fetch was the next page; an empty
                    					// result returns indexpage to the page before.
                    					if(data.size()%30==0)
                        				{
                        					
                        					if(templist.size()>0)
                        					{
                        						data.addAll(templist);
                        					}
                        					else{
                        						indexpage--;
                        					}	
                        				}
                        				else{
                        					// Example: indexpage 2 with 45 rows: 45 % 31 is 14,
                        					// leaving page 1's 31 rows before page 2 is appended
                        					// again; later pages use 30, so 100 rows at page 4
                        					// drop 10.
                        					if(indexpage==2)
                        					{
                        						int rsize = data.size()%31;
                        	        			//移除数据
                        	        			for(int i=0; i<rsize;i++)
                        	        			{
                        	        				data.remove(data.size()-1);
                        	        			}
                        					}
                        					else
                        					{
                        						int rsize = data.size()%30;
                        	        			//移除数据
                        	        			for(int i=0; i<rsize;i++)
                        	        			{
                        	        				data.remove(data.size()-1);
                        	        			}
                        					}
                        					
                        					data.addAll(templist);
                        					// The re-fetched partial last page takes the place
                        					// of the old one and fixes totalpage at the current
                        					// page.
                        					totalpage = indexpage;
                        				}
                    				}
                    			}
                    			else{
                    				// Plain next-page and retry appends.
                    				data.addAll(templist);
                    			}
                    			
                    		}
                    	}
                    	
                        // isload and isreload are reset whether or not rows came; of the 404 and
                        // error paths, only a failed footer refresh resets isload.
                        isload = false;
                        isreload = false;
                        // Only when data is empty after the merge does the else branch below hide
                        // the list.
                        if(data!=null&&!data.isEmpty()&&data.size()>0)
                        {
                        	
                        	SharedPreferences preferences = getSharedPreferences("achprefer",	MODE_PRIVATE);
                        	// The noimg preference is read on each load, so a change applies from
                        	// the next load on.
                        	boolean mp=preferences.getBoolean("noimg", false);
                        	adaper.setViewType(mp);
                            	adaper.setData(data);
            					adaper.setIsbottomrefersh(dataToLoad.isbottomrefersh);
            					adaper.setIsjump(dataToLoad.isjump);
                            	adaper.notifyDataSetChanged();  
            				// Replacing loads, pull refreshes included, scroll to position 1, the
            				// first data row, and end the pull indicator.
            				if(!dataToLoad.isadd)
                        	{
                        		//只要加载 就跳动到第一行
                        		actualListView.setSelection(1);
                        		pulllistview.onRefreshComplete();
                        	}
                            // In detail mode the last row must carry pagesize, read with toString;
                            // a non-empty value can only raise totalpage.
                            if(isdetail)
                            {
                                /**
                                 * 超过页码判断
                                 */
                                String page = data.get((data.size()-1)).get("pagesize").toString();
                                if(page!=""&&!page.equals(""))
                                {
                                	int mpage = Integer.valueOf(page);
                                	if(totalpage<mpage)
                                	{
                                		totalpage = mpage;
                                	}
                                }
                            }
                            
                            // After a footer refresh the footer shows the nothing text even when
                            // rows were added.
                            if(dataToLoad.isbottomrefersh)
                            {
                            	footview.findViewById(R.id.list_footview_progress).setVisibility(View.GONE);
                    			TextView footext=(TextView) footview
    									.findViewById(R.id.list_footview_text);
                    			footext.setText(R.string.nothing);
                            }
                            // proviouspage follows previous-page loads; indexpage follows the
                            // loaded page for every other load except a footer refresh, which
                            // keeps the value onItemClick or the merge set.
                            if(dataToLoad.isprovious)
                            {
                            	proviouspage = dataToLoad.page;
                            }
                            else{
    							if (!dataToLoad.isbottomrefersh) 
    							{
    								indexpage = dataToLoad.page;
    							}
    						}
                            
                            
                            // A jump that is neither next nor previous sets both counters to the
                            // same page.
                            if(dataToLoad.isjump&&!dataToLoad.isnext&&!dataToLoad.isprovious)
                            {
                            	proviouspage = indexpage;
                            }
                            
                            if(isdetail)
                            {
                                /**
                                 * 只针对详细页 向上翻页时重设控件状态
                                 */
                                if(dataToLoad.isprovious)
                                {
                                	pulllistview.onRefreshComplete();
                                	// Selects the position equal to the number of prepended rows,
                                	// which is near where the older rows begin, since rows sit one
                                	// position above their data index.
                                	actualListView.setSelection(templist.size());
                                }
                                // datapage is the count of 30-row pages held, rounded up: 45 rows
                                // give (45 + 29) / 30 = 2. With fewer pages held than indexpage,
                                // earlier pages are missing, so the pull labels switch to text
                                // naming page proviouspage - 1; otherwise the default labels
                                // return.
                                int datapage =(data.size()+30-1)/30;//修正datapage
								if(datapage<indexpage)
								{
									pulllistview.getLoadingLayoutProxy().setPullLabel("下にスワイプして前ページへ");
									pulllistview.getLoadingLayoutProxy().setReleaseLabel("手を離して更新");
									
									//正在刷新
									int viewpage = proviouspage-1;
									pulllistview.getLoadingLayoutProxy().setRefreshingLabel("ページ"+ viewpage+ "のロード中 ");
								}
								else{
									pulllistview.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label));
									pulllistview.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
									//正在刷新
									pulllistview.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
								}
                            }
                        }
                        else{// 不显示进度条
                    		progressBar.setVisibility(View.GONE);
                    		pulllistview.setVisibility(View.GONE);
                    		// Disabled so tapping the no-comments text starts no reload through
                    		// onClick.
                    		time_outtext.setEnabled(false);
                    		time_outtext.setVisibility(View.VISIBLE);
                    		time_outtext.setText(R.string.nocomments);
                        }
                        DataLoadFinsh();
                    }  
                });
            }
            catch (HttpStatusException e){
            	// Only a 404 comes here; the fetch above passes other status codes on as errors.
            	final int code =e.getStatusCode();
            	//首次 刷新 跳转
            	if(code==404)
            	{
            		runOnUiThread(new Runnable() {  
            			public void run(){
            				// A 404 on a next-page fetch only marks the footer as having nothing
            				// more; any other 404 replaces the list with the no-comments text.
            				if(!dataToLoad.isnext)
            				{
            					// 不显示进度条
                        		progressBar.setVisibility(View.GONE);
                        		pulllistview.setVisibility(View.GONE);
                        		time_outtext.setEnabled(false);
                        		time_outtext.setVisibility(View.VISIBLE);
                        		time_outtext.setText(R.string.nocomments);
            				}
            				else
            				{
            					footview.findViewById(R.id.list_footview_progress).setVisibility(View.GONE);
            					TextView footext=(TextView) footview
    									.findViewById(R.id.list_footview_text);
            					footext.setText(R.string.nothing);
            				}
                            DataLoadFinsh();
            			}
            		});
            	}
            }
            catch (Exception e) {  
                runOnUiThread(new Runnable() {  
                    public void run() {  
                    	// A failed replacing load leaves the retry text, whose tap reloads page 1.
                    	if(!dataToLoad.isadd)
                    	{
                    		// 不显示进度条
                    		progressBar.setVisibility(View.GONE);
                    		time_outtext.setVisibility(View.VISIBLE);
                    		pulllistview.setVisibility(View.INVISIBLE);
                    	}
                    	else{
                    		if(!dataToLoad.isbottomrefersh)
                    		{
                    			// The next footer tap will retry indexpage.
                    			isreload = true;
                    			footview.findViewById(R.id.list_footview_progress).setVisibility(View.GONE);
                    			TextView footext=(TextView) footview
										.findViewById(R.id.list_footview_text);
                    			footext.setText(R.string.reloading);
                    		}
                    		else{
                    			// A failed footer refresh can be tapped again.
                    			isload = false;
                    			footview.findViewById(R.id.list_footview_progress).setVisibility(View.GONE);
                    			TextView footext=(TextView) footview
										.findViewById(R.id.list_footview_text);
                    			footext.setText(R.string.nothing);
                    		}
                    		
                    	}
                    	DataLoadFinsh();
                    }  
                });
                e.printStackTrace();
            }
        }  
    } 
	/**
	 * Runs on the UI thread after every handled fetch outcome; empty here, so it does nothing
	 * unless overridden.
	 */
	public void DataLoadFinsh()
	{
		
	}

	@Override
	protected void onDestroy() {
		// The pool's threads would otherwise outlive the screen.
		executorService.shutdown();
		super.onDestroy();
	}

    // 下拉刷新
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads page 1 in replace mode, with isrefersh keeping progressBar hidden.
		getdata(new ListDataToLoad(1, false, true, false, false, false, false));
	}
	
}
