// Stand-in for ShareSDK onekeyshare: look of the share dialog.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
