/*
 * Hosts a row of subject tabs above a subject grid and routes operations to one of nine
 * per-subject child fragments. initViews loads default or user subjects, binds the grid and adds
 * one RadioButton per subject, whose id is a subject constant from 0 to 8. When no subjects are
 * held it sends a LoadRequest instead, and MyTopicHandler later calls rebuild. updateSubjectView
 * and applySelectAll pick the child by the checked tab id, while isCurrentShown, isCurrentReady,
 * reloadCurrent and refreshCurrent pick it by currentIndex. Tag checkboxes record their checked
 * ids in selectedIds.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Scroller;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TopicListActivity;
import com.pridevio.model.DataManager;
import com.pridevio.model.Subject;
import com.pridevio.model.UserInfo;
import com.pridevio.adapter.SubjectGridAdapter;
import com.pridevio.service.AppService;
import com.pridevio.cuotiben.R;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.LoadRequest;
import com.pridevio.utils.DialogUtils;
import com.pridevio.view.AutoLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the grid's item-click listener and as the checked listener of every tag box made by
 * addTagCheckBoxes; onCheckedChanged also handles the ids EXPAND_ID and COLLAPSE_ID.
 */
public class MyTopicFragment extends BaseFragment implements AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener{
	
	public static final String SUBJECT_INFO = "subjuectInfo";

	/**
	 * Tag boxes take their index as id, so these two ids must stay outside the range of tag
	 * indexes, or onCheckedChanged would treat a tag as the expand or collapse box.
	 */
	private static final int COLLAPSE_ID = 200;

	private static final int EXPAND_ID = 100;

	/**
	 * Posted to handler when handleResponse gets code 105; MSG_REFRESH_TOPICS is posted for code
	 * 265.
	 */
	static final int MSG_REFRESH = 0;

	static final int MSG_REFRESH_TOPICS = 300;
			
	/**
	 * Each constant is used as the RadioButton id of its tab, as a currentIndex value and as a
	 * setSelectAllAt position; getCheckedRadioButtonId returns -1 when no tab is checked, and -1
	 * matches no case.
	 */
	static final int CHINESE_ID = 0;
	static final int MATH_ID = 1;
	static final int ENGLISH_ID = 2;
	static final int PHYSICS_ID = 3;
	static final int CHEMISTRY_ID = 4;
	static final int BIOLOGY_ID = 5;
	static final int POLITICS_ID = 6;
	static final int HISTORY_ID = 7;
	static final int GEOGRAPHY_ID = 8;

	private CheckBox collapseBox;
	private CheckBox expandBox;
	
	private Scroller scroller;
	HorizontalScrollView subjectScrollView;

	/**
	 * One child per subject, all of type SubjectChineseFragment. The switch methods use the chosen
	 * child without a null check, so the child for the selected id must exist; only
	 * hideAllFragments checks for null.
	 */
	public  SubjectChineseFragment chineseFragment;
	public  SubjectChineseFragment mathFragment;
	public  SubjectChineseFragment englishFragment;
	public  SubjectChineseFragment physicsFragment;
	public  SubjectChineseFragment chemistryFragment;
	public  SubjectChineseFragment biologyFragment;
	public  SubjectChineseFragment politicsFragment;
	public  SubjectChineseFragment historyFragment;
	public  SubjectChineseFragment geographyFragment;

	GridView gridView;
	SubjectGridAdapter adapter;
	List<Subject>subjects;
	private View rootView;
	private RadioGroup subjectRadioGroup;
	UserInfo userInfo;
	Activity hostActivity;
	FragmentManager childFragmentManager;
	AutoLine tagLayout;
	/**
	 * Ids of checked tag boxes, each held at most once; passed to tagLayout on expand and
	 * collapse.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	ArrayList<String>tagNames;
	AppService appService;
	/**
	 * Last value given through setSelectAll, applySelectAll or setSelectAllAt; updateSubjectView
	 * clears the child's flag but leaves this one unchanged.
	 */
	private boolean selectAll = false;

	/**
	 * -1 matches no subject case, so until it is set the current* methods do nothing, and
	 * isCurrentShown and isCurrentReady return false.
	 */
	int currentIndex = -1;

	
	public boolean getSelectAll() {
		return selectAll;
	}
	
	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Used to build the tab buttons and tag boxes; onAttach runs before onActivityCreated, so
		// the field is set before initViews needs it.
		hostActivity = activity;
	}
	
	/**
	 * Acts on the child of the checked tab, not on currentIndex: it clears that child's
	 * select-all, then calls reload if forceReload is true and refresh otherwise. Example: with
	 * the math tab (id 1) checked and forceReload false, mathFragment.setSelectAll(false) and then
	 * mathFragment.refresh() run. With no tab checked, nothing happens.
	 */
	public void updateSubjectView(boolean forceReload) {
		int checkedId = subjectRadioGroup.getCheckedRadioButtonId();
		switch (checkedId) {
		case CHINESE_ID:
			chineseFragment.setSelectAll(false);
			if(forceReload) {
				chineseFragment.reload();
			}else {
				chineseFragment.refresh();
			}
			break;
		case MATH_ID:
			mathFragment.setSelectAll(false);
			if (forceReload) {
				mathFragment.reload();
			}else {
				mathFragment.refresh();
			}
			break;
		case ENGLISH_ID:
			englishFragment.setSelectAll(false);
			if (forceReload) {
				englishFragment.reload();
			}
			else {
				englishFragment.refresh();
			}
			break;
		case PHYSICS_ID:
			physicsFragment.setSelectAll(false);
			if (forceReload) {
				physicsFragment.reload();
			}else {
				physicsFragment.refresh();
			}
			break;
		case CHEMISTRY_ID:
			chemistryFragment.setSelectAll(false);
			if (forceReload) {
				chemistryFragment.reload();
			}else {
				chemistryFragment.refresh();
			}
			break;
		case BIOLOGY_ID:
			biologyFragment.setSelectAll(false);
			if (forceReload) {
				biologyFragment.reload();
			}else {
				biologyFragment.refresh();
			}
			break;
		case POLITICS_ID:
			politicsFragment.setSelectAll(false);
			if (forceReload) {
				politicsFragment.reload();
			}else {
				politicsFragment.refresh();
			}
			break;
		case HISTORY_ID:
			historyFragment.setSelectAll(false);
			if (forceReload) {
				historyFragment.reload();
			}else {
				historyFragment.refresh();
			}
			break;
		case GEOGRAPHY_ID:
			geographyFragment.setSelectAll(false);
			if (forceReload) {
				geographyFragment.reload();
			}else {
				geographyFragment.refresh();
			}
			break;
		}
	}
	
	/**
	 * Stores the flag and forwards it only to the checked tab's child; the other children keep
	 * their own values.
	 */
	public void applySelectAll(boolean selectAll) {
		this.selectAll = selectAll;
		int checkedId = subjectRadioGroup.getCheckedRadioButtonId();
		switch (checkedId) {
		case CHINESE_ID:
			chineseFragment.setSelectAll(this.selectAll);
			break;
		case MATH_ID:
			mathFragment.setSelectAll(this.selectAll);
			break;
		case ENGLISH_ID:
			englishFragment.setSelectAll(this.selectAll);
			break;
		case PHYSICS_ID:
			physicsFragment.setSelectAll(this.selectAll);
			break;
		case CHEMISTRY_ID:
			chemistryFragment.setSelectAll(this.selectAll);
			break;
		case BIOLOGY_ID:
			biologyFragment.setSelectAll(this.selectAll);
			break;
		case POLITICS_ID:
			politicsFragment.setSelectAll(this.selectAll);
			break;
		case HISTORY_ID:
			historyFragment.setSelectAll(this.selectAll);
			break;
		case GEOGRAPHY_ID:
			geographyFragment.setSelectAll(this.selectAll);
			break;
		}
	}

	/**
	 * True only when currentIndex matches a subject whose child has a non-null operationView that
	 * is on screen.
	 */
	public boolean isCurrentShown() {
		boolean shown = false;
		switch (currentIndex) {
		case CHINESE_ID:
			if (chineseFragment.operationView!=null) {
				shown = chineseFragment.operationView.isShown();
			}
			break;
		case MATH_ID:
			if (mathFragment.operationView!=null) {
				shown = mathFragment.operationView.isShown();
			}
			break;
		case ENGLISH_ID:
			if (englishFragment.operationView!=null) {
				shown = englishFragment.operationView.isShown();
			}
			break;
		case PHYSICS_ID:
			if (physicsFragment.operationView!=null) {
				shown = physicsFragment.operationView.isShown();
			}
			break;
		case CHEMISTRY_ID:
			if (chemistryFragment.operationView!=null) {
				shown = chemistryFragment.operationView.isShown();
			}
			break;
		case BIOLOGY_ID:
			if (biologyFragment.operationView!=null) {
				shown = biologyFragment.operationView.isShown();
			}
			break;
		case POLITICS_ID:
			if (politicsFragment.operationView!=null) {
				shown = politicsFragment.operationView.isShown();
			}
			break;
		case HISTORY_ID:
			if (historyFragment.operationView!=null) {
				shown = historyFragment.operationView.isShown();
			}
			break;
		case GEOGRAPHY_ID:
			if (geographyFragment.operationView!=null) {
				shown = geographyFragment.operationView.isShown();
			}
			break;
		}
		return shown;
	}

	/**
	 * Delegates to the current child's isReady; returns false when currentIndex matches no
	 * subject.
	 */
	public boolean isCurrentReady() {
		boolean ready = false;
		switch (currentIndex) {
		case CHINESE_ID:
			ready = chineseFragment.isReady();
			break;
		case MATH_ID:
			ready = mathFragment.isReady();
			break;
		case ENGLISH_ID:
			ready = englishFragment.isReady();
			break;
		case PHYSICS_ID:
			ready = physicsFragment.isReady();
			break;
		case CHEMISTRY_ID:
			ready = chemistryFragment.isReady();
			break;
		case BIOLOGY_ID:
			ready = biologyFragment.isReady();
			break;
		case POLITICS_ID:
			ready = politicsFragment.isReady();
			break;
		case HISTORY_ID:
			ready = historyFragment.isReady();
			break;
		case GEOGRAPHY_ID:
			ready = geographyFragment.isReady();
			break;
		}
		return ready;
	}

	/**
	 * Calls reset on the current child; does nothing when currentIndex matches no subject.
	 */
	public void reloadCurrent() {
		switch (currentIndex) {
		case CHINESE_ID:
			chineseFragment.reset();
			break;
		case MATH_ID:
			mathFragment.reset();
			break;
		case ENGLISH_ID:
			englishFragment.reset();
			break;
		case PHYSICS_ID:
			physicsFragment.reset();
			break;
		case CHEMISTRY_ID:
			chemistryFragment.reset();
			break;
		case BIOLOGY_ID:
			biologyFragment.reset();
			break;
		case POLITICS_ID:
			politicsFragment.reset();
			break;
		case HISTORY_ID:
			historyFragment.reset();
			break;
		case GEOGRAPHY_ID:
			geographyFragment.reset();
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time this fragment becomes visible again, the current child is told to update.
		if (!hidden) {
			refreshCurrent();
		}
	}
	
	public void refreshCurrent() {
		switch (currentIndex) {
		case CHINESE_ID:
			chineseFragment.update();
			break;
		case MATH_ID:
			mathFragment.update();
			break;
		case ENGLISH_ID:
			englishFragment.update();
			break;
		case PHYSICS_ID:
			physicsFragment.update();
			break;
		case CHEMISTRY_ID:
			chemistryFragment.update();
			break;
		case BIOLOGY_ID:
			biologyFragment.update();
			break;
		case POLITICS_ID:
			politicsFragment.update();
			break;
		case HISTORY_ID:
			historyFragment.update();
			break;
		case GEOGRAPHY_ID:
			geographyFragment.update();
			break;
		}
	}
		
	
	/**
	 * Like applySelectAll, but the child is chosen by the given position rather than by the
	 * checked tab; a position outside 0 to 8 still stores the flag but forwards it nowhere.
	 */
	public void setSelectAllAt(boolean selectAll,int position) {
		this.selectAll = selectAll;
		switch (position) {
		case CHINESE_ID:
			chineseFragment.setSelectAll(this.selectAll);
			break;
		case MATH_ID:
			mathFragment.setSelectAll(this.selectAll);
			break;
		case ENGLISH_ID:
			englishFragment.setSelectAll(this.selectAll);
			break;
		case PHYSICS_ID:
			physicsFragment.setSelectAll(this.selectAll);
			break;
		case CHEMISTRY_ID:
			chemistryFragment.setSelectAll(this.selectAll);
			break;
		case BIOLOGY_ID:
			biologyFragment.setSelectAll(this.selectAll);
			break;
		case POLITICS_ID:
			politicsFragment.setSelectAll(this.selectAll);
			break;
		case HISTORY_ID:
			historyFragment.setSelectAll(this.selectAll);
			break;
		case GEOGRAPHY_ID:
			geographyFragment.setSelectAll(this.selectAll);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; rootView is kept because initViews finds every view it needs
		// inside it.
		rootView = inflater.inflate(R.layout.my_topic_fragment, null);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Views are built here rather than in onCreateView, after onAttach has set hostActivity.
		initViews();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that hideAllFragments skips them after detach.
		chineseFragment = null;
		mathFragment = null;
		englishFragment = null;
		physicsFragment = null;
		chemistryFragment = null;
		biologyFragment = null;
		politicsFragment = null;
		historyFragment = null;
		geographyFragment = null;
	}

	/**
	 * Also runs again through rebuild, so each step must tolerate a second run: the listeners are
	 * simply set again, and a fresh adapter replaces the old one when subjects are present.
	 */
	private void initViews() {
		gridView = (GridView) rootView.findViewById(R.id.home_gridview);
		subjectRadioGroup = (RadioGroup) rootView.findViewById(R.id.my_topic_frg_rg);
		appService = ClientApplication.getInstance().getAppService();
		userInfo = appService.getUserInfo(getActivity());
		childFragmentManager = getChildFragmentManager();
		subjectScrollView = (HorizontalScrollView) rootView.findViewById(R.id.my_topic_horizontal_scrollview);
		// Set before the tabs are added, so the tab checked at the end of the loop reaches
		// checkedListener.
		subjectRadioGroup.setOnCheckedChangeListener(checkedListener);
		gridView.setOnItemClickListener(this);

		if (userInfo == null) {
			subjects = DataManager.getInstance().getDefaultSubjects();
		}else {
			subjects = DataManager.getInstance().getSubjects();
		}
		// Without subjects, only a LoadRequest goes out, with this fragment as callback, and no
		// tabs are built until rebuild runs.
		if (subjects != null) {
			adapter = new SubjectGridAdapter(getActivity());
			adapter.setSubjects(subjects);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			// -1 is sent when no user is stored.
			int userId = userInfo != null ? userInfo.userId : -1;
			sendRequest(new LoadRequest(userId, 1, userInfo), this);
		}
		if (subjects != null) {
			for (int i = 0; i < subjects.size(); i++) {
				Subject subject = subjects.get(i);
				RadioButton button = new RadioButton(hostActivity);
				// Gives the tab its subject constant as id; a key outside the nine leaves the id
				// as it was, so no switch case reaches that tab.
				bindSubjectId(button, subject.id);
				Drawable indicator = getResources().getDrawable(
						R.drawable.personal_myorder_radiobutton_bottom_iv_selector);
				indicator.setBounds(0, 0, indicator.getMinimumWidth(),
						indicator.getMinimumHeight());
				button.setCompoundDrawables(null, null, null, indicator);
				// Raw pixels: padding plus indicator height always totals 25. For example, a 6 px
				// indicator gets 19 px of padding, and an indicator taller than 25 px gives a
				// negative value.
				button.setCompoundDrawablePadding(25 - indicator.getMinimumHeight());
				button.setPadding(DialogUtils.dpToPx(6), DialogUtils.dpToPx(13), DialogUtils.dpToPx(6), 0);
				button.setGravity(Gravity.CENTER_HORIZONTAL);			
				// The transparent button drawable hides the radio circle, leaving only the text
				// and the bottom indicator.
				button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT)); 
				button.setText(subject.name);
				button.setTextSize(15);
				button.setTextColor(hostActivity.getResources().getColor(R.color.radiobutton_bottom_topic_subject));
				// TOEFL and IELTS get no tab
				if (!"托福".equals(subject.name) && !"雅思".equals(subject.name)) {
					subjectRadioGroup.addView(button);
				}
				// Only logs. params is null for a button left out of the group, and the measured
				// width is still 0 because no layout pass has run yet.
				ViewGroup.LayoutParams params = button.getLayoutParams();
				if (params != null) {
					int measuredWidth = button.getMeasuredWidth();
					Log.d("rroe", "-----param params.height="+params.height+" measuredWidth="+measuredWidth);
				}
				button.setChecked(false);
				// Only the button of subject 0 is checked; that check selects a tab and fires
				// checkedListener only if the button was added to the group.
				if (i == 0) {
					button.setChecked(true);
				}
			}
		}
	}
		
	/** Lets TagCheckedListener hide every subject tab. */
	static void hideChildren(MyTopicFragment owner, FragmentTransaction ft) {
		// Only adds hide operations to ft; the caller commits the transaction.
		owner.hideAllFragments(ft);
	}

	/** Lets MyTopicHandler build the grid and the tabs again once the subjects have loaded. */
	static void rebuild(MyTopicFragment owner) {
		// The tabs are removed first; otherwise the second initViews would add every tab again.
		owner.subjectRadioGroup.removeAllViews();
		owner.initViews();
	}

	/**
	 * Adds a hide for each child that exists; nothing is committed here.
	 */
	private void hideAllFragments(FragmentTransaction ft) {
		if(chineseFragment != null)      ft.hide(chineseFragment);		
		if(mathFragment != null)         ft.hide(mathFragment);	
		if(englishFragment != null)      ft.hide(englishFragment);	
		if(physicsFragment != null)      ft.hide(physicsFragment);	
		if(chemistryFragment != null)    ft.hide(chemistryFragment);	
		if(biologyFragment != null)      ft.hide(biologyFragment);	
		if(politicsFragment != null)     ft.hide(politicsFragment);	
		if(historyFragment != null)      ft.hide(historyFragment);	
		if(geographyFragment != null)    ft.hide(geographyFragment);	
	}

	/**
	 * Maps a subject key to its tab id, e.g. "physics" gives PHYSICS_ID, which is 3.
	 */
	private void bindSubjectId(RadioButton button, String subjectKey) {
		if ("chinese".equals(subjectKey)) {
			button.setId(CHINESE_ID);
		}
		else if ("math".equals(subjectKey)) {
			button.setId(MATH_ID);
		}
		else if ("physics".equals(subjectKey)) {
			button.setId(PHYSICS_ID);
		}
		else if ("english".equals(subjectKey)) {
			button.setId(ENGLISH_ID);
		}
		else if ("chemistry".equals(subjectKey)) {
			button.setId(CHEMISTRY_ID);
		}
		else if ("geography".equals(subjectKey)) {
			button.setId(GEOGRAPHY_ID);
		}
		else if ("biology".equals(subjectKey)) {
			button.setId(BIOLOGY_ID);
		}
		else if ("history".equals(subjectKey)) {
			button.setId(HISTORY_ID);
		}
		else if ("politics".equals(subjectKey)) {
			button.setId(POLITICS_ID);
		}
	}
	
	/**
	 * Each box gets its index as id, so selectedIds holds indexes into tagNames; for example, the
	 * third name gets id 2. A null layout or null names list adds nothing.
	 */
	private void addTagCheckBoxes(AutoLine layout, ArrayList<String> tagNames) {
		if (layout == null || tagNames == null) {
			return;
		}
		for (int i = 0; i < tagNames.size(); i++) {
			CheckBox box = new CheckBox(hostActivity);
			box.setId(i);
			box.setOnCheckedChangeListener(this);
			box.setText(tagNames.get(i));
			box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			box.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			layout.addView(box);
		}
	}
	/**
	 * Initialised when the fragment is constructed, before initViews registers it on the radio
	 * group.
	 */
	private RadioGroup.OnCheckedChangeListener checkedListener = new TagCheckedListener(this);				
	
	@Override
	public void handleResponse(int code, ApiCallback callback) {
		// Only posts a message, and MyTopicHandler does the work; 105 maps to MSG_REFRESH, 265 to
		// MSG_REFRESH_TOPICS, and other codes are ignored.
		switch (code) {
		case 105:
			handler.sendEmptyMessage(MSG_REFRESH);
			break;
			
		case 265:
			handler.sendEmptyMessage(MSG_REFRESH_TOPICS);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The Subject comes from the clicked item's tag, and an item without one opens nothing. It
		// is sent under the key "subjectInfo", which MyTopicViewFragment reads back.
		Subject subject = (Subject) view.getTag();
		if (subject != null) {
			Intent intent = new Intent(getActivity(), TopicListActivity.class);
			Log.v("jdoe", "subjextInfosubjextInfo"+subject.id);
			intent.putExtra("subjectInfo", subject);
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * Field initialisers run at construction, so the handler exists before any response arrives,
	 * even though it is declared below handleResponse.
	 */
	private Handler handler = new MyTopicHandler(this);

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		// EXPAND_ID and COLLAPSE_ID swap which of the two boxes is visible and pass selectedIds to
		// tagLayout; any other id is treated as a tag box.
		switch (id) {
		case EXPAND_ID:
			expandBox.setVisibility(View.GONE);
			collapseBox.setVisibility(View.VISIBLE);
			tagLayout.expand(selectedIds);
			break;
			
		case COLLAPSE_ID:
			expandBox.setVisibility(View.VISIBLE);
			collapseBox.setVisibility(View.GONE);
			tagLayout.collapse(selectedIds);
			break;

		default:
			if (isChecked) {
				// The contains check keeps each id at most once, even if the same box reports
				// checked twice.
				if (!selectedIds.contains(id)) {
					selectedIds.add(id);
				}
				buttonView.setBackground(hostActivity.getResources().getDrawable(R.drawable.bg_topic_checkbox_checked));
			} else {
				buttonView.setBackground(hostActivity.getResources().getDrawable(R.drawable.bg_topic_checkbox_unchecked));
				if (selectedIds.contains(id)) {
					// remove(int) would treat the id as a position, so indexOf finds the position
					// first. For example, with [1, 4], unchecking box 4 gives indexOf 1 and leaves
					// [1].
					selectedIds.remove(selectedIds.indexOf(id));
				}
			}
			break;
		}
	}
}
