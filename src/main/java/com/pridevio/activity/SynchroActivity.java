/*
 * Shows the user's draft items, those requested with isDraft set to 1, in a pull-to-refresh
 * XListView, with a clear-all action and a delete action on each row. Drafts arrive through
 * draftCallback after appService.loadDrafts, or as action 113 in handleResponse, and
 * handleResponse and applyDrafts both store a filtered copy in drafts. The adapter shows
 * displayedDrafts, which loadMore fills from drafts five at a time using pageOffset and allLoaded,
 * and which resetPaging empties again. The handler receives the status codes and runs the delayed
 * load-more step. Clearing and deleting both pass through a ConfirmDialog whose listener classes
 * do the work.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.model.Constants;
import com.pridevio.model.Draft;
import com.pridevio.model.DataListener;
import com.pridevio.model.UserInfo;
import com.pridevio.service.AppService;
import com.pridevio.cuotiben.R;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.DraftResponse;
import com.pridevio.utils.FileUtils;
import com.pridevio.view.ConfirmDialog;
import com.pridevio.view.XListView;

import java.util.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SynchroActivity extends BaseActivity implements XListView.XListViewListener {
	XListView draftListView;
	DraftListAdapter draftAdapter;
	/**
	 * Drafts with a subject, as left by filterDrafts; null until the first load, and loadMore
	 * reads its size, so paging needs a load first.
	 */
	List<Draft> drafts;
	/**
	 * What the adapter shows; it grows only through loadMore and is emptied by resetPaging.
	 */
	List<Draft> displayedDrafts = new ArrayList<Draft>();
	AppService appService;
	/**
	 * Set to the image cache directory in initViews and released in onDestroy.
	 */
	FileUtils imageLoader;
	TextView emptyTip;
	private TextView titleView, clearDraftsButton, backButton;
	UserInfo userAccount;
	/**
	 * These codes are sent to the handler: MSG_DRAFTS_LOADED after drafts arrive (113) and
	 * STATUS_LOADED on action 114.
	 */
	final static int MSG_DRAFTS_LOADED = 0;
	private final static int STATUS_LOADED = 2;
	private final static int STATUS_ERROR = 3;
	private final static int STATUS_DELETED = 4;
	Dialog loadingDialog;
    private DataListener draftCallback = new SynchroDataListener(this);
	/**
	 * Becomes true once loadMore steps past the end of drafts; finishLoad hands it to
	 * stopLoadMore.
	 */
	private boolean allLoaded = false;
	private AdapterView.OnItemClickListener draftItemClickListener = new SynchroItemClickListener(this);

	// lets the data listener store the filtered drafts
	static void applyDrafts(SynchroActivity activity, List<Draft> drafts) {
		activity.filterDrafts(drafts);
	}

	// lets the handler page the drafts from the first again
	static void resetPaging(SynchroActivity activity) {
		// All three are reset together, so the next loadMore starts from the first draft on an
		// empty list with paging open again.
		activity.pageOffset = 0;
		activity.displayedDrafts.clear();
		activity.allLoaded = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draft_topic_list_activity);
		initViews();
	}

	/**
	 * Keeps only drafts with a non-empty subjectId. It replaces the drafts
	 * field with a new list and leaves displayedDrafts unchanged. A null input throws.
	 */
	private void filterDrafts(List<Draft> drafts) {
		ArrayList<Draft> result = new ArrayList<Draft>();
		for (int i = 0; i < drafts.size(); i++) {
			Draft draft = drafts.get(i);
			// isEmpty is true for both null and the empty string. Example: drafts with subjectIds
			// math, empty and null keep only the first.
			if (!TextUtils.isEmpty(draft.subjectId)) {
				result.add(draft);
			}
		}
		this.drafts = result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_change_home_page:
			confirmClearDrafts();
			break;
		}
	}

	@Override
	public void handleResponse(int action, ApiCallback result) {
		switch (action) {
		case 113:
			// Action 113 must carry a DraftResponse, otherwise the cast throws.
			DraftResponse response = (DraftResponse) result;
			filterDrafts(response.getDrafts());
			// The message goes out before the loading dialog is dismissed; the null check covers
			// the case where loadingDialog was never set.
			handler.sendEmptyMessage(MSG_DRAFTS_LOADED);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			break;
		case 114:
			// Action 114 carries no data used here; it only signals STATUS_LOADED to the handler.
			handler.sendEmptyMessage(STATUS_LOADED);
			break;
		}
	}

	/**
	 * Filled afresh on each getView call; rows keep their draft as tag, not this holder.
	 */
	public class DraftViewHolder {
		public TextView subjectText;
		public TextView editButton;
		public ImageView subjectIcon;
		public TextView deleteButton;
		public TextView createTimeText;
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(R.string.draft_bok);
		// The title text is set but the view stays hidden.
		titleView.setVisibility(View.GONE);
		emptyTip = (TextView) findViewById(R.id.none_topic_tip);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		clearDraftsButton = (TextView) findViewById(R.id.btn_change_home_page);
		clearDraftsButton.setOnClickListener(this);
		clearDraftsButton.setVisibility(View.VISIBLE);
		clearDraftsButton.setText(R.string.btn_clear_draft);
		appService = ClientApplication.getInstance().getAppService();
		userAccount = appService.getUserInfo(this);
		imageLoader = new FileUtils(this);
		imageLoader.setDirectory(Constants.IMAGE_CACHE_DIR);
		draftListView = (XListView) findViewById(R.id.topic_list);
		// Pull-to-refresh is on and the load-more footer is off at start.
		draftListView.setPullRefreshEnable(true);
		draftListView.setPullLoadEnable(false);
		draftListView.setFocusable(false);
		draftAdapter = new DraftListAdapter(this);
		draftListView.setAdapter(draftAdapter);
		draftListView.setOnItemClickListener(draftItemClickListener);
		draftListView.setXListViewListener(this);
		// First load; its result comes back through draftCallback, not through handleResponse.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("isDraft", "1");
		 appService.loadDrafts(this, params,draftCallback);
	}

	@Override
	public void initData() {

	}

	Handler handler = new SynchroHandler(this);

	/**
	 * Index in drafts of the next draft loadMore will display.
	 */
	int pageOffset = 0;

	@Override
	public void onRefresh() {
		// Repeats the first load's query; the paging fields are not reset here.
		appService.loadDrafts(this, Collections.singletonMap("isDraft", "1"), draftCallback);
	  }

	// appends up to five more drafts to the displayed list
	final void loadMore() {
		// Every call runs five steps, and each step either shows the draft at pageOffset or marks
		// the end. Example: with 7 drafts and pageOffset 5, drafts 5 and 6 are added and the last
		// three steps set allLoaded. With 10 drafts and pageOffset 5, drafts 5 to 9 are added, but
		// allLoaded stays false until the next call.
		int draftCount = drafts.size();
		int loadIndex = 0;
		while (loadIndex < 5) {
			if (pageOffset <= draftCount - 1) {
				displayedDrafts.add(drafts.get(pageOffset++));
			} else {
				allLoaded = true;
			}
			loadIndex++;
		}
	}

	@Override
	public void onLoadMore() {
		// The next page is built two seconds later by SynchroLoadMoreRunnable on the handler, not
		// right away.
		handler.postDelayed(new SynchroLoadMoreRunnable(this), 2000);
	}

	final void finishLoad() {
		// With nothing displayed, only the refresh header is stopped. Otherwise load-more stops
		// with the current allLoaded flag.
		if (displayedDrafts.size() <= 0) {
			draftListView.stopRefresh();
		} else {
			draftListView.stopLoadMore(allLoaded);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the image loader created in initViews.
		imageLoader.release();
	}

	/**
	 * An empty or unknown subject gets the no-subject icon.
	 */
	private void setSubjectIcon(ImageView imageView, String subject) {
		if (TextUtils.isEmpty(subject)) {
			imageView.setImageResource(R.drawable.topic_no_subject);
		} else if ("chinese".equals(subject)) {
			imageView.setImageResource(R.drawable.subject_chinese);
		} else if ("math".equals(subject)) {
			imageView.setImageResource(R.drawable.subject_math);
		} else if ("english".equals(subject)) {
			imageView.setImageResource(R.drawable.subject_english);
		} else if ("physics".equals(subject)) {
			imageView.setImageResource(R.drawable.subject_physics);
		} else if ("chemistry".equals(subject)) {
			imageView.setImageResource(R.drawable.subject_chemistry);
		} else if ("politics".equals(subject)) {
			imageView.setImageResource(R.drawable.subject_politics);
		} else if ("history".equals(subject)) {
			imageView.setImageResource(R.drawable.subject_history);
		} else if ("geography".equals(subject)) {
			imageView.setImageResource(R.drawable.subject_geography);
		} else if ("biology".equals(subject)) {
			imageView.setImageResource(R.drawable.subject_biology);
		} else {
			imageView.setImageResource(R.drawable.topic_no_subject);
		}
	}

	/**
	 * format needs one string slot for the subject name. An empty or unknown subject gets the
	 * no-subject name.
	 */
	private void setSubjectText(TextView textView, String format, String subject) {
		if (TextUtils.isEmpty(subject)) {
			textView.setText(String.format(format, getString(R.string.no_subject)));
		} else if ("chinese".equals(subject)) {
			textView.setText(String.format(format, getString(R.string.subject_chinese)));
		} else if ("math".equals(subject)) {
			textView.setText(String.format(format, getString(R.string.subject_math)));
		} else if ("english".equals(subject)) {
			textView.setText(String.format(format, getString(R.string.subject_english)));
		} else if ("physics".equals(subject)) {
			textView.setText(String.format(format, getString(R.string.subject_physics)));
		} else if ("chemistry".equals(subject)) {
			textView.setText(String.format(format, getString(R.string.subject_chemistry)));
		} else if ("politics".equals(subject)) {
			textView.setText(String.format(format, getString(R.string.subject_politics)));
		} else if ("history".equals(subject)) {
			textView.setText(String.format(format, getString(R.string.subject_history)));
		} else if ("geography".equals(subject)) {
			textView.setText(String.format(format, getString(R.string.subject_geography)));
		} else if ("biology".equals(subject)) {
			textView.setText(String.format(format, getString(R.string.subject_biology)));
		} else {
			textView.setText(String.format(format, getString(R.string.no_subject)));
		}

	}

	/**
	 * Reads the outer activity's displayedDrafts directly, so it shows whatever that list holds
	 * when the ListView next asks.
	 */
	class DraftListAdapter extends BaseAdapter {
		private int count = 0;
		private LayoutInflater inflater;
		private Context context;

		public DraftListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		public void refreshData(List<Draft> drafts) {
		}

		@Override
		public int getCount() {
			// count only records the last size returned.
			count = displayedDrafts.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			return displayedDrafts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DraftViewHolder holder = new DraftViewHolder();
			Draft draft = (Draft) getItem(position);
			// A recycled row is reused; a new one is inflated with no parent, so the root layout
			// params from the row layout are not applied.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.draft_item_view, null);
			}
			// For a null draft the row is returned as inflated or recycled, with any old content
			// left as it was.
			if (draft != null) {
				holder.subjectIcon = (ImageView) convertView.findViewById(R.id.subject_icon);
				setSubjectIcon(holder.subjectIcon, draft.subjectId);
				holder.deleteButton = (TextView) convertView.findViewById(R.id.delete_item);
				// Listeners are recreated on each bind with the current draft, so a recycled row
				// acts on the draft it now shows.
				holder.deleteButton.setOnClickListener(new DeleteDraftClickListener(this, draft));
				holder.subjectText = (TextView) convertView.findViewById(R.id.subject_text);
				String format = context.getResources().getString(R.string.format_subject);
				setSubjectText(holder.subjectText, format, draft.subjectId);
				holder.editButton = (TextView) convertView.findViewById(R.id.edit_item);
				// The edit view is hidden yet still gets a listener.
				holder.editButton.setVisibility(View.GONE);
				holder.editButton.setOnClickListener(new EditDraftClickListener(this, draft));

				holder.createTimeText = (TextView) convertView.findViewById(R.id.create_time);
				// createTime is read as milliseconds since the epoch and printed as year-month-day
				// in the device's default time zone.
				Date date = new Date(draft.createTime);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String createTimeFormat = context.getResources().getString(R.string.format_create_time);
				holder.createTimeText.setText(String.format(createTimeFormat, sdf.format(date)));
				// The row view carries the draft it shows as its tag.
				convertView.setTag(draft);
			}
			return convertView;
		}
	}

	public void confirmClearDrafts() {
		// Only shows the dialog: the positive button runs ClearDraftsConfirmListener and the
		// negative button runs ClearDraftsCancelListener.
		ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
		builder.setTitle("清空草稿箱").setMessage("点击确定后将清空所有草稿箱中错题数据！")
				.setPositiveButton("确定", new ClearDraftsConfirmListener(this))
				.setNegativeButton("取消", new ClearDraftsCancelListener(this)).show();
	}

	public void confirmDelete(View view) {
		// The tapped view is passed to DeleteDraftConfirmListener; nothing happens until the
		// positive button runs it.
		ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
		builder.setTitle("删除").setMessage("点击确定会将本道题彻底删除！")
				.setPositiveButton("确定", new DeleteDraftConfirmListener(this, view))
				.setNegativeButton("取消", new DeleteDraftCancelListener(this)).show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return for request code 4 reloads the drafts, using the same isDraft
		// query as the first load.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 4 :
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("isDraft", "1");
				 appService.loadDrafts(this, params,draftCallback);
				break;
			}
		}
	}
}
