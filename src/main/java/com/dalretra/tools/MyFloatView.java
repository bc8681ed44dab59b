/*
 * An image view that sits in a floating window and can be dragged around the screen. A touch-down
 * records where the finger is inside the view. Each move places the window so that the same point
 * stays under the finger. On release, the window snaps to the left or right screen edge and the
 * side is reported through the callback. Then, if the finger moved no more than 13 px on either
 * axis, a separate click notice follows. The window layout parameters are the shared object kept
 * by MyApplication, so changes here change that stored object.
 */
package com.dalretra.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalretra.wlan.MainActivity;
import com.dalretra.wlan.MyApplication;

public class MyFloatView extends ImageView {
	  
		/**
		 * The finger's offset inside the view at touch-down, subtracted so the view does not jump
		 * to the finger.
		 */
		private float mTouchStartX;  
	    private float mTouchStartY;  
	    /**
	     * The latest raw position; y has the status bar height taken off.
	     */
	    private float x;  
	    private float y;  
	    
		/**
		 * The raw position at touch-down, compared with the release point to tell a tap from a
		 * drag.
		 */
		private float mTouchDownStartX;  
	    private float mTouchDownStartY;  
		 
	    private MainActivity.Callback callback;
	    
		/**
		 * Set to true once the view leaves the window manager, so updateViewLayout is not called
		 * on a detached view.
		 */
		private boolean mIsRemove = false;  
	    
	    /**
	     * Taken from the application context so it is not tied to one activity.
	     */
	    private WindowManager wm=(WindowManager)getContext().getApplicationContext()  
            .getSystemService(Context.WINDOW_SERVICE);  
  
     // 此wmParams为获取的全局变量，用以保存悬浮窗口的属性  
	    private WindowManager.LayoutParams wmParams=((MyApplication)getContext().getApplicationContext()).getMywmParams(); 
	    
	    private Context mContext;
	    
		public MyFloatView(Context context) {
			super(context);
			
			// Must be a MainActivity; ACTION_UP casts it to read the display size.
			mContext = context;
		}
		
		/** 
	     * 设置视图被移除，onTouchEvent将不处理 
	     * @param isRemove 
	     */  
	    public void setWindowRemove(boolean isRemove)  
	    {  
	        mIsRemove = isRemove;  
	    }  
		
	       @Override
	       public boolean onTouchEvent(MotionEvent event) {  
	            // 获取相对屏幕的坐标，即以屏幕左上角为原点  
	    	   x = event.getRawX();  
	    	   y = event.getRawY()-25; // 25是系统状态栏的高度  
	    	   Log.i("currP", "currX"+x+"====currY"+y);   
	            // Returning true below consumes the touch-down, so MOVE and UP events keep
	            // arriving.
	            switch (event.getAction()) {   
	            case MotionEvent.ACTION_DOWN:   
	                
	                // 获取相对View的坐标，即以此View左上角为原点  
	                mTouchStartX =  event.getX();  
	                mTouchStartY =  event.getY();  
	                
	                mTouchDownStartX = event.getRawX();
	                mTouchDownStartY = event.getRawY();
	                
	                Log.i("startP", "startX"+mTouchStartX+"====startY"+mTouchStartY); 
	                 
	                break;   
	  
	            case MotionEvent.ACTION_MOVE:  
	                updateViewPosition();  
	                break;  
	              
	            case MotionEvent.ACTION_UP:  
	            	boolean isClick = true;
	            	 // A drag is a move of more than 13 px on either axis. For example, touch-down
	            	 // at x 100 and release at 110 moves 10 px, so it still counts as a click.
	            	 if(mTouchDownStartX>event.getRawX()&&mTouchDownStartX-event.getRawX()>13){
	            		 isClick = false; 
	            	 }else if(mTouchDownStartX<event.getRawX()&&event.getRawX()-mTouchDownStartX>13){
	            		 isClick = false; 
	            	 }
	            	 else if(mTouchDownStartY>event.getRawY()&&mTouchDownStartY-event.getRawY()>13){
	            		 isClick = false; 
	            	 }else if(mTouchDownStartY<event.getRawY()&&event.getRawY()-mTouchDownStartY>13){
	            		 isClick = false; 
	            	 }
	            	 
		           DisplayMetrics dm = new DisplayMetrics();
		           ((MainActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		           // Snaps to the nearer edge. On a 480 px wide screen, a release at x 300 is past
		           // 240, so x becomes 480 and notifyNet(1) is called; a release at x 200 gives x
		           // 0 and notifyNet(2).
		           if(x>dm.widthPixels/2){
		        	   x = dm.widthPixels;
		        	   
		        	   // callback must be set through setCallBack before the first release, or
		        	   // this call throws.
		        	   callback.notifyNet(1);// 点击事件产生之前悬浮框已经移动完毕，所以一定得先通知主界面更改网络服务状态
		           }else{
		        	   callback.notifyNet(2);// 点击事件产生之前悬浮框已经移动完毕，所以一定得先通知主界面更改网络服务状态
		        	   
		        	   x = 0;
		           }
		           wmParams.x = (int) x;
		           if(!mIsRemove){
		        	   wm.updateViewLayout(this,wmParams); 
		           }
	                // Clears the stored offset; the next touch-down sets it again.
	                mTouchStartY = mTouchStartX = 0;  
	                
	                if(isClick)
	                	callback.notifyNet(0);// 因为此时已经是移动完了，所以此时悬浮框已经是终点的状态了
	                
	                break;  
	            }  
	  
	            return true;  
	        }
	
	       private void updateViewPosition(){  
		            
	            // Raw x 200 with a touch offset of 30 puts the window's left edge at 170.
	            wmParams.x=(int) (x-mTouchStartX);  
	      
			    System.out.println(mTouchStartX);  
			    // y has already had 25 taken off in onTouchEvent.
			    wmParams.y=(int) (y-mTouchStartY);  
				if(!mIsRemove)  
			    {  
			    	wm.updateViewLayout(this, wmParams);  
			    }  
	        }
	       
	       public void setCallBack(MainActivity.Callback callback){
	    	   this.callback = callback;
	       }  
}
