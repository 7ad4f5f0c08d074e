/*
 * Shows a swipeable full-screen gallery of question images, one page per QuestionItemBean passed
 * in the intent, with the selected item's question and answer text. It also offers a
 * collapse/expand toggle for the answer, download into the DCIM folder, sharing through ShareSDK's
 * one-key share dialog, and a dismissible tip. onCreate builds one ImageView per bean up front and
 * hands them to PicAdapter, which only attaches and detaches those same views. The position field
 * is the shared cursor: onCreate sets it from the intent, the page listener updates it on each
 * swipe, and the download and share cases read it to pick the current bean.
 */
package com.dorraria.te.ui.main;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.util.StringUtil;
import com.dorraria.te.R;
import com.dorraria.te.http.bean.QuestionItemBean;
import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.BaseActivity;

import java.util.ArrayList;

public class QuestionDetailActivity extends BaseActivity {

    @JUIView(id = R.id.question_pic_detail_back, onClickListener = true)
    private Button back;
    @JUIView(id = R.id.question_pic_detail_title)
    private TextView title;
    @JUIView(id = R.id.question_pic_detail_title_answer)
    private TextView answer;
    @JUIView(id = R.id.question_pic_detail_more, onClickListener = true)
    private Button more;
    @JUIView(id = R.id.question_pic_detail_less, onClickListener = true)
    private Button less;
    @JUIView(id = R.id.question_pic_detail_share, onClickListener = true)
    private Button share;
    @JUIView(id = R.id.question_pic_detail_download, onClickListener = true)
    private Button down;
    @JUIView(id = R.id.question_pic_detail_tip)
    private RelativeLayout tipLayput;
    @JUIView(id = R.id.question_pic_detail_tip_cancle, onClickListener = true)
    private Button tipCancle;

    @JUIView(id = R.id.question_pic_detail_vp)
    private ViewPager picViewPager;
    /**
     * Prebuilt page views, index-aligned with questionArrayList, so page n shows the image of bean
     * n.
     */
    private ArrayList<View> mPicViews = new ArrayList<View>();

    private ArrayList<QuestionItemBean> questionArrayList = new ArrayList<QuestionItemBean>();
    /**
     * Index of the bean whose text is on screen; the download and share actions act on this item.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.question_detail);

        // Both extras are required: a missing bundle or list fails here, and position must be a
        // valid index into the list or the get calls below throw.
        questionArrayList = (ArrayList<QuestionItemBean>) getIntent().getExtras().getSerializable("questionArrayList");
        position = getIntent().getExtras().getInt("position");

        ImageView iv;
        // A single wrap-content params object is shared by every image view; each image is
        // centered without scaling on a black background.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (QuestionItemBean bean : questionArrayList) {
            iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setBackgroundColor(Color.parseColor("#000000"));
            // Image loading is handed to JCall, with photo_img_default given for both drawable
            // arguments.
            JCall.loadImage(bean.imageUrl, iv, R.drawable.photo_img_default, R.drawable.photo_img_default);
            mPicViews.add(iv);

        }

        // The adapter must be set before setCurrentItem jumps to the tapped item; the page
        // listener is attached only afterwards, so this first page's text is filled in by the code
        // below rather than by onPageSelected.
        picViewPager.setAdapter(new PicAdapter());
        picViewPager.setCurrentItem(position);

        // Strips the question prefix, so an issue of 问:Where is the station? is shown as Where is
        // the station?
        title.setText(questionArrayList.get(position).issue.replace("问:", ""));

        more.setVisibility(View.VISIBLE);
        less.setVisibility(View.GONE);
        // An answer that is empty or only whitespace shows a processing placeholder and hides
        // share, so only answered items can be shared.
        if (StringUtil.isEmptyWithTrim(questionArrayList.get(position).answer)) {
            answer.setText("正在处理中...");
            share.setVisibility(View.GONE);
        } else {
            answer.setText(questionArrayList.get(position).answer.replace("答:", ""));
            share.setVisibility(View.VISIBLE);
        }
        // The tip stays visible until dismissed; the cancel case stores false through
        // SPManage.setPicTipShow, the flag read here.
        if (SPManage.getPicTipShow(this)) {
            tipLayput.setVisibility(View.VISIBLE);
        } else {
            tipLayput.setVisibility(View.GONE);
        }

        // Keeps the text area in step with the swipe: each newly selected page refreshes title,
        // answer and share visibility from its bean, moves position, and collapses the answer.
        picViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                title.setText(questionArrayList.get(page).issue.replace("问:", ""));

                if (StringUtil.isEmptyWithTrim(questionArrayList.get(page).answer)) {
                    answer.setText("正在处理中...");
                    share.setVisibility(View.GONE);
                } else {
                    answer.setText(questionArrayList.get(page).answer.replace("答:", ""));
                    share.setVisibility(View.VISIBLE);
                }

                // Download and share read this field, so they follow the page now on screen.
                position = page;

                // Any expanded answer from the previous page is reset to the collapsed one-line
                // view with the more button showing.
                answer.setMaxLines(1);
                more.setVisibility(View.VISIBLE);
                less.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrolled(int pageIndex, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

    }

    /**
     * Pages are the prebuilt views rather than newly created ones; each view serves as its own
     * page key, which is why isViewFromObject compares by identity.
     */
    public class PicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPicViews.size();
        }

        @Override
        public void startUpdate(View container) {

        }

        /**
         * Attaches the prebuilt view for this index to the pager and returns that same view as the
         * page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mPicViews.get(position), 0);
            return mPicViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public Parcelable saveState() {

            return super.saveState();
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }

        /**
         * Removing only detaches the view from the pager; it stays in mPicViews and is attached
         * again when the page comes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPicViews.get(position));
        }
    }

    /**
     * Switches on the clicked view's id; the cases cover the buttons marked onClickListener =
     * true.
     */
    @Override
    public void viewOnClickListener(View v) {
        switch (v.getId()) {
            case R.id.question_pic_detail_more:
                // Expands the answer to at most 100 lines and swaps more for less; the less case
                // reverses this.
                answer.setMaxLines(100);
                more.setVisibility(View.GONE);
                less.setVisibility(View.VISIBLE);
                break;
            case R.id.question_pic_detail_less:
                answer.setMaxLines(1);
                more.setVisibility(View.VISIBLE);
                less.setVisibility(View.GONE);
                break;
            case R.id.question_pic_detail_back:
                onBackPressed();
                break;
            case R.id.question_pic_detail_download:
                // Nothing happens when the app's image cache path is blank; otherwise the system
                // DownloadManager fetches the current item's image.
                if (!StringUtil.isEmptyWithTrim(getAppApplication().sdCardImageCachePath)) {
                    showShortToast("正在下载中，请查看通知栏");
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(questionArrayList.get(position).imageUrl));
                    final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    // The MIME type is looked up from the address's extension, so an address
                    // ending in .png is requested as image/png.
                    String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(questionArrayList.get(position).imageUrl));
                    request.setMimeType(mimeString);
                    //下载中通知栏有通知消息
                    request.setAllowedOverRoaming(false);
                    request.setShowRunningNotification(true);
                    request.setVisibleInDownloadsUi(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    //保存到外部存储的DCIM目录，文件名取自图片地址
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, questionArrayList.get(position).imageUrl.substring(questionArrayList.get(position).imageUrl.lastIndexOf("/") + 1));
                    // The file name above is everything after the last slash, so an address ending
                    // in /pics/42.png is saved as DCIM/42.png.
                    request.setTitle("TE-图片下载");
                    // enqueue returns at once; progress and completion show in the notification,
                    // as the toast tells the user.
                    downloadManager.enqueue(request);
                }
                break;
            case R.id.question_pic_detail_share:
                // The share text joins the raw issue and answer as 【issue】answer, keeping their
                // prefixes; title URL, link and site URL all use the bean's shareUrl, and the
                // image is its thumbUrl.
                ShareSDK.initSDK(this);
                OnekeyShare oks = new OnekeyShare();
                oks.setTheme(OnekeyShareTheme.CLASSIC);
                oks.disableSSOWhenAuthorize();
                oks.setTitle("旅行真人译-专注英日韩，旅途沟通更容易");
                oks.setTitleUrl(questionArrayList.get(position).shareUrl);
                oks.setImageUrl(questionArrayList.get(position).thumbUrl);
                oks.setText("【" + questionArrayList.get(position).issue + "】" + questionArrayList.get(position).answer);
                oks.setUrl(questionArrayList.get(position).shareUrl);
                oks.setSiteUrl(questionArrayList.get(position).shareUrl);
                // The callback reads the position field when a platform is picked, not when the
                // dialog is built.
                oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

                    @Override
                    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                        //分享到朋友圈时以问答内容作为标题
                        if (WechatMoments.NAME.equals(platform.getName())) {
                            paramsToShare.setTitle( "【" + questionArrayList.get(position).issue + "】" + questionArrayList.get(position).answer);
                        }
                    }

                });
                oks.setDialogMode();
                oks.show(this);

                break;
            case R.id.question_pic_detail_tip_cancle:
                // Stores the dismissal so the getPicTipShow check in onCreate can hide the tip on
                // later openings, then hides it now.
                SPManage.setPicTipShow(this, false);
                tipLayput.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * The back button routes here too; finish follows the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
