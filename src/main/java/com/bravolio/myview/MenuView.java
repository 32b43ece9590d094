/*
 * Builds the side-drawer menu. It inflates the menu layout, sends every button to one shared click
 * listener and shows the user's saved avatar. A click closes the drawer, starts NetworkActivity
 * with a fixed address and title, opens the saved address in a system-chosen viewer, or replaces
 * the drawer's content with a settings view. Only the activity constructor sets the drawer, its
 * content group and the activity that starts other screens.
 */
package com.bravolio.myview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolio.MainVerticalActivity;
import com.bravolio.NetworkActivity;
import com.bravolio.R;
import com.bravolio.tools.DettolConstFunction;
import com.bravolio.tools.ImageLoader;

import java.net.URLEncoder;

public class MenuView extends FrameLayout implements SubView {
	private Context context;
	private DrawerLayout drawerLayout;
	private ViewGroup menuLayout;
	private View View_Menu;
	
	private Button btn_home;//首页
	private Button btn_info;//商品信息
	private Button btn_buy;//购买
	private Button btn_site;//网站
	private Button btn_setting;//设置
	private View menu_btn;
	private TextView tv_name;
	private TextView tv_welcome;
	private ImageView iv_user;

	private MainVerticalActivity mainVerticalActivity;

	// 菜单监听
	private OnClickListener my_click = new View.OnClickListener() {
		// Branches on the clicked view's id. An id not listed here does nothing.
		public void onClick(View v) {
			//判断是哪个图标按下  
			switch (v.getId()) {

			case R.id.btn_home://跳转到首页

				drawerLayout.closeDrawer(menuLayout);
				break;

			case R.id.btn_info://跳转到商品信息
				// The page address and heading go to NetworkActivity as the "url" and "title"
				// extras. The activity passed to the constructor starts it.
				Intent infoIntent = new Intent(context, NetworkActivity.class);

				infoIntent.putExtra("url",
						"http://8dg6vu.c.admaster.com.cn/c/a19388,b200419488,c1316,i0,m101,h");
				infoIntent.putExtra("title", "产品信息");
				mainVerticalActivity.startActivity(infoIntent);

				break;
			case R.id.btn_buy://购买
				// Same pattern as the info button, with its own address and title.
				Intent buyIntent = new Intent(context, NetworkActivity.class);

				buyIntent.putExtra("url",
						"http://8dg6wa.c.admaster.com.cn/c/a19388,b200419489,c1316,i0,m101,h");
				buyIntent.putExtra("title", "购买");
				mainVerticalActivity.startActivity(buyIntent);

				break;
			case R.id.btn_site://跳转到网站

				// The drawer closes before the saved address is checked, so it closes even when
				// nothing is opened.
				drawerLayout.closeDrawer(menuLayout);

				SharedPreferences s = PreferenceManager
						.getDefaultSharedPreferences(context);
				// Reads the default shared preferences. A missing "saved_url" key yields the empty
				// string, which the check below treats as nothing saved.
				String url = s.getString("saved_url", "");
				// With no address saved there is nothing to open.
				if (url.length() == 0) {
					break;
				}
				// Only the text after the last '/' is URL-encoded. For example, "x/a b" becomes
				// "x/a+b".
				String fileName = url.substring(url.lastIndexOf("/")+1);
				
				// The address is rebuilt from its prefix, up to and including the last '/', plus
				// the encoded tail. With no '/' at all, lastIndexOf gives -1, so fileName is the
				// whole string and all of it is encoded. The one-argument URLEncoder.encode uses
				// the platform default charset.
				Uri uri = Uri.parse(url.substring(0, url.length() - fileName.length()) + URLEncoder.encode(fileName));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				mainVerticalActivity.startActivity(it);

				break;
			case R.id.btn_setting://跳转到设置

				// The settings view gets the same drawer and group. It becomes the group's only
				// child in place of the menu instead of opening a new screen.
				SettingView settingView=new SettingView(mainVerticalActivity, drawerLayout, menuLayout);
				menuLayout.removeAllViews();
				menuLayout.addView(settingView);
				break;			
			case R.id.menu_back_btn://关闭菜单
				drawerLayout.closeDrawer(menuLayout);
				break;			

			}
		}
	};

	/**
	 * tv_name is assigned in init, which every constructor runs, so this works on any constructed
	 * instance.
	 */
	public void setUserName(String name) {
		tv_name.setText(name);
	}

	/**
	 * The activity serves both as the inflation context and as the launcher for the screens opened
	 * from the menu.
	 */
	public MenuView(MainVerticalActivity context, DrawerLayout drawerLayout,
			ViewGroup menuLayout) {

		super(context);

		this.drawerLayout = drawerLayout;
		this.menuLayout = menuLayout;
		this.context = context;
		this.mainVerticalActivity = context;
		
		init();
	}

	/**
	 * The layout-inflation constructors set only the context. The drawer, the content group and
	 * the activity field stay null.
	 */
	public MenuView(Context context, AttributeSet set) {
		super(context, set);
		this.context = context;
		init();

	}

	public MenuView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		this.context = context;
		init();

	}

	private void init() {

		// Inflated without a parent; addView at the end of init attaches it as this view's only
		// child.
		View_Menu = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu, null);

		btn_home = (Button) View_Menu.findViewById(R.id.btn_home);
		btn_info = (Button) View_Menu.findViewById(R.id.btn_info);

		btn_buy = (Button) View_Menu.findViewById(R.id.btn_buy);
		btn_site = (Button) View_Menu.findViewById(R.id.btn_site);
		btn_setting = (Button) View_Menu.findViewById(R.id.btn_setting);
		menu_btn = View_Menu.findViewById(R.id.menu_back_btn);
		tv_name = (TextView) View_Menu.findViewById(R.id.tv_name);
		tv_welcome = (TextView) View_Menu.findViewById(R.id.tv_welcome);
		DettolConstFunction.setTextTypeface(context, tv_name);
		DettolConstFunction.setTextTypeface(context, tv_welcome);
		iv_user = (ImageView) View_Menu.findViewById(R.id.iv_user);

		btn_home.setOnClickListener(my_click);
		btn_info.setOnClickListener(my_click);
		btn_buy.setOnClickListener(my_click);
		btn_site.setOnClickListener(my_click);
		btn_setting.setOnClickListener(my_click);
		menu_btn.setOnClickListener(my_click);
		
		// Asks ImageLoader to show the image at the "saved_path" preference, with R.drawable.user
		// passed as the fallback. A NullPointerException is printed and init goes on, so the menu
		// is still added.
		try {
			ImageView iv = (ImageView)View_Menu.findViewById(R.id.iv_user);
			ImageLoader lm = new ImageLoader(mainVerticalActivity);
			lm.setRunning(true);
			lm.DisplayImage(PreferenceManager.getDefaultSharedPreferences(mainVerticalActivity).getString("saved_path", ""),
					iv, R.drawable.user);

		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
		

		addView(View_Menu);

	}

	/**
	 * None of the SubView methods do anything here: newInstance returns null and onClose does not
	 * call its listener.
	 */
	@Override
	public SubView newInstance() {
		return null;
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onClose(SubViewClosedListener listener) {
		
	}
}
