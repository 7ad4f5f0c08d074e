/*
 * Shows the logged-in user's account page from the application's userBean and balance fields, and
 * lets the user open the nickname, email and phone editors or replace the avatar. Values are
 * refreshed in onResume, so changes the editors write into userBean appear on return. A new avatar
 * flows through onActivityResult: the camera image at filePath is rotated and rewritten, cropped
 * in place, and then SaveTask uploads that same file and stores the returned photo and version in
 * userBean.
 */
package com.dorraria.te.ui.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.StringUtil;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.te.Conf;
import com.dorraria.te.R;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.http.result.MyAccountResult;
import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.BaseActivity;
import com.dorraria.te.utils.BitmapHelper;
import com.dorraria.te.utils.DialogUtils;
import com.dorraria.te.widge.RoundImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * 我的账户
 */
public class MyAccountActivity extends BaseActivity
{
	/**
	 * 标题栏左边
	 */
	@JUIView(id = R.id.titlebar_left_btn, onClickListener = true)
	private Button titleLeftBtn;
	/**
	 * 标题栏
	 */
	@JUIView(id = R.id.titlebar_title_tv)
	private TextView title;
	/**
	 * 登录名
	 */
	@JUIView(id = R.id.myaccount_login)
	private TextView login;
	/**
	 * 余额
	 */
	@JUIView(id = R.id.myaccount_remainMoney)
	private TextView remainMoney;
	/**
	 * 微翻包
	 */
	@JUIView(id = R.id.myaccount_package_txt)
	private TextView packageCount;
	/**
	 * 语音包
	 */
	@JUIView(id = R.id.myaccount_package_voice)
	private TextView packageTime;
	/**
	 * 邮箱
	 */
	@JUIView(id = R.id.myaccount_email, onClickListener = true)
	private TextView email;
	/**
	 * 昵称
	 */
	@JUIView(id = R.id.myaccount_nickname, onClickListener = true)
	private TextView nickName;
	/**
	 * 手机号码
	 */
	@JUIView(id = R.id.myaccount_phonenumber, onClickListener = true)
	private TextView phoneNum;
	/**
	 * 我的账户头像
	 */
	@JUIView(id = R.id.myaccount_logo, onClickListener = true)
	private RoundImageView accountLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.myaccount);
		title.setText("我的账户");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to this screen, not only at creation, which is what picks up values
		// changed by the editor screens.
		updateUserInfo();
	}

	/**
	 * 刷新UI数据
	 */
	private void updateUserInfo()
	{
		// Without a userBean nothing is set and the views keep their layout defaults.
		if (null != getAppApplication().userBean)
		{
			// Third-party logins show the nickname as the login name; other logins show the user
			// name kept by SPManage.
			if (UserType.LOGINED_3TH == getUserStatus())
			{
				login.setText(getAppApplication().userBean.nickName);
			} else
			{
				login.setText(SPManage.getUserName(this));
			}
			nickName.setText(getAppApplication().userBean.nickName);
			email.setText(getAppApplication().userBean.email);
			phoneNum.setText(getAppApplication().userBean.phone);
			// A blank photo URL skips loading, leaving whatever image the view already holds.
			if (!StringUtil.isEmptyWithTrim(getAppApplication().userBean.photo))
			{
				JCall.loadImage(getAppApplication().userBean.photo, accountLogo, R.drawable.account_logo, R.drawable.account_logo);
			}
			// Each balance field set to an empty string hides its view instead of showing an empty
			// label.
			if ("".equals(getAppApplication().remainMoney))
			{
				remainMoney.setVisibility(View.GONE);
			} else
			{
				remainMoney.setVisibility(View.VISIBLE);
				remainMoney.setText(getAppApplication().remainMoney);
			}
			if ("".equals(getAppApplication().remainCount))
			{
				packageCount.setVisibility(View.GONE);
			} else
			{
				packageCount.setVisibility(View.VISIBLE);
				packageCount.setText("微翻译" + getAppApplication().remainCount + "次");
			}
			if ("".equals(getAppApplication().remainTime))
			{
				packageTime.setVisibility(View.GONE);
			} else
			{
				packageTime.setVisibility(View.VISIBLE);
				String remainTime = "";
				int time = 0;
				if ("".equals(getAppApplication().remainTime))
				{
					remainTime = "0";
				} else
				{
					remainTime = getAppApplication().remainTime;
				}
				// An empty free-time value counts as zero.
				String availableFreeTime = "";
				if ("".equals(getAppApplication().availableFreeTime))
				{
					availableFreeTime = "0";
				} else
				{
					availableFreeTime = getAppApplication().availableFreeTime;
				}
				// The minutes shown are the sum of paid and free time; for example, remainTime
				// "30" and an empty availableFreeTime give 30 + 0, shown as 即时译30分钟.
				time = Integer.parseInt(remainTime) + Integer.parseInt(availableFreeTime);
				packageTime.setText("即时译" + time + "分钟");
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	public void viewOnClickListener(View v)
	{
		super.viewOnClickListener(v);
		switch (v.getId())
		{
		case R.id.titlebar_left_btn:// 返回
			onBackPressed();
			break;
		case R.id.myaccount_logo: // 头像
			doPickPhotoAction(true, "选择要上传的图片");
			break;
		case R.id.myaccount_nickname: // 昵称
			// Each editor receives the currently displayed value; the nickname and email editors
			// read these extras to prefill their fields.
			startActivity(new Intent(this, NickNameInfoActivity.class).putExtra("nickName", nickName.getText().toString()));
			break;
		case R.id.myaccount_email:// 邮箱
			startActivity(new Intent(this, EmailInfoActivity.class).putExtra("email", email.getText().toString()));
			break;
		case R.id.myaccount_phonenumber:// 手机号码
			startActivity(new Intent(this, PhoneInfoActivity.class).putExtra("phone", phoneNum.getText().toString()));
			break;
		default:
			break;
		}
	}

	/**
	 * Rewrites the image at filePath in place. It reads the image's orientation and has
	 * BitmapHelper.setRotate build a bitmap from that rotation and the screen width in pixels. It
	 * then writes the bitmap back over the same file as JPEG at quality 100.
	 */
	private void setRotate(String filePath)
	{
		int rotate = BitmapHelper.getOrientation(filePath);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        Bitmap bm = BitmapHelper.setRotate(filePath, rotate, screenWidth, true);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        try
        {
			stream = new FileOutputStream(filePath);
        } catch (Exception e)
        {
			e.printStackTrace();
        } 
        bm.compress(format, quality, stream);
        try
        {
			stream.close();
        } catch (Exception e)
        {
			e.printStackTrace();
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored, so backing out of the crop does not start an
		// upload.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			// 拍照
			case CAMERA_WITH_DATA:
			    // Rotation is written to the file before cropping, so the crop works on the
			    // already rotated image.
			    setRotate(filePath);
			    if (!StringUtil.isEmptyWithTrim(filePath))
				{
					// This crops to a 1:1 square of 80x80 and overwrites filePath. Its result
					// returns as PHOTO_PICKED_WITH_DATA, which starts the upload.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
					intent.putExtra("output", Uri.fromFile(new File(filePath)));
					// Crop=true：表示为裁剪操作
					intent.putExtra("crop", "true");
					// aspectX aspectY :宽高的比例
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					// outputX outputY :裁剪图片宽高
					intent.putExtra("outputX", 80);
					intent.putExtra("outputY", 80);
					startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
				}
				break;
			// 裁剪完成，上传图片
			case PHOTO_PICKED_WITH_DATA:
				// Uploads the cropped file that the crop activity wrote back to filePath.
				new SaveTask().execute("");
				break;
			// 更新用户信息
			case 3024:
				updateUserInfo();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 保存操作
	 */
	class SaveTask extends AsyncTask<String, String, String>
	{
		MyAccountResult accountresult;

		@Override
		protected void onPreExecute()
		{
			DialogUtils.create(MyAccountActivity.this);
		}

		@Override
		protected String doInBackground(String... params)
		{
			File file = null;
			// With a blank filePath no file is attached, and only the default parameters and
			// userId are sent.
			if (!StringUtil.isEmptyWithTrim(filePath))
			{
				file = new File(filePath);
			}
			Map<String, Object> param = HttpCore.getDefaultParam(MyAccountActivity.this);
			param.put("userId", getAppApplication().userBean.userId);
			accountresult = HttpCore.post(Conf.Url.GetUrLPath(Conf.Url.HTTPURL_SAVE_MYACCOUNT), file, param, MyAccountResult.class, MyAccountActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			DialogUtils.dismiss();
			if (accountresult == null)
			{
				ToastUtil.showShort(MyAccountActivity.this, R.string.net_error);
				return;
			}
			if ("1".equalsIgnoreCase(accountresult.result))
			{
				if (accountresult.data != null)
				{
					// The local cropped file is shown at once rather than reloaded from the
					// returned photo URL; the URL is kept in userBean for the next updateUserInfo,
					// and unlike the editor screens this one stays open.
					Bitmap b = BitmapFactory.decodeFile(filePath);
					accountLogo.setImageBitmap(b);
					getAppApplication().userBean.photo = accountresult.data.photo;
					getAppApplication().userBean.version = accountresult.data.version;
					ToastUtil.showShort(MyAccountActivity.this, "修改成功");
				}
			} else
			{
				ToastUtil.showShort(MyAccountActivity.this, accountresult.msg);
			}

		}

	}
}
