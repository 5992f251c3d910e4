/*
 * Home screen holding four tab fragments created once with the activity. showTab swaps them by
 * hiding the one shown and showing or adding the chosen one in a single transaction, so each tab
 * keeps its state between visits. onCreate shows the home tab through initViews. Controller and
 * Network, reached through getController, carry the logout steps: clearing DataManager's subjects,
 * finishing the home, and finishing every registered screen.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.CreateTopicFragment;
import com.pridevio.fragment.GiftFragment;
import com.pridevio.fragment.HomePageTileFragment;
import com.pridevio.fragment.MyTopicFragment;
import com.pridevio.model.DataManager;
import com.pridevio.net.request.ApiCallback;

/**
 * The home screen: tabs for the subject grid (HomePageTileFragment), the topics by subject
 * (MyTopicFragment), capturing topics (CreateTopicFragment) and the user's page (GiftFragment).
 * A tab's fragment joins the content when first shown, after those before it, so the home grid
 * stays the first home_gridview in the screen.
 */
public class MainActivity extends BaseActivity {
	private final Fragment homeFragment = new HomePageTileFragment();
	private final Fragment topicFragment = new MyTopicFragment();
	private final Fragment createFragment = new CreateTopicFragment();
	private final GiftFragment giftFragment = new GiftFragment();
	private final Controller controller = new Controller();
	/**
	 * Null until initViews shows the home tab. showTab compares against it, so a tap on the tab
	 * already shown does nothing.
	 */
	private Fragment shownFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		initViews();
	}

	@Override
	public void initViews() {
		findViewById(R.id.main_tab_home).setOnClickListener(this);
		findViewById(R.id.main_tab_topics).setOnClickListener(this);
		findViewById(R.id.main_tab_create).setOnClickListener(this);
		findViewById(R.id.main_tab_gift).setOnClickListener(this);
		showTab(homeFragment);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_home:
			showTab(homeFragment);
			break;
		case R.id.main_tab_topics:
			showTab(topicFragment);
			break;
		case R.id.main_tab_create:
			showTab(createFragment);
			break;
		case R.id.main_tab_gift:
			showTab(giftFragment);
			break;
		default:
			break;
		}
	}

	/** Hides the tab shown and shows the fragment's tab, adding it the first time. */
	private void showTab(Fragment fragment) {
		if (fragment == shownFragment)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (shownFragment != null)
			transaction.hide(shownFragment);
		// Later visits only show the fragment that was kept; the first adds it to main_content.
		// Adding an already added fragment would throw.
		if (fragment.isAdded())
			transaction.show(fragment);
		else
			transaction.add(R.id.main_content, fragment);
		// commitNow applies the change before returning, so isAdded is already true on the next
		// call and a quick second tap cannot add the same fragment twice.
		transaction.commitNow();
		shownFragment = fragment;
	}

	/** Back first closes the gift tab's logout selector where it is open. */
	@Override
	public void onBackPressed() {
		// The selector check runs only while the gift tab is the one shown; otherwise back leaves
		// as usual.
		if (shownFragment == giftFragment && giftFragment.isSelectorShown())
			giftFragment.hideSelector();
		else
			super.onBackPressed();
	}

	@Override
	public void handleResponse(int code, ApiCallback request) {
	}

	public Controller getController() {
		return controller;
	}

	/** What the home does when its user logs out. */
	public static class Controller {
		/**
		 * Each Controller creates and keeps its own Network.
		 */
		private final Network network = new Network();

		/** Forgets the subjects loaded for the user, so that the next user loads their own. */
		public void reset() {
			// Null leaves nothing cached, so whoever reads the subjects next must load them again.
			DataManager.getInstance().setSubjects(null);
		}

		/** Closes the home, whose tabs show the user who left. */
		public void refresh(Activity activity) {
			// Only the activity passed in is finished; the other screens stay until
			// Network.release.
			activity.finish();
		}

		public Network getNetwork() {
			return network;
		}
	}

	/** The screens a user's session opened. */
	public static class Network {

		/** Closes every screen the session still has open. */
		public void release(Activity activity) {
			// Finishes every screen in ClientApplication's list, including the one passed in,
			// since BaseActivity registers each screen on creation.
			ClientApplication.getInstance().finishAllActivities();
		}
	}
}
