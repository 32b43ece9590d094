/*
 * Builds a pager whose adapter makes a new PageFragment for each position and passes that
 * position's drawable id in the "page" argument. The fragment reads the id back when it creates
 * its view.
 */
package com.bravolio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

/**
 * The help pages, one picture each, swiped in a ViewPager. It extends the support library's
 * FragmentActivity rather than BaseActivity: FragmentPagerAdapter needs its support
 * FragmentManager, which a plain Activity does not have. Back closes it.
 */
public class FragmentPagerSupport extends FragmentActivity {

	/**
	 * The page count is taken from this array's length, so adding an id here adds a page in that
	 * order.
	 */
	static final int[] PAGES = { R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4,
			R.drawable.p5, R.drawable.p6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_pager);
		((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public Fragment getItem(int position) {
				Fragment f = new PageFragment();
				Bundle args = new Bundle();
				// The id goes in the arguments, not a field, so a fragment the framework recreates
				// still knows its picture.
				args.putInt("page", PAGES[position]);
				f.setArguments(args);
				return f;
			}
		});
	}

	/**
	 * The class is public and static with an implicit no-argument constructor, which the framework
	 * needs to recreate it.
	 */
	public static class PageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// False because the pager attaches the view itself.
			View v = inflater.inflate(R.layout.fragment_pager_item, container, false);
			((ImageView) v.findViewById(R.id.image_iv)).setImageResource(getArguments()
					.getInt("page"));
			return v;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
