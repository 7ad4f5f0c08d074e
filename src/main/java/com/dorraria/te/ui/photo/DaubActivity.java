/*
 * Shows the photo from the "picturePath" extra with an ErasureView laid over it for drawing, then
 * saves the result as an image file and passes its path to QuickDefinedQuestionActivity. The
 * isDaub flag records whether a stroke has been made since loading or the last redraw.
 * ErasureView's move callback sets it and the redraw button clears it. On save it decides whether
 * to capture the whole layout including the strokes or only the ImageView. Cancel and system back
 * open OrderFormListActivity with INTENT_SHOWIM set to false. The camera button opens it without
 * that extra.
 */
package com.dorraria.te.ui.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.util.StringUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.R;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.dorraria.te.utils.BitmapHelper;

import java.io.File;

public class DaubActivity extends BaseActivity {

	@JUIView(id = R.id.daub_photo_layout)
	private RelativeLayout daubPphotoLayout;
	@JUIView(id = R.id.daub_photo)
	private ImageView daubPhoto;
	@JUIView(id = R.id.daub_back, onClickListener = true)
	private ImageButton back;
	@JUIView(id = R.id.daub_save, onClickListener = true)
	private ImageButton save;
	@JUIView(id = R.id.daub_camera, onClickListener = true)
	private ImageButton camera;
	@JUIView(id = R.id.daub_cancle, onClickListener = true)
	private Button cancle;
	/**
	 * Created only when the image loads. It sits inside daubPphotoLayout on top of the photo.
	 */
	private ErasureView view;
	/**
	 * True once the user has moved on the ErasureView. The redraw button clears it again.
	 */
	private boolean isDaub = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daub);
		
		camera.setEnabled(true);
		// The redraw button starts disabled and is enabled by the first stroke.
		back.setEnabled(false);
		back.setImageResource(R.drawable.ico_redrew_dis);
		save.setEnabled(true);
		save.setImageResource(R.drawable.ico_save_nor);
		// 取出文件路径
		String picturePath = getIntent().getExtras().getString("picturePath");
		// 根据路径获取bitmap
		Bitmap bitmap = BitmapFactory.decodeFile(picturePath);// 获取bitmap

		// decodeFile returns null for a missing or unreadable file. In that case no photo is shown
		// and no ErasureView is added.
		if (!StringUtil.isEmptyWithTrim(picturePath) && bitmap != null) // 文件不在或读不出时不显示
		{
			// 设置ImageView
			if (bitmap.getWidth() <= bitmap.getHeight())
			{
				daubPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			else
			{
				daubPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			daubPhoto.setImageBitmap(bitmap);

			if (bitmap != null && bitmap.isRecycled())
			{
				bitmap.recycle();
			}

			view = new ErasureView(this);
			view.setDrawingCacheEnabled(true);// 控件生成cache
			// Any move on the overlay marks the photo as drawn on and enables the redraw button.
			view.setViewTouchListener(new ErasureView.ViewTouchListener() {
				
				@Override
				public void moveEvent()
				{
					isDaub = true;
					back.setEnabled(true);
					back.setImageResource(R.drawable.ico_redrew_nor);
				}
			});
			daubPphotoLayout.addView(view);
		}
	}
	@Override
	public void viewOnClickListener(View v)
	{
		switch (v.getId())
		{
		case R.id.daub_cancle:
			onBackPressed();
			break;
		case R.id.daub_camera:
			startActivity(new Intent(this,OrderFormListActivity.class));
			finish();
			break;
		case R.id.daub_back:
			// After asking the overlay to redraw, isDaub is cleared so the next save captures only
			// the ImageView.
			view.redrawOnBitmap();
			isDaub = false;
			back.setEnabled(false);
			back.setImageResource(R.drawable.ico_redrew_dis);
			break;
		case R.id.daub_save:
			String daubPhotoPath = "";
			if (isDaub)
			{
				// Captures the layout, which includes the overlay strokes, cropped to the
				// ImageView's position and size within it. The image is then saved under the app's
				// SD-card image cache directory.
				Bitmap daubPhotoBitMap = BitmapHelper.viewToBitmap2(daubPphotoLayout, daubPhoto.getX(), daubPhoto.getY(),daubPhoto.getWidth(), daubPhoto.getHeight());
				daubPhotoPath = BitmapHelper.saveBitmap2file(daubPhotoBitMap, new File(getAppApplication().sdCardImageCachePath));
			}else{
				// With no strokes, the ImageView alone is captured from its own origin.
				Bitmap daubPhotoBitMap = BitmapHelper.viewToBitmap2(daubPhoto, 0, 0, daubPhoto.getWidth(), daubPhoto.getHeight());
				daubPhotoPath = BitmapHelper.saveBitmap2file(daubPhotoBitMap, new File(getAppApplication().sdCardImageCachePath));
			}
				// The saved file path goes on to the question screen, and this screen closes.
				Intent intent = new Intent(this,QuickDefinedQuestionActivity.class);
				intent.putExtra("picturePath", daubPhotoPath);

		        startActivity(intent);
		        finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent(this, OrderFormListActivity.class);
		intent.putExtra(Conf.Constant.INTENT_SHOWIM, false);
		startActivity(intent);
		finish();
	}
}
