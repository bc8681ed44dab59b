/*
 * Adapter for a list whose rows are maps. Each map holds an icon resource under HOME_IMG, a label
 * under HOME_DEVICE_TEXT, a second icon under HOME_LOGOUT_IMG, and a color resource id under
 * HOME_TXT_COLOR. getView inflates a row when none is recycled. bindView then looks up three fixed
 * child ids and fills them from the row's map. The label's text size depends on the screen size
 * read through the hosting MoreViewActivity.
 */
package com.dalretra.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretra.wlan.MoreViewActivity;
import com.dalretra.wlan.R;

import java.util.List;
import java.util.Map;

public class MoreViewAdapter extends BaseAdapter {  
    /**
     * context must be a MoreViewActivity, because bindView casts it to read the display metrics.
     */
    public MoreViewAdapter(Context context, List<Map<String, Object>> data,  
            int resource, String[] from, int[] to) {  
        mInflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        this.data = data;  
        this.listItem = resource;  
        this.from = from;  
        this.to = to;  
        // Kept for the activity cast in bindView and for color lookups.
        this.context = context;
    }  
    
    private Context context;  
    private final int listItem;  
    private final LayoutInflater mInflater;  
    private final List<Map<String, Object>> data;  
    private final String[] from;  
    private final int[] to;  
    
    private int getColor(int res) {
    	// res must be a color resource id; the map stores an id, not a color value.
    	return context.getResources().getColor(res);
    }
    
    @Override  
    public int getCount() {  
        return data.size();  
    }  
    
    @Override  
    public Object getItem(int position) {  
        return data.get(position);  
    }  
    
    @Override  
    public long getItemId(int position) {  
        // The row id is just the position, so ids shift when rows are added or removed.
        return position;  
    }  
    
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        View view = convertView;  
        // A recycled row is reused as is and only rebound below.
        if (view == null) {  
            // 初始化某个视图的显示  
            view = mInflater.inflate(listItem, parent, false);  
            // Tags a new row with the views found at the ids in to, in the same order.
            View[] views = new View[to.length];  
            final int length = to.length;  
            for (int i = 0; i < length; i++) {  
                views[i] = view.findViewById(to[i]);  
            }  
            view.setTag(views);  
        }  
        // 显示数据  
        bindView(position, view);  
        return view;  
    }  
    
    
    /**
     * A single field that is overwritten on every bind, so it only ever describes the row bound
     * last.
     */
    private ViewHolder viewHolder;
    private final class ViewHolder {
        ImageView imageView;
        TextView deviceName;
        ImageView number;
    }
    
    private void bindView(int position, View view) {  
    	viewHolder = new ViewHolder();
 		// Finds the three views by fixed ids each time, so the layout must contain
 		// item_more_monitor, item_more_itemname and item_more_logout.
 		viewHolder.imageView = (ImageView) view.findViewById(R.id.item_more_monitor);
 		viewHolder.deviceName = (TextView) view.findViewById(R.id.item_more_itemname);
 		viewHolder.number = (ImageView) view.findViewById(R.id.item_more_logout);
 		
 		// Filled from the activity's default display, so the size check below uses the whole
 		// screen in pixels.
 		DisplayMetrics dm = new DisplayMetrics();
        ((MoreViewActivity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        
 		viewHolder.imageView.setImageResource(
 				(Integer) data.get(position).get("HOME_IMG"));
 		viewHolder.deviceName.setText(
 				(String) data.get(position).get("HOME_DEVICE_TEXT"));
 		// Text size depends on the exact screen size: 16 for 320x480, 38 for 800x1280 and 22
 		// otherwise, each passed through px2dip. For example, 22 at density 1.5 gives (int)(14.67
 		// + 0.5) = 15.
 		if(320==dm.widthPixels&&480==dm.heightPixels){
 			// px2dip's result is passed to setTextSize, which treats a bare number as sp.
 			viewHolder.deviceName.setTextSize(BaseActivity.px2dip(context, 16));
 		}else if(800==dm.widthPixels&&1280==dm.heightPixels){
 			viewHolder.deviceName.setTextSize(BaseActivity.px2dip(context, 38));
 		}else{
 			viewHolder.deviceName.setTextSize(BaseActivity.px2dip(context, 22));
 		}
 		viewHolder.number.setImageResource(
 				(Integer) data.get(position).get("HOME_LOGOUT_IMG"));
 		viewHolder.deviceName.setTextColor(
 				getColor((Integer) data.get(position).get("HOME_TXT_COLOR")));
 		
 		// Requests a redraw of the row; postInvalidate may be called from any thread.
 		view.postInvalidate();
    }  
    
}
