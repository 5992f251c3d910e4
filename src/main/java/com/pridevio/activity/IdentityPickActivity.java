/*
 * Lets the user pick an identity and, unless in experience mode, a grade, then moves on to a
 * screen chosen from the next_action extra and the identity. Tapping an identity stores it in
 * DataManager, hides the identity list and fades in the grade list. In experience mode the screen
 * leaves at once instead. Grade rows toggle a single selection, which is kept both in each row's
 * GradeViewHolder and in selectedGrade so that rebuilt rows match. The confirm button saves the
 * selected row's name as the grade and leaves, or shows a toast when nothing is selected.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.cuotiben.R;
import com.pridevio.model.DataManager;

/**
 * 年级设置界面 功能说明：年级完善详细信息
 */
public class IdentityPickActivity extends Activity implements View.OnClickListener {
	// 身份选择组件
	private LinearLayout pickContainer;
	// 年级选择组件
	private RelativeLayout gradePicker;
	// 个身份的按钮
	private RelativeLayout fatherButton;
	private RelativeLayout childButton;
	private RelativeLayout motherButton;
	private RelativeLayout pupilButton;
	private RelativeLayout otherButton;
	private TextView titleText;
	private TextView backButton;
	private TextView confirmButton;
	// 年级列表
	ListView gradeList;
	// 年级选择的Adapter
	GradeAdapter gradeAdapter;
	// the position of the selected grade, -1 for none
	private int selectedGrade = -1;
	/**
	 * Holds the identity and grade set on this screen. goNext reads the identity back from it.
	 */
	private DataManager dataManager;

	/**
	 * Read from the next_action extra. goNext recognises goto_register and goto_home, and an empty
	 * value sends the user to MainActivity.
	 */
	private String nextAction = null;// 下一个行动
	/**
	 * Read from the is_experience extra. When true, an identity tap finishes the screen at once
	 * and the grade step is skipped.
	 */
	private boolean isExperience = false;// 是否为体验模式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identity_pick_layout);
		initViews();
	}

	private void initViews() {

		dataManager = DataManager.getInstance();
		// 读取传递的数据
		Intent intent = getIntent();
		// Missing extras leave nextAction null and isExperience false.
		if (intent != null) {
			nextAction = intent.getStringExtra("next_action");
			isExperience = intent.getBooleanExtra("is_experience", false);
		}

		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.select_itentify);
		pickContainer = (LinearLayout) findViewById(R.id.identify_pick);
		gradePicker = (RelativeLayout) findViewById(R.id.pick_grade);
		gradeList = (ListView) findViewById(R.id.grade_items);
		gradeAdapter = new GradeAdapter(this);
		gradeList.setAdapter(gradeAdapter);
		gradeList.setOnItemClickListener(itemClickListener);
		confirmButton = (TextView) findViewById(R.id.btn_common);
		confirmButton.setText(R.string.buttonOK);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);

		fatherButton = (RelativeLayout) findViewById(R.id.father);
		fatherButton.setOnClickListener(this);

		childButton = (RelativeLayout) findViewById(R.id.child);
		childButton.setOnClickListener(this);

		motherButton = (RelativeLayout) findViewById(R.id.mother);
		motherButton.setOnClickListener(this);

		motherButton = (RelativeLayout) findViewById(R.id.toefl);
		motherButton.setOnClickListener(this);

		motherButton = (RelativeLayout) findViewById(R.id.ielts);
		motherButton.setOnClickListener(this);
	}

	// 获取Item
	public View getGradeItemView(int itemPosition, ListView gradeList) {
		// 列表可见元素的第一个位置
		int firstVisiblePos = gradeList.getFirstVisiblePosition();
		// 最后一个位置= 第一个可见位置+可见元素数目-1
		int lastVisiblePosition = gradeList.getChildCount() + firstVisiblePos - 1;

		// Rows on screen return the live child view, so its holder matches what is shown. For
		// example, with first visible 4 and 5 children, positions 4–8 are visible, and position 6
		// is child 2. An off-screen row gets a freshly built view with a new holder, whose
		// selected flag getView takes from selectedGrade.
		if (itemPosition >= firstVisiblePos && itemPosition <= lastVisiblePosition) {
			// 正在显示当前列表哪获取属于该位置的view
			return gradeList.getChildAt(itemPosition - firstVisiblePos);
		} else {
			// 不可见时由Adapter重新生成
			return gradeList.getAdapter().getView(itemPosition, null, gradeList);
		}
	}

	// 年级选择点击
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The holder is read from the tapped view's tag. getView sets that tag
			// unconditionally, so the holder is present for every row built by GradeAdapter.
			GradeViewHolder holder = (GradeViewHolder) view.getTag(R.id.tag_first);
			holder.selected = !holder.selected;
			// Tapping the selected row again clears it and selectedGrade goes back to -1. For
			// example, tapping row 3 twice leaves no grade chosen.
			selectedGrade = holder.selected ? position : -1;
			if (holder.selected) {
				holder.name.setPressed(true);
				holder.icon.setPressed(true);
			} else {
				holder.name.setPressed(false);
				holder.icon.setPressed(false);
			}
			// Clears every other row so that at most one is selected. For example, with row 1
			// chosen, tapping row 3 marks row 3 and unmarks row 1. Off-screen rows get a fresh
			// view from getGradeItemView, so clearing them has no lasting effect; their state
			// comes from selectedGrade when they are shown.
			for (int i = 0; i < gradeAdapter.getCount(); i++) {
				if (i != position) {
					GradeViewHolder otherHolder = (GradeViewHolder) getGradeItemView(i, gradeList).getTag(R.id.tag_first);
					otherHolder.selected = false;
					otherHolder.name.setPressed(false);
					otherHolder.icon.setPressed(false);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Every identity case runs the same steps with its own identity string. It hides the
		// identity list and stores the identity. It then leaves if the grade list is already
		// visible or in experience mode, and otherwise shows the grade list with a fade-in and
		// changes the title.
		case R.id.father:

			if (pickContainer.isShown()) {
				pickContainer.setVisibility(View.GONE);
			}
			dataManager.setIdentity("father");
			if (gradePicker.getVisibility() == View.VISIBLE || isExperience) {
				goNext();
				finish();
			} else {
				gradePicker.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
				gradePicker.startAnimation(animation);
				titleText.setText(R.string.select_grade);
			}
			break;
		case R.id.child:
			if (pickContainer.isShown()) {
				pickContainer.setVisibility(View.GONE);
			}
			dataManager.setIdentity("child");
			// isShown also requires every ancestor of the grade list to be visible, while the
			// other identity cases check only the list's own visibility.
			if (gradePicker.isShown() || isExperience) {
				goNext();
				finish();
			} else {
				gradePicker.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
				gradePicker.startAnimation(animation);
				titleText.setText(R.string.select_grade);
			}
			break;
		case R.id.mother:
			if (pickContainer.isShown()) {
				pickContainer.setVisibility(View.GONE);
			}
			dataManager.setIdentity("mother");
			if (gradePicker.getVisibility() == View.VISIBLE || isExperience) {
				goNext();
				finish();
			} else {
				gradePicker.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
				gradePicker.startAnimation(animation);
				titleText.setText(R.string.select_grade);
			}
			break;
		case R.id.toefl:
			if (pickContainer.isShown()) {
				pickContainer.setVisibility(View.GONE);
			}
			dataManager.setIdentity("toefl");
			if (gradePicker.getVisibility() == View.VISIBLE || isExperience) {
				goNext();
				finish();
			} else {
				gradePicker.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
				gradePicker.startAnimation(animation);
				titleText.setText(R.string.select_grade);
			}
			break;
		case R.id.ielts:
			if (pickContainer.isShown()) {
				pickContainer.setVisibility(View.GONE);
			}
			dataManager.setIdentity("ielts");
			if (gradePicker.getVisibility() == View.VISIBLE || isExperience) {
				goNext();
				finish();
			} else {
				gradePicker.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
				gradePicker.startAnimation(animation);
				titleText.setText(R.string.select_grade);
			}
			break;
		case R.id.btn_common:
			// Scans every row through getGradeItemView, so off-screen rows are checked through
			// fresh views whose selected flag comes from selectedGrade. The first selected row
			// found is the one used.
			int count = gradeAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View view = getGradeItemView(i, gradeList);
				GradeViewHolder holder = (GradeViewHolder) view.getTag(R.id.tag_first);
				if (holder.selected) {
					// 保存年级信息
					dataManager.setGrade(holder.name.getText().toString());
					goNext();
					finish();
					// Returning here skips the toasts below once the screen has moved on.
					return;
				}
			}
			// With no grade selected, the toast depends on which step is showing. If the grade
			// list is visible it asks for a grade, otherwise it asks for an identity.
			if (gradePicker.isShown()) {
				Toast.makeText(this, "请选择年级!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "请选择身份!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	// 跳转到下一界面
	private void goNext() {
		Intent intent = null;
		// Only goto_register and goto_home choose a target here. In both cases the identities
		// child, toefl and ielts take the student branch.
		if (!TextUtils.isEmpty(nextAction)) {
			if ("goto_register".equals(nextAction)) {
				// 学生身份跳转到学生的注册界面
				if ("child".equals(dataManager.getIdentity()) || "toefl".equals(dataManager.getIdentity())|| "ielts".equals(dataManager.getIdentity())) {
					intent = new Intent(this, PupilRegisterActivity.class);
				} else {
					intent = new Intent(this, RegisterActivity.class);
				}

			} else if ("goto_home".equals(nextAction)) {
				// 学生身份跳转到首页，其他身份跳转到登录界面
				if ("child".equals(dataManager.getIdentity()) || "toefl".equals(dataManager.getIdentity()) || "ielts".equals(dataManager.getIdentity())) {
					intent = new Intent(this, MainActivity.class);
				} else {
					intent = new Intent(this, LoginActivity.class);
				}

			}
			startActivity(intent);
		} else {
			// 默认跳转到首页
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	/**
	 * 年级适配器类
	 */
	class GradeAdapter extends BaseAdapter {
		/**
		 * Holds one drawable id per grade, read from grade_icon_list. getView indexes it by
		 * position, so it needs at least as many entries as gradeNames.
		 */
		private int[] gradeIcons = null;
		/**
		 * Initialised from the enclosing activity's resources, and its length is the row count.
		 */
		private String[] gradeNames = getResources().getStringArray(R.array.grade_list);
		private Context context;
		private final LayoutInflater inflater;

		public GradeAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			TypedArray tpArray = this.context.getResources().obtainTypedArray(R.array.grade_icon_list);
			int len = tpArray.length();
			gradeIcons = new int[len];
			for (int i = 0; i < len; i++) {
				// An entry that is not a resource gives 0 here.
				gradeIcons[i] = tpArray.getResourceId(i, 0);
			}
			// The TypedArray is recycled once the ids are copied into the int array, so tpArray
			// must not be read after this line.
			tpArray.recycle();
		}

		@Override
		public int getCount() {
			return gradeNames.length;
		}

		@Override
		public Object getItem(int position) {
			return gradeNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String gradeName = gradeNames[position];
			View view;
			GradeViewHolder holder;
			// A recycled convertView is reused as it is; only a null one is inflated from
			// grade_select_item.
			if (convertView == null) {
				view = inflater.inflate(R.layout.grade_select_item, parent, false);
			} else {
				view = convertView;
			}

			// The holder attached to the view is reused, but its selected flag follows the
			// position, so a recycled view does not carry it to another row.
			if (view.getTag(R.id.tag_first) == null) {
				holder = new GradeViewHolder();
			} else {
				holder = (GradeViewHolder) view.getTag(R.id.tag_first);
			}
			// For example, with selectedGrade 2, a view recycled from row 2 into row 5 gets
			// selected false, and row 2 rebuilt later gets true.
			holder.selected = position == selectedGrade;

			holder.name = (TextView) view.findViewById(R.id.item_name);
			if (gradeName != null) {
				holder.name.setText(gradeName);
			} else {
				holder.name.setText(R.string.item_select_all);
			}
			holder.icon = (ImageView) view.findViewById(R.id.icon_selected);
			holder.icon.setImageResource(gradeIcons[position]);

			// Selection is shown through the pressed state of the name and icon. Both states are
			// set explicitly, so a recycled view drops any old highlight.
			if (holder.selected) {
				holder.name.setPressed(true);
				holder.icon.setPressed(true);
			} else {
				holder.name.setPressed(false);
				holder.icon.setPressed(false);
			}
			// tag_first carries the holder that the click listener and the confirm button read,
			// and tag_second carries the grade name.
			view.setTag(R.id.tag_first, holder);
			view.setTag(R.id.tag_second, gradeName);
			return view;
		}
	}

	/**
	 * 年级选项容器
	 */
	class GradeViewHolder {
		// 年级名字
		TextView name;
		// 是否被选中
		boolean selected = false;
		// 年级图标
		ImageView icon;
	}
}
