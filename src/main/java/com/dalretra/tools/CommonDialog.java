/*
 * An AlertDialog with a custom layout that shows either one confirm button or a confirm/cancel
 * pair. Callers set the content, button labels, one-or-two mode and a listener, then show it.
 * onCreate copies those fields into the views once. Any button click dismisses the dialog and then
 * reports OK or Cancel to the listener. getInstance reuses one instance per Context.
 */
package com.dalretra.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretra.wlan.R;

public class CommonDialog extends AlertDialog implements View.OnClickListener {
    
    public final static int BUTTON_1=1;
    public final static int BUTTON_2=2;
    
    private String content;
    private String title;
    private Button ok_btn;
    private Button cancel_btn;
    private TextView content_txt;
    private TextView title_txt;
    /**
     * May be null; clicks then only dismiss.
     */
    private CommonDialogClickListener clickListener;

    private LinearLayout dialog_one_layout;
    private LinearLayout dialog_two_layout;
    private Button ok_btn_one;
    
    /**
     * Chosen before the first show; onCreate applies it by toggling the two button rows.
     */
    private boolean isOneButton = false;
    
	private Context context;
    
    /**
     * A null label keeps the text from the layout. The left label goes on both confirm buttons;
     * the right label goes on cancel.
     */
    private String LbtnName;
    private String RBtnName;
    
    /**
     * One dialog is kept and reused while getInstance is called with the same Context; another
     * Context gets a new dialog bound to it.
     */
    private static CommonDialog mComDlg = null;
    
	public CommonDialog(Context context) {
	    super(context);
	    this.context = context;
	}
	
	static public CommonDialog getInstance(Context mContext) {
		// Compares by identity. A reused instance keeps the content, labels, mode and listener
		// from its earlier use unless the caller sets them again.
		if (mComDlg == null || mComDlg.context != mContext) {
			mComDlg = new CommonDialog(mContext);
		}
		return mComDlg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dialog runs onCreate only once per instance, at first show, so setters called after that
		// do not reach the views of a reused dialog.
		setContentView(R.layout.common_dialog);
		
		content_txt=(TextView)findViewById(R.id.dialog_txt);
		// A null content shows empty text.
		content_txt.setText(content);
		
		ok_btn=(Button)findViewById(R.id.dialog_ok_btn);
		if(LbtnName!=null){
			ok_btn.setText(LbtnName);
		}
		
		cancel_btn=(Button)findViewById(R.id.dialog_cancle_btn);
		if(RBtnName!=null){
			cancel_btn.setText(RBtnName);
		}
		
		ok_btn_one=(Button)findViewById(R.id.dialog_ok_btn_one);
		if(LbtnName!=null){
			ok_btn_one.setText(LbtnName);
		}
		
		ok_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		ok_btn_one.setOnClickListener(this);
		
		
		initOneTwoBtn();
		initUI();
	}
	private void initUI() {

	}
	public void setContent(String text) {
	    content=text;
	}
	
	public void setContent(int contentID) {
		// Resolves the resource through the stored Context, which must be set by the constructor.
		setContent(context.getString(contentID));
	}
	
	public void setTitle(String text) {
	    title=text;
	}
	
	/**
	 * Overrides the AlertDialog version so the title is only stored in the field, like the String
	 * overload.
	 */
	@Override
	public void setTitle(int titleID) {
		setTitle(context.getString(titleID));
	}
	
	public void setLBtnName(String name){
		LbtnName=name;
	}
	
	public void setRBtnName(String name){
		RBtnName=name;
	}
	
	private void initOneTwoBtn() {
		dialog_one_layout=(LinearLayout) findViewById(R.id.dialog_one_btn_layout);
		dialog_two_layout=(LinearLayout) findViewById(R.id.dialog_two_btn_layout);
		
		// Exactly one of the two rows is visible; the other is GONE so it takes no space.
		if(isOneButton){
			dialog_one_layout.setVisibility(View.VISIBLE);
			dialog_two_layout.setVisibility(View.GONE);
		}else{
			dialog_one_layout.setVisibility(View.GONE);
			dialog_two_layout.setVisibility(View.VISIBLE);
		}
	}
	 
	public void setOneButton(boolean isOneButton) {
	    this.isOneButton = isOneButton;
	}
	
	@Override
	public void onClick(View v) {
		// Dismisses before notifying, so the listener is free to show this dialog again.
		dismiss();
		switch (v.getId()) {
		case R.id.dialog_ok_btn:
			if (clickListener != null) {
				clickListener.onCommonDialogOK();
			}

			break;
		case R.id.dialog_cancle_btn:
			if (clickListener != null) {
				clickListener.onCommonDialogCancel();
			}
			break;
		// The single confirm button reports the same OK as the pair's confirm button.
		case R.id.dialog_ok_btn_one:
			if (clickListener != null) {
				clickListener.onCommonDialogOK();
			}

			break;
		default:
			break;
		}
	}
	public void setOnClickListener(CommonDialogClickListener listener) {
	    clickListener = listener;
	}
	
	public interface CommonDialogClickListener {
	    public void onCommonDialogOK();
	    public void onCommonDialogCancel();
	}
}
