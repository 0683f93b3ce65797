/*
 * Shows a list of channels read from the database and reports taps on them to a listener. Loading
 * runs on a worker thread and then posts to the UI thread, which swaps in the new list and refills
 * the adapter. On a first load the listener is also handed the first channel. Rows and taps both
 * index into the same channel list.
 */
package org.welrotec.chan2;

import ixrovo.welrotec.db.DBService;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SlidRightFragment extends ListFragment{
	ArrayList<HashMap<String, String>> channs;
	SampleAdapter adapter;
	private Activity activity;
	public interface FragmentItemClickListener{
		public void ItemClick(HashMap<String, String> item,boolean first);
	}
	FragmentItemClickListener mclickListener;
	
	public View onCreateView(	//载入整个布局
		    LayoutInflater inflater,
		    ViewGroup container,
		    Bundle savedInstanceState) {
		    return inflater.inflate(R.layout.list, null);
		  }
	public void onActivityCreated(Bundle savedInstanceState) {	//一旦创建成功执行
	    super.onActivityCreated(savedInstanceState);
	    activity= getActivity();
	    // The adapter is created before loading starts, so the UI-thread callback always has one
	    // to fill.
	    adapter = new SampleAdapter(getActivity());
	    setListAdapter(adapter);
	    getChannelData(false);
  }
	
	 @Override
	  public void onResume() {
	    super.onResume();
	  }
	
		/**
		 * When refresh is false, the listener also gets the first channel with first set to true.
		 * When it is true, only the list is reloaded.
		 */
		public void getChannelData(final boolean refresh){
			new Thread(){
			
				public void run() {	//新线程运行
					// activity is only set in onActivityCreated, so a call made before that loads
					// nothing.
					if(activity!=null){
						final ArrayList<HashMap<String, String>> list=new DBService(activity).getChanns(true);	//在新线程中读取数据库
						activity.runOnUiThread(new Runnable() {		//结果到主线程，因为页面布局在主线程
							public void run() {
								// channs changes here, with the adapter, so taps and rows read the list on screen.
								channs=list;
								// Clearing first makes a refresh replace the rows instead of
								// appending to them.
								adapter.clear();
								for(int i=0 ;i<channs.size();i++ ){
									HashMap<String, String> chann=channs.get(i);
									adapter.add(new SampleItem(chann.get("title"),chann.get("link")));
								}
								adapter.notifyDataSetChanged();
								if(!refresh)
									if(mclickListener!=null){
										final HashMap<String, String> chann=channs.get(0);
										mclickListener.ItemClick(chann, true);
									}
							}
						});
				}
			}
			}.start();
		}
		public class SampleAdapter extends ArrayAdapter<SampleItem> {
		    public SampleAdapter(Context context) {
		      super(context, 0);
		    }

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		      if (convertView == null) {
		        convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, null);
		      }
		      TextView tv_title=(TextView)convertView.findViewById(R.id.row_title);
		      tv_title.setText(getItem(position).mtitle);
		      // Only the last row shows row_img. Both branches set visibility because a recycled
		      // convertView may carry the other state.
		      if(position!=channs.size()-1)
		    	  convertView.findViewById(R.id.row_img).setVisibility(View.GONE);
		      else
		    	  convertView.findViewById(R.id.row_img).setVisibility(View.VISIBLE);
		      return convertView;
		    }
		  
		  }
		private class SampleItem {
		    public String mtitle;
		    public String mlink;
		    public SampleItem(String title, String link){
		    	 mtitle=title;
		    	 mlink=link;
		     }
		
		  }
		  @Override
		  public void onListItemClick(ListView lv, View v, int position, long id) { //ListView 点击事件
		    if(mclickListener!=null){
		    	// The position maps straight into channs because rows were added in the same
		    	// order.
		    	HashMap<String, String> chann=channs.get(position);
		    	mclickListener.ItemClick(chann,false);
		    }
		  }
		  /**
		   * If no listener is set when loading finishes, the first-channel callback is skipped.
		   */
		  public void setFragmentItemClickListener(FragmentItemClickListener clickListener){
			  this.mclickListener=clickListener;
		  }
}
