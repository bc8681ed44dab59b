/*
 * Combines two wheels inflated from a layout into a minute-and-second picker. The constructor
 * reads text sizes from resources, may override them for one display size, configures both wheels
 * and attaches a change listener to each. Each listener caches the new value in a field and
 * forwards the event to an activity if one was set. The getters return those cached fields, which
 * setCurrentMinute and setCurrentSecond also update while moving the wheel.
 */
package com.dalretra.wlan.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dalretra.wlan.FreeWlanActivity;
import com.dalretra.wlan.R;
import com.dalretra.wlan.utils.Util;

/**
 * Time picker widget
 * 
 */
public class TimePickerView extends FrameLayout {

	private TimePicker mMinutePicker;
	private TimePicker mSecondPicker;

	private int initialMinute;
	private int initialSecond;

	/**
	 * Receives every wheel change forwarded by the constructor's listeners; while null, changes
	 * are only cached in the minute and second fields.
	 */
	private FreeWlanActivity mOnTimeChangedListener;

	private Context context;
	private int textSize;
	private int textSelectedSize;
	
	public TimePickerView(Context context) {
		this(context, null);
		Log.i("", "---TimePickerView1");
	}

	/**
	 * Creates a new time picker
	 * 
	 * @param context
	 *            the application environment
	 * @param attrs
	 *            a collection of attributes
	 */
	public TimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i("", "---TimePickerView2");
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true makes the layout's wheels children of this view, so
		// findViewById on the returned view can find them.
		View view = inflater.inflate(R.layout.time_picker, this, true);
		textSize = context.getResources().getInteger(R.integer.datepicker_textsize);
		textSelectedSize = context.getResources().getInteger(R.integer.datepicker_textselectsize);
		
        // Must run after the resource reads and before the wheels get their sizes, or the override
        // would be overwritten or never applied.
        resetSize();

		// minutes
		mMinutePicker = (TimePicker) view.findViewById(R.id.minutes);
		mMinutePicker.setAdapter(new NumericAdapter(0, 59, "%02d"));
		mMinutePicker.setLabel("分");
		mMinutePicker.setCyclic(true);
		mMinutePicker.setTextSize(textSize);
		mMinutePicker.setSelectedTextSize(textSelectedSize);

		// seconds
		mSecondPicker = (TimePicker) view.findViewById(R.id.seconds);
		mSecondPicker.setAdapter(new NumericAdapter(0, 59, "%02d"));
		mSecondPicker.setLabel("秒");
		mSecondPicker.setCyclic(true);
		mSecondPicker.setTextSize(textSize);
		mSecondPicker.setSelectedTextSize(textSelectedSize);

		// add listeners
		// minute wheel
		OnTimeChangedListener wheelMinListener = new OnTimeChangedListener() {
			@Override
			public void onChanged(TimePicker wheel, int oldValue, int newValue) {
				// Caching here keeps getCurrentMinute in step with scrolling without querying the
				// wheel.
				initialMinute = newValue;
				if (mOnTimeChangedListener != null) {
					mOnTimeChangedListener.onChanged(wheel, oldValue, initialMinute);
				}
			}
		};
		// second wheel
		OnTimeChangedListener wheelSecListener = new OnTimeChangedListener() {

			@Override
			public void onChanged(TimePicker wheel, int oldValue, int newValue) {
				initialSecond = newValue;
				if (mOnTimeChangedListener != null) {
					mOnTimeChangedListener.onChanged(wheel, oldValue, newValue);
				}
			}

		};

		mMinutePicker.addChangingListener(wheelMinListener);
		mSecondPicker.addChangingListener(wheelSecListener);
	}
	
	
	/**
	 * On a display that Util.is1184X720Display accepts, this replaces the resource sizes with 28
	 * and 32; otherwise the resource values stay.
	 */
	private void resetSize(){
		if(Util.is1184X720Display(context)){
			textSize = 28;
			textSelectedSize = 32;
		}
	}

	public void setCurrentMinute(int mInitialMinute) {
		// The field is set as well, so getCurrentMinute reflects the new value at once.
		this.initialMinute = mInitialMinute;
		mMinutePicker.setCurrentItem(mInitialMinute);
	}

	public void setCurrentSecond(int mInitialSecond) {
		this.initialSecond = mInitialSecond;
		mSecondPicker.setCurrentItem(mInitialSecond);
	}

	/**
	 * Set the listener to be notified on change
	 * 
	 * @param onTimeChangedListener the time changed listener
	 */
	public void setOnTimeChangedListener(FreeWlanActivity onTimeChangedListener) {
		this.mOnTimeChangedListener = onTimeChangedListener;
	}

	/**
	 * @return the currentMinute
	 */
	public int getCurrentMinute() {
		// Returns the value cached by setCurrentMinute or by the last wheel change, not a value
		// read from the wheel.
		return initialMinute;
	}

	/**
	 * @return the currentSecond
	 */
	public int getCurrentSecond() {
		return initialSecond;
	}

}
