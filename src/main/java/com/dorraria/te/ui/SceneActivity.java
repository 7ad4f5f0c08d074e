/*
 * Holds the scene codes "1" to "9" and sends the user on to the next screen. On creation it moves
 * on right away: customer users go to LoginActivity and everyone else goes to
 * OrderFormListActivity, and this activity then finishes. A click on a scene tile first saves that
 * tile's code through SPManage and then routes the same way. SCENE_ALL is never written here,
 * since it has no tile.
 */
package com.dorraria.te.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorletec.jfk.annotation.JUIView;
import com.dorraria.te.R;
import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.loginregister.LoginActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;

public class SceneActivity extends BaseActivity {

	// 全部
	public static final String SCENE_ALL 		= "1";
	// 购物
	public static final String SCENE_SHOP 		= "2";
	// 景点
	public static final String SCENE_LANDSCAPE 	= "3";
	// 美食
	public static final String SCENE_FOOD 		= "4";
	// 路径
	public static final String SCENE_WAY 		= "5";
	// 酒店
	public static final String SCENE_HOTEL 		= "6";
	// 用车
	public static final String SCENE_CAR 		= "7";
	// 紧急
	public static final String SCENE_URGENT 	= "8";
	// 其他
	public static final String SCENE_OTHER 		= "9";


	@JUIView(id = R.id.scene_shop, onClickListener = true)
	private RelativeLayout sceneShop;

	@JUIView(id = R.id.scene_landscape, onClickListener = true)
	private RelativeLayout sceneLandscape;

	@JUIView(id = R.id.scene_food, onClickListener = true)
	private RelativeLayout sceneFood;

	@JUIView(id = R.id.scene_way, onClickListener = true)
	private RelativeLayout sceneWay;

	@JUIView(id = R.id.scene_hotel, onClickListener = true)
	private RelativeLayout sceneHotel;

	@JUIView(id = R.id.scene_car, onClickListener = true)
	private RelativeLayout sceneCar;

	@JUIView(id = R.id.scene_urgent, onClickListener = true)
	private RelativeLayout sceneUrgent;

	@JUIView(id = R.id.scene_other, onClickListener = true)
	private RelativeLayout sceneOther;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Routing depends only on getUserStatus(). UserType.CUSTOMER leads to login, and any other
		// value leads to the order list.
		if(getUserStatus() == UserType.CUSTOMER) {
			Intent intent= new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent= new Intent(this,OrderFormListActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void viewOnClickListener(View v) {
		// For example, tapping scene_food stores "4". An id with no matching case stores nothing,
		// but the code below still routes and finishes.
		switch (v.getId()) {
		case R.id.scene_shop:
			SPManage.setSceneType(this, SCENE_SHOP);
			break;
		case R.id.scene_landscape:
			SPManage.setSceneType(this, SCENE_LANDSCAPE);
			break;
		case R.id.scene_food:
			SPManage.setSceneType(this, SCENE_FOOD);
			break;
		case R.id.scene_way:
			SPManage.setSceneType(this, SCENE_WAY);
			break;
		case R.id.scene_hotel:
			SPManage.setSceneType(this, SCENE_HOTEL);
			break;
		case R.id.scene_car:
			SPManage.setSceneType(this, SCENE_CAR);
			break;
		case R.id.scene_urgent:
			SPManage.setSceneType(this, SCENE_URGENT);
			break;
		case R.id.scene_other:
			SPManage.setSceneType(this, SCENE_OTHER);
			break;
		default:
			break;
		}
		// This is the same routing as in onCreate, so the stored scene code is in place before the
		// next screen starts.
		if(getUserStatus() == UserType.CUSTOMER) {
			Intent intent= new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent= new Intent(this,OrderFormListActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
