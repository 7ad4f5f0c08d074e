/*
 * Base for screens that host a WebView. The overridden setContentView binds contentWebView and
 * progressBar from the common_webview and common_webview_ProgressBar ids, so the layout must
 * contain both, and setContentView must run before loadUrl or initWebView. The url field keeps the
 * last URL passed to loadUrl so that the JavaScript-callable reflush can reload it. The back key
 * steps through WebView history before finishing.
 */
package com.dorraria.te.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorletec.jfk.util.LogUtil;
import com.lorletec.jfk.util.ToastUtil;
import com.dorraria.te.R;

import java.util.Map;

@SuppressLint("Registered")
public class BaseWebviewActivity extends BaseActivity {
	public String url;
	public WebView contentWebView;
	public ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// The views are looked up right after the layout is inflated, so subclasses get them
		// simply by calling setContentView.
		contentWebView = (WebView) findViewById(R.id.common_webview);
		progressBar = (ProgressBar) findViewById(R.id.common_webview_ProgressBar);
	}

	/**
	 * 加载带body参数的的url连接
	 * 
	 * @param baseUrl
	 *            带body之前的字符串
	 * @param params
	 *            body中的内容
	 */
	public void loadUrl(String baseUrl, Map<String, Object> params) {
		// The params are serialized to JSON, URI-encoded and sent as the body query value; for
		// example, {"a":1} becomes ?body=%7B%22a%22%3A1%7D.
		url = baseUrl + "?body=" + Uri.encode(JSON.toJSONString(params));
		contentWebView.loadUrl(url);
		LogUtil.d("BaseWebviewActivity",  url);
	}
	
	/**
	 * 加载url连接
	 * 
	 * @param baseUrl
	 *            要加载的url
	 */
	public void loadUrl(String baseUrl) {
		url = baseUrl;
		contentWebView.loadUrl(baseUrl);
		LogUtil.d("BaseWebviewActivity",  baseUrl);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView(final TextView title) {
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setBuiltInZoomControls(true);
		// This activity is exposed to page scripts as "adf", and only methods annotated with
		// @JavascriptInterface, such as reflush, are callable from JavaScript.
		contentWebView.addJavascriptInterface(this, "adf");
		contentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads inside this same WebView. The url field is not updated here, so
				// reflush reloads the last loadUrl target rather than the current page.
				view.loadUrl(url);
				return true;// 继续接受
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The progress bar is hidden when a page finishes and is not shown again anywhere
				// in this class.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error swaps in the bundled pageerror.html asset and shows a
				// network-failure toast.
				view.loadUrl("file:///android_asset/pageerror.html");
				ToastUtil.showShort(BaseWebviewActivity.this, "网络连接失败 ,请连接网络。");
			}

		});
		 contentWebView.setWebChromeClient(new WebChromeClient(){
		
			 @Override
			 public void onReceivedTitle(WebView view, String titleStr) {
				 super.onReceivedTitle(view, titleStr);
				
				 // The title is updated only when a TextView was passed in and the page title does
				 // not contain "404".
				 if(title != null ){
					 if(!titleStr.contains("404")){					 
						 if(titleStr.contains("404") || titleStr.contains("找不到网页")){
							 title.setText("");
						 }else{
							 title.setText(titleStr);
						 }
					 }
				 }
			 }
		 });
	}
	
	/**
	 * js调用方法，不可修改
	 */
	@JavascriptInterface
	public void reflush() {
		// JavaScript calls arrive off the main thread, and the WebView must be used on the UI
		// thread, so the reload is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contentWebView.loadUrl(url);
			}
		});
	}
	
	/**
	 * 设置返回键触发事件（原生返回键和webview返回互斥）
	 */
	@Override
	public void onBackPressed() {
		 // Back first walks back through the WebView's history and only finishes the activity when
		 // there is none.
		 if (contentWebView.canGoBack() ) {
			 contentWebView.goBack();
		 } else {
			 finish();
		 }
	}
	

}
