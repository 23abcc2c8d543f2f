/*
 * Shows a title-less dialog, which cannot be cancelled, saying the paid version is needed to
 * invite two or more people. Its close button only dismisses it. Its image button opens a market
 * search through the context passed in, then dismisses.
 */
package com.quaroto.matchcard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class PaidVersionDialog extends Dialog implements android.view.View.OnClickListener{
	private Context con;
	private Button dialogCloseBtn;
	private TextView dialogText;
	private ImageButton dialogUriBtn;
	
	private final String PAID_VERSION_URL = "market://search?q=com.quaroto.matchcard";
	
	public PaidVersionDialog(Context context) {
		super(context);
		this.con = context;
		// Requested before createDialog calls setContentView, because window features must be set
		// before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		createDialog(R.layout.paid_version_dialog);
	}
	
	/**
	 * layer is the layout resource to inflate; the buttons are looked up in it, so it must contain
	 * the three ids used below.
	 */
	private void createDialog(int layer) {
		// XML로 Dialog를 표현하기 위해 해당 layer등록
		this.setContentView(layer);
		this.dialogCloseBtn = (Button) findViewById(R.id.paid_dialog_btn);
		this.dialogText = (TextView) findViewById(R.id.paid_dialog_text);
		this.dialogUriBtn = (ImageButton) findViewById(R.id.paid_dialog_uri);
		this.dialogText.setText("Should you download the paid version in order to invite two or more person.");
		
		// Dialog의 버튼에게 Listener 등록
		this.dialogCloseBtn.setOnClickListener(this);
		this.dialogUriBtn.setOnClickListener(this);
		this.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the clicked view's id decides which action runs.
		int clickViewId = v.getId();
		
		// PaidVersionDialog Button Event
		if(clickViewId == R.id.paid_dialog_btn) {
			dismiss();
		}
		// Paid Version 을 다운받을 수 있는 Uri이동.
		else if(clickViewId == R.id.paid_dialog_uri){
			Intent GooglePlayIntent = new Intent(android.content.Intent.ACTION_VIEW);
			GooglePlayIntent.setData(Uri.parse(PAID_VERSION_URL));
			con.startActivity(GooglePlayIntent);
			dismiss();
		}
	}
}
