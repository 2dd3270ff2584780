/*
 * Shows one anti-fraud text read from the app assets: the launching intent's "fangpian" extra
 * picks an entry in a fixed list of asset paths, and that file is read whole, decoded as GB2312
 * and set into a TextView under a fixed title. The back view finishes the activity.
 */
package com.elmerio.jiaoyou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;

import java.io.IOException;
import java.io.InputStream;

public class FangPianNextActivity extends BaseActivity implements View.OnClickListener{
	TextView title;
	View back;
	int flag =0;
	TextView tv;
  /**
   * Seventeen asset paths, indexed by flag; index 0 is the first level-one file and index 16 the
   * last level-five file.
   */
  String[] filename={"fangpian/fp_level1_1.txt","fangpian/fp_level1_2.txt","fangpian/fp_level1_3.txt",
          "fangpian/fp_level1_4.txt","fangpian/fp_level2_1.txt","fangpian/fp_level2_2.txt",
          "fangpian/fp_level2_3.txt","fangpian/fp_level2_4.txt","fangpian/fp_level3_1.txt",
          "fangpian/fp_level3_2.txt","fangpian/fp_level3_3.txt","fangpian/fp_level4_1.txt",
          "fangpian/fp_level4_2.txt","fangpian/fp_level4_3.txt","fangpian/fp_level4_4.txt",
          "fangpian/fp_level5_1.txt","fangpian/fp_level5_2.txt"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fangpiannext);
		setStatuebar(this,true);
		title = (TextView) findViewById(R.id.title_name);
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		// The extra is offset by 6, so extras 6 through 22 map to indexes 0 through 16; for
		// example an extra of 10 gives index 4, fp_level2_1.txt.
		flag=getIntent().getIntExtra("fangpian", 0)-6;
		tv=(TextView)findViewById(R.id.tv);
		title.setText("防骗知识");
		try {
		    // The buffer is sized from available() and filled by one read; an IOException is
		    // rethrown unchecked, so a failed read ends onCreate with an exception.
		    InputStream is = getAssets().open(filename[flag]);
		    int size = is.available();
		    byte[] buffer = new byte[size];
		    is.read(buffer);
		    is.close();
		    String text = new String(buffer, "GB2312");
		    tv.setText(text);
		} catch (IOException e) {
		    throw new RuntimeException(e);
		}
	}
	@Override
	public void receiveMessage(Object msg) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

		@Override
		protected void onResume() {
			super.onResume();
		}
}
