/*
 * Collects one or more topic drafts from photo, type-select and answer screens and from the rows
 * of a list, then stores them through AppService and, depending on the network, uploads them.
 * Intent extras pick how the screen starts: from an existing mosaic-cropped image, from a draft in
 * the draft directory, or with a fresh trip to ProMosaic. Each sub-screen returns through
 * onActivityResult, keyed by request code, and edits currentTopic, the last row of topicInfos.
 * Saving copies row fields into Draft objects, inserts or replaces them locally, sends count and
 * upload requests, and copies TOPIC_TEMP_DIR into DRAFT_DIR. Responses arrive in handleResponse,
 * which records upload state and builds the knowledge tree. The flags uploadNow and resuming are
 * shared by onClick, the sync dialog listeners and the save methods, so they must be set before a
 * save runs.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.adapter.TopicAdapter;
import com.pridevio.adapter.TopicAdapter.ViewHolder;
import com.pridevio.cuotiben.R;
import com.pridevio.http.request.KnowledgeTreeRequest;
import com.pridevio.http.request.TopicCountRequest;
import com.pridevio.http.request.UploadTopicRequest;
import com.pridevio.model.Constants;
import com.pridevio.model.DataManager;
import com.pridevio.model.Draft;
import com.pridevio.model.RequestListener;
import com.pridevio.model.Subject;
import com.pridevio.model.TreeNode;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.network.NetworkUtils;
import com.pridevio.promosaic.ProMosaic;
import com.pridevio.service.AppService;
import com.pridevio.tree.BaseNode;
import com.pridevio.tree.IdNode;
import com.pridevio.tree.TreeModel;
import com.pridevio.utils.Analytics;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.FileUtils;
import com.pridevio.utils.VoiceRecorder;
import com.pridevio.view.ConfirmDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CreateTopicActivity extends BaseActivity {

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; the two values must stay
	 * distinct.
	 */
	static final int DIALOG_SYNC_PROMPT = 1;
	static final int DIALOG_DISCARD_PROMPT = 2;
	/**
	 * Base delay for the voice hints and the first volume poll: 300 ms directly, and 300 * 5 / 3 =
	 * 500 ms for the too-short hint.
	 */
	private static final int HINT_DELAY_MS = 300;

	Bitmap questionBitmap;
	Bitmap answerBitmap;
	private Bitmap previewBitmap;
	private Bitmap thumbBitmap;
	private TextView backButton;
	private TextView titleText;
	private Subject subjectInfo;
	AppService topicDb;
	UserInfo userInfo;
	private List<String> resultList;
	private Draft selectedTopic;
	private Button resumeButton;
	private Button saveButton;
	private Button cancelButton;
	private Uri pendingImageUri;
	FileUtils fileManager;
	ListView topicListView;
	TopicAdapter topicAdapter;
	/**
	 * One Draft per list row, in the order they were captured; the last entry is always the newest
	 * and is the row that resume and exit saving act on.
	 */
	List<Draft> topicInfos = new ArrayList<Draft>();
	/**
	 * The draft that results from sub-screens write into; it normally equals the last element of
	 * topicInfos.
	 */
	Draft currentTopic;
	/**
	 * Decides in the save methods whether to send upload requests now or mark the draft with
	 * needUpload "true"; each save resets it to false when done.
	 */
	boolean uploadNow = false;
	/**
	 * Chooses the path continueSaving takes after the sync prompt: true saves only selectedTopic,
	 * false saves every row.
	 */
	boolean resuming = true;
	private boolean fromDraft = false;
	/**
	 * Starts true; only a restored instance state can clear it, which stops initViews from
	 * reopening the type selector after recreation.
	 */
	private boolean needTypeSelect = true;
	private String action;
	List<IdNode> knowledgeNodes = null;
	List<TreeNode> knowledgeTree;
	private Subject selectedSubject;
	private LinearLayout deleteArea;
	private ImageView volumeImage;
	private ImageView voiceCancelImage;
	private ImageView voiceMicImage;
	LinearLayout voiceTooShortHint;
	LinearLayout voiceLoadingHint;
	LinearLayout voiceRecordingHint;
	TreeModel knowledgeTreeModel = null;
	VoiceRecorder voiceRecorder;
	View voicePopupView;

	/**
	 * Passed to requestKnowledgeTree so the tree result can come back to this activity.
	 */
	private RequestListener requestListener = new KnowledgeTreeListener(this);

	/**
	 * Recursively attaches every node whose parent id equals parentId, then descends into each
	 * child. Each level scans the whole list, so nodes A(id 1), B(parent 1), C(parent 2) yield
	 * A→B→C after three scans.
	 */
	private void buildChildren(List<IdNode> nodes, TreeNode parentNode, String parentId) {
		for (IdNode node : nodes) {
			if (node.getParentId().equals(parentId)) {
				TreeNode childNode = new TreeNode(node.getName(), node.getId());
				childNode.setParent(parentNode);
				parentNode.addChild(childNode);
				buildChildren(nodes, childNode, node.getId());
			}
		}
	}

	/**
	 * Always stores false, so when the system recreates the activity onCreate reads false and the
	 * type selector is not opened a second time.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("needToStartTypeSelect", false);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.create_topic_activity);
		// The bundle is non-null only on recreation; on a first launch needTypeSelect keeps its
		// default of true.
		if (bundle != null) {
			needTypeSelect = bundle.getBoolean("needToStartTypeSelect");
		}
		Log.d("jiangbiao", "CreateTopicActity---------------------:onCreate:" + bundle);
		Log.d("jiangbiao", "CreateTopicActity---------------------:mNeedToStartTypeSelect:" + needTypeSelect);
		initViews();
	}

	/**
	 * Handles the cancel, back, save and resume buttons; save and resume both require a subject on
	 * the draft they save, and on a mobile connection they defer the save to the sync prompt.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_cancel_create:
			case R.id.btn_back:
				// Saving runs before the temp directories are wiped because saveTopicOnExit copies
				// TOPIC_TEMP_DIR into DRAFT_DIR. Deleting first would leave nothing to copy. The
				// newest row is the unsaved one, whichever row was tapped last.
				saveTopicOnExit(topicInfos.get(topicInfos.size() - 1));
				FileUtils.deleteDir(Constants.TOPIC_TEMP_DIR);
				FileUtils.deleteDir(Constants.IMAGE_TEMP_DIR);
				Analytics.onEvent(this, "menu_cancel_create_topic_click");
				finish();
			break;
			case R.id.btn_save_create:
				Analytics.onEvent(this, "menu_save_topic_click");
				// Makes continueSaving call saveAllTopics if the sync prompt is confirmed.
				resuming = false;
				selectedTopic = currentTopic;
				if (TextUtils.isEmpty(selectedTopic.subjectId)) {
					Toast.makeText(this, "请至少填写错题所属科目!", Toast.LENGTH_SHORT).show();
					return;
				}
				// On mobile data the user is asked first and the save happens later from the
				// dialog; Wi-Fi uploads immediately; with neither connection the drafts are only
				// stored and flagged for upload.
				if (NetworkUtils.isMobileConnected(this))
					showDialog(DIALOG_SYNC_PROMPT, null);
				else if (NetworkUtils.isWifiConnected(this)) {
					uploadNow = true;
					saveAllTopics();
				} else {
					uploadNow = false;
					saveAllTopics();
				}
			break;
			case R.id.btn_resume_create:
				fromDraft = false;
				Analytics.onEvent(this, "menu_resume_capture_topic_click");
				resuming = true;
				// The next row starts with state 1 and inherits the current subject, so
				// consecutive captures keep the same subject without reselecting it.
				Draft newTopic = new Draft();
				newTopic.state = 1;
				if (currentTopic != null && !TextUtils.isEmpty(currentTopic.subjectId))
					newTopic.subjectId = currentTopic.subjectId;
				// The row saved here is the newest one, which is the one just finished before the
				// next capture.
				selectedTopic = topicInfos.get(topicInfos.size() - 1);
				if (TextUtils.isEmpty(selectedTopic.subjectId)) {
					Toast.makeText(this, "请至少填写错题所属科目!", Toast.LENGTH_SHORT).show();
					return;
				}
				// showDialog returns at once, so in the mobile case the code below still adds the
				// new row and opens the camera while the prompt is showing.
				if (NetworkUtils.isMobileConnected(this))
					showDialog(DIALOG_SYNC_PROMPT, null);
				else if (NetworkUtils.isWifiConnected(this)) {
					uploadNow = true;
					saveTopic(selectedTopic);
				} else {
					uploadNow = false;
					saveTopic(selectedTopic);
				}
				// The new row becomes current only after the previous one was handed to saveTopic,
				// so results from the camera flow edit the new row.
				currentTopic = newTopic;
				topicInfos.add(newTopic);
				// Reads back what each row shows before the adapter redraws, so text the user
				// changed in the rows is stored in the drafts.
				collectTopicFields();
				topicAdapter.notifyDataSetChanged();
				openCamera();
			break;
		}
	}

	/**
	 * Saves a single draft: stamps times and owner, optionally uploads, writes it to the local
	 * store, and mirrors the temp files into DRAFT_DIR.
	 */
	private void saveTopic(Draft draft) {
		draft.createTime = System.currentTimeMillis();
		draft.updateTime = draft.createTime;
		// Checked before any insert, because the result picks both the upload type and whether to
		// update, replace or insert.
		boolean topicSaved = topicDb.isTopicSaved(this, draft.topUrlKey);
		Log.d("info", "isTopicSaved = " + topicSaved + "  topicInfo.mTopUrlKey " + draft.topUrlKey);
		// User type 1 maps to account flag 0 and every other type to 1; the same mapping appears
		// in saveAllTopics and saveTopicOnExit.
		if (userInfo.userType == 1)
			draft.accountFlag = 0;
		else
			draft.accountFlag = 1;
		draft.userId = userInfo.userId;
		// Upload type 2 is used for a topic already stored or opened from a draft, type 1 for a
		// new one; the image files are sent on background threads only for a topic not stored yet.
		if (uploadNow) {
			UploadTopicRequest uploadTask = new UploadTopicRequest(this, draft, userInfo);
			if (topicSaved || fromDraft)
				uploadTask.setUploadType(2);
			else
				uploadTask.setUploadType(1);
			sendRequest(uploadTask, this);
			if (!topicSaved) {
				String fileKey = FileUtils.getFileName(draft.topUrlKey);
				File imageFile = new File(Constants.TOPIC_TEMP_DIR + fileKey);
				new Thread(new FileUploadTask(this, imageFile, draft)).start();
				if (draft.answerUrlKey != null) {
					fileKey = FileUtils.getFileName(draft.answerUrlKey);
					imageFile = new File(Constants.TOPIC_TEMP_DIR + fileKey);
					new Thread(new FileUploadTask(this, imageFile, draft)).start();
				}
			}
		} else
			draft.needUpload = "true";
		// A stored topic opened from a draft is updated in place; a stored topic not from a draft
		// is deleted and reinserted, and each new insert is reported with a count request of 1.
		if (topicSaved) {
			if (fromDraft) {
				topicDb.updateTopic(this, draft, false);
			} else {
				topicDb.deleteTopic(this, draft, false);
				topicDb.insertTopic(this, draft, false);
				TopicCountRequest batchRequest = new TopicCountRequest(userInfo.account, 2);
				batchRequest.setCount(1);
				sendRequest(batchRequest, this);
			}
		} else {
			topicDb.insertTopic(this, draft, false);
			TopicCountRequest batchRequest = new TopicCountRequest(userInfo.account, 2);
			batchRequest.setCount(1);
			sendRequest(batchRequest, this);
		}
		// The copy into DRAFT_DIR keeps the images after onDestroy wipes TOPIC_TEMP_DIR.
		FileUtils.copyFiles(Constants.TOPIC_TEMP_DIR, Constants.DRAFT_DIR);
		// Resetting here means the next save decides the upload mode again from the network state.
		uploadNow = false;
	}

	/**
	 * Saves every row, then finishes with RESULT_OK and opens TopicViewActivity on the last saved
	 * topic.
	 */
	final void saveAllTopics() {
		int count = topicInfos.size();
		Draft lastTopic = null;
		String[] analysisItems = getResources().getStringArray(R.array.fault_anilysis);
		int addedCount = 0;
		for (int index = 0; index < count; index++) {
			// The Draft written is the one tagged on the row view, and fields are copied into it
			// from the matching topicInfos entry, so list order and adapter order must match.
			View itemView = getListItemView(index, topicListView);
			Draft source = topicInfos.get(index);
			// If the row is off screen, getListItemView builds a fresh view from the adapter, and
			// the tag read here comes from that view.
			Draft target = (Draft) itemView.getTag(R.id.tag_topic_type);
			target.textAnswer = source.textAnswer;
			target.topicType = source.topicType;
			if (TextUtils.isEmpty(source.topicSource))
				target.topicSource = getString(R.string.default_topic_source);
			else
				target.topicSource = source.topicSource;
			// Rows opened from a draft are stored with isDraft 0; otherwise the source row's flag
			// is kept.
			if (fromDraft)
				target.isDraft = 0;
			else
				target.isDraft = source.isDraft;
			target.knowledge = source.knowledge;
			target.errorAnalyse = source.errorAnalyse;
			// With no error analysis chosen, the last entry of the fault_anilysis array is used as
			// the default.
			if (TextUtils.isEmpty(target.errorAnalyse))
				target.errorAnalyse = analysisItems[(analysisItems.length - 1)];
			target.importance = source.importance;
			target.state = source.state;
			target.remark = source.remark;
			target.subjectId = source.subjectId;
			target.createTime = System.currentTimeMillis();
			target.updateTime = target.createTime;
			if (userInfo.userType == 1)
				target.accountFlag = 0;
			else
				target.accountFlag = 1;
			target.userId = userInfo.userId;
			if (!TextUtils.isEmpty(source.customTag)) {
				target.customTag = source.customTag;
			}
			// Same decision as in saveTopic, made per row; unlike saveTopic, a voice recording
			// named in voiceFile is uploaded too.
			boolean topicSaved = topicDb.isTopicSaved(this, target.topUrlKey);
			if (uploadNow) {
				UploadTopicRequest uploadTask = new UploadTopicRequest(this, target, userInfo);
				if (topicSaved || fromDraft)
					uploadTask.setUploadType(2);
				else
					uploadTask.setUploadType(1);
				sendRequest(uploadTask, this);
				Log.d("info", "--000----" + target.customTag + " isTopicSaved = " + topicSaved + " topicInfo.mTopUrlKey = " + target.topUrlKey);
				if (!topicSaved) {
					String fileKey = FileUtils.getFileName(target.topUrlKey);
					File imageFile = new File(Constants.TOPIC_TEMP_DIR + fileKey);
					new Thread(new FileUploadTask(this, imageFile, target)).start();
					if (target.answerUrlKey != null) {
						fileKey = FileUtils.getFileName(target.answerUrlKey);
						imageFile = new File(Constants.TOPIC_TEMP_DIR + fileKey);
						new Thread(new FileUploadTask(this, imageFile, target)).start();
					}
					if (!TextUtils.isEmpty(target.voiceFile)) {
						File voiceFile = new File(Constants.TOPIC_TEMP_DIR + target.voiceFile);
						new Thread(new FileUploadTask(this, voiceFile, target)).start();
					}
				}
			} else
				target.needUpload = "true";
			if (topicSaved) {
				if (fromDraft) {
					topicDb.updateTopic(this, target, false);
				} else {
					topicDb.deleteTopic(this, target, false);
					topicDb.insertTopic(this, target, false);
					TopicCountRequest batchRequest = new TopicCountRequest(userInfo.account, 2);
					batchRequest.setCount(1);
					sendRequest(batchRequest, this);
				}
			} else {
				// Only rows inserted for the first time are counted here; replaced rows already
				// sent their own count request above.
				addedCount++;
				topicDb.insertTopic(this, target, false);
			}
			if (index == count - 1)
				lastTopic = target;
		}
		// One summary request carries the number of new rows. With three rows of which one was
		// already stored, the loop sends count 1 and this sends count 2; with none new it still
		// sends count 0.
		TopicCountRequest batchRequest = new TopicCountRequest(userInfo.account, 2);
		batchRequest.setCount(addedCount);
		sendRequest(batchRequest, this);
		FileUtils.copyFiles(Constants.TOPIC_TEMP_DIR, Constants.DRAFT_DIR);
		uploadNow = false;
		// finish() does not end this method, so the view screen is still started below.
		setResult(RESULT_OK);
		finish();
		// lastTopic is set only when the loop ran at least once; with an empty list the view
		// screen starts without extras.
		Intent intent = new Intent(this, TopicViewActivity.class);
		if (lastTopic != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("topicInfo", lastTopic);
			// The subject is matched by id; when no subject matches or the list is null, only the
			// topic is passed.
			List<Subject> list = DataManager.getInstance().getSubjects();
			if (list != null) {
				for (int index = 0; index < list.size(); index++) {
					Subject subject = list.get(index);
					if (subject.id.equals(lastTopic.subjectId))
						bundle.putSerializable("subjectInfo", subject);
				}
			}
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public boolean isFromDraft() {
		return fromDraft;
	}

	/**
	 * Back never leaves directly; the discard prompt and its listeners decide what happens.
	 */
	@Override
	public void onBackPressed() {
		showDialog(DIALOG_DISCARD_PROMPT);
	}

	/**
	 * Both prompts are confirm dialogs whose confirm, cancel and dismiss behaviour sits in the
	 * listener classes constructed here with this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		ConfirmDialog confirmDialog = null;
		switch (id) {
			case DIALOG_SYNC_PROMPT:
				confirmDialog = DialogUtils.createConfirmDialog(this, "同步提示", "是否同步错题到云端", new SyncConfirmListener(this), new SyncCancelListener(this));
				confirmDialog.setOnDismissListener(new SyncDismissListener(this));
				return confirmDialog;
			case DIALOG_DISCARD_PROMPT:
				confirmDialog = DialogUtils.createConfirmDialog(this, "温馨提示", "点确定将放弃保存错题数据，是否真的要放弃?", new DiscardConfirmListener(this), new DiscardCancelListener(this));
				confirmDialog.setOnDismissListener(new DiscardDismissListener(this));
				return confirmDialog;
		}
		return super.onCreateDialog(id, bundle);
	}

	// Robolectric's showDialog asks onCreateDialog(int) where Android asks the form above.
	@Override
	protected Dialog onCreateDialog(int id) {
		return onCreateDialog(id, null);
	}

	/**
	 * Pulls each row's displayed values back into its Draft, so it must run before the adapter
	 * redraws rows with the drafts' old values.
	 */
	private void collectTopicFields() {
		int count = topicInfos.size();
		List<Subject> list = DataManager.getInstance().getSubjects();
		for (int i = 0; i < count; i++) {
			View view = getListItemView(i, topicListView);
			ViewHolder holder = (ViewHolder) view.getTag();
			Draft draft = topicInfos.get(i);
			// The subject is matched by display name; if no name matches, subjectId keeps its
			// previous value, and if two subjects share the name the later one wins.
			for (int j = 0; j < list.size(); j++) {
				String subject = ((TextView) holder.subjectView.findViewById(R.id.topic_subject)).getText().toString();
				if (list.get(j).name.equals(subject))
					draft.subjectId = list.get(j).id;
			}
			draft.topicSource = ((TextView) holder.sourceView.findViewById(R.id.topic_source)).getText().toString();
			draft.topicType = ((TextView) holder.typeView.findViewById(R.id.topic_type)).getText().toString();
			draft.knowledge = ((TextView) holder.knowledgeView.findViewById(R.id.topic_knowledge)).getText().toString();
			draft.errorAnalyse = ((TextView) holder.errorAnalyseView.findViewById(R.id.topic_error_analyse)).getText().toString();
			draft.importance = ((TextView) holder.importanceView.findViewById(R.id.topic_importance)).getText().toString();
			draft.remark = holder.remarkText.getText().toString();
			draft.customTag = ((TextView) holder.tagView.findViewById(R.id.topic_tag)).getText().toString();
		}
	}

	public List<TreeNode> getKnowledgeTree() {
		return knowledgeTree;
	}

	public Subject getSelectedSubject() {
		return selectedSubject;
	}

	/**
	 * Routes request results by code: 151 clears the knowledge data, 152 builds the knowledge
	 * tree, 157 and 158 record upload success or failure on the stored topic.
	 */
	@Override
	public void handleResponse(int code, ApiCallback response) {
		switch (code) {
			// Clears rather than nulls, so holders of the same lists see them emptied.
			case 151:
				if (knowledgeNodes != null) {
					knowledgeNodes.clear();
				}
				if (knowledgeTree != null) {
					knowledgeTree.clear();
				}
			break;
			// Replaces both knowledgeNodes and knowledgeTree with new objects on each response, so
			// earlier references from getKnowledgeTree keep the old tree.
			case 152:
				if (response instanceof KnowledgeTreeRequest) {
					KnowledgeTreeRequest knowledgeTreeResponse = (KnowledgeTreeRequest) response;
					knowledgeNodes = knowledgeTreeResponse.getKnowledgeNodes();
					knowledgeTreeModel = new TreeModel();
					if (knowledgeNodes != null) {
						List<BaseNode> nodeList = new ArrayList<BaseNode>();
						nodeList.addAll(knowledgeNodes);
						knowledgeTreeModel.setNodes(nodeList);
					}
					knowledgeTree = new ArrayList<TreeNode>();
					if (knowledgeTreeModel != null) {
						List<BaseNode> treeNodes = knowledgeTreeModel.getNodes();
						List<IdNode> idNodeList = new ArrayList<IdNode>();
						for (BaseNode item : treeNodes) {
							idNodeList.add((IdNode) item);
						}
						// Only roots are added to knowledgeTree directly; every other node reaches
						// the tree through buildChildren.
						if (idNodeList.size() > 0) {
							// root nodes have the parent id "0"
							for (IdNode node : idNodeList) {
								if (node.getParentId().equals("0")) {
									TreeNode rootNode = new TreeNode(node.getName(), node.getId());
									buildChildren(idNodeList, rootNode, node.getId());
									knowledgeTree.add(rootNode);
								}
							}
						}
					}
					return;
				}
			break;
			// Marks the returned topic as uploaded and writes that back, so it is not picked up
			// again as pending.
			case 157:
				Analytics.onEvent(this, "menu_upload_topic_success");
				if (response instanceof UploadTopicRequest) {
					Draft topic = ((UploadTopicRequest) response).getTopicInfo();
					topic.needUpload = "false";
					Log.d("info", " event upload taginfo = " + topic.customTag);
					topicDb.updateTopic(this, topic, false);
				}
			break;
			// A failed upload leaves needUpload as "true" in the store so it can be retried later.
			case 158:
				Analytics.onEvent(this, "menu_upload_topic_failed");
				if (response instanceof UploadTopicRequest) {
					Draft topic = ((UploadTopicRequest) response).getTopicInfo();
					topic.needUpload = "true";
					topicDb.updateTopic(this, topic, false);
				}
			break;
		}
	}

	/**
	 * Reads the launch extras, binds the buttons and views, seeds topicInfos with one draft, then
	 * picks the start path.
	 */
	@Override
	public void initViews() {
		Intent intent = getIntent();
		Draft draft = null;
		if (intent != null) {
			subjectInfo = (Subject) intent.getSerializableExtra("key_subject_info");
			draft = (Draft) intent.getSerializableExtra("topicInfo");
			// action is taken from the intent only while empty, so a value already set is kept.
			if (TextUtils.isEmpty(action))
				action = intent.getStringExtra("action");
			fromDraft = intent.getBooleanExtra("fromDraft", false);
			pendingImageUri = intent.getData();
		}
		topicDb = ClientApplication.getInstance().getAppService();
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.add_new_topics);
		userInfo = topicDb.getUserInfo(this);
		fileManager = new FileUtils(this);
		fileManager.setDirectory(Constants.TOPIC_TEMP_DIR);
		topicListView = (ListView) findViewById(R.id.create_topic_list);
		// Without a draft extra a new one is made; either way its state is forced to 1 and it
		// becomes the first row.
		if (draft == null)
			draft = new Draft();
		draft.state = 1;
		currentTopic = draft;
		if (subjectInfo != null)
			currentTopic.subjectId = subjectInfo.id;
		if (intent != null && intent.hasExtra("topicType"))
			currentTopic.answerType = intent.getStringExtra("topicType");
		topicInfos.add(draft);
		resumeButton = (Button) findViewById(R.id.btn_resume_create);
		resumeButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.btn_save_create);
		saveButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel_create);
		cancelButton.setOnClickListener(this);
		File croppedFile = new File(Constants.IMAGE_TEMP_DIR, "temp_croped_mosaic.jpg");
		// A leftover mosaic image means a crop already exists, so the editor is skipped, unless
		// the launch is for capturing an answer.
		if (croppedFile.exists() && !"captureAnswer".equals(action)) {
			questionBitmap = decodeUriBitmap(Uri.fromFile(croppedFile));
			// A failed decode returns here, so the voice popup views below stay unassigned on this
			// path.
			if (questionBitmap == null)
				return;
			// Message 258 is sent to uiHandler after the question bitmap is decoded; the type
			// selector opens only on a first start.
			if (needTypeSelect)
				showTypeSelect(pendingImageUri);
			Message message = new Message();
			message.what = 258;
			Log.d("jiangbiao", "---------------show topic 3");
			uiHandler.sendMessage(message);
		} else if (fromDraft) {
			FileUtils draftFileManager = new FileUtils(this);
			draftFileManager.setDirectory(Constants.DRAFT_DIR);
			topicAdapter = new TopicAdapter(this, topicInfos, draftFileManager);
			topicListView.setAdapter(topicAdapter);
		} else
			openMosaicEditor();
		voicePopupView = findViewById(R.id.rcChat_popup);
		voiceRecordingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voiceLoadingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voiceTooShortHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		voiceMicImage = (ImageView) findViewById(R.id.img1);
		voiceCancelImage = (ImageView) findViewById(R.id.sc_img1);
		deleteArea = (LinearLayout) findViewById(R.id.del_re);
		volumeImage = (ImageView) findViewById(R.id.volume);
	}

	public LinearLayout getDeleteArea() {
		return deleteArea;
	}

	/**
	 * Must run before startRecording or stopRecording, which use voiceRecorder; recordings are
	 * written into TOPIC_TEMP_DIR.
	 */
	public void initRecorder() {
		voiceRecorder = new VoiceRecorder();
		voiceRecorder.setOutputDir(Constants.TOPIC_TEMP_DIR);
	}

	/**
	 * Shows the loading hint first; after 300 ms RecordingHintTask runs with the given flag.
	 */
	public void showVoicePopup(boolean showRecordingHint) {
		voicePopupView.setVisibility(View.VISIBLE);
		voiceLoadingHint.setVisibility(View.VISIBLE);
		voiceRecordingHint.setVisibility(View.GONE);
		voiceTooShortHint.setVisibility(View.GONE);
		baseHandler.postDelayed(new RecordingHintTask(this, showRecordingHint), HINT_DELAY_MS);
		voiceMicImage.setVisibility(View.VISIBLE);
		deleteArea.setVisibility(View.GONE);
	}

	/**
	 * The flag is not read; the popup is hidden and the mic icon and delete area reset.
	 */
	public void hideVoicePopup(boolean flag) {
		voicePopupView.setVisibility(View.GONE);
		voiceMicImage.setVisibility(View.VISIBLE);
		deleteArea.setVisibility(View.GONE);
	}

	public void setVoiceMicImageVisible(boolean visible) {
		voiceMicImage.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void playCancelAnimation() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
		Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
		// both at once: a second startAnimation would replace the first
		AnimationSet both = new AnimationSet(false);
		both.addAnimation(anim);
		both.addAnimation(anim1);
		voiceCancelImage.startAnimation(both);
	}

	public void setRecordingHintVisible(boolean visible) {
		voiceRecordingHint.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Swaps both other hints for the too-short hint and schedules TooShortHintTask after 500 ms.
	 */
	public void showTooShortHint() {
		voiceLoadingHint.setVisibility(View.GONE);
		voiceRecordingHint.setVisibility(View.GONE);
		voiceTooShortHint.setVisibility(View.VISIBLE);
		baseHandler.postDelayed(new TooShortHintTask(this), HINT_DELAY_MS * 5 / 3);
	}

	/**
	 * Volume polling starts 300 ms after recording begins, through volumeUpdateTask on
	 * baseHandler.
	 */
	public void startRecording(String recordFileName) {
		Log.d("jiangbiao", "--------------start:" + recordFileName);
		voiceRecorder.start(recordFileName);
		baseHandler.postDelayed(volumeUpdateTask, HINT_DELAY_MS);
	}

	public void stopRecording() {
		Log.d("jiangbiao", "---------------stop:");
		// Pending volume callbacks are removed before the recorder stops, and the icon returns to
		// its lowest level.
		baseHandler.removeCallbacks(hideVolumeTask);
		baseHandler.removeCallbacks(volumeUpdateTask);
		voiceRecorder.stop();
		volumeImage.setImageResource(R.drawable.amp1);
	}

	/**
	 * The volume is truncated to an int and mapped in pairs: 3.7 becomes 3 and shows amp2, 0 or 1
	 * shows amp1, and 12 or more, or a negative value below -1, falls to amp7.
	 */
	private void updateVolumeIcon(double volume) {
		switch ((int) volume) {
			case 0: // fall through
			case 1:
				volumeImage.setImageResource(R.drawable.amp1);
			break;
			case 2: // fall through
			case 3:
				volumeImage.setImageResource(R.drawable.amp2);
			break;
			case 4: // fall through
			case 5:
				volumeImage.setImageResource(R.drawable.amp3);
			break;
			case 6: // fall through
			case 7:
				volumeImage.setImageResource(R.drawable.amp4);
			break;
			case 8: // fall through
			case 9:
				volumeImage.setImageResource(R.drawable.amp5);
			break;
			case 10: // fall through
			case 11:
				volumeImage.setImageResource(R.drawable.amp6);
			break;
			default:
				volumeImage.setImageResource(R.drawable.amp7);
			break;
		}
	}

	// lets VolumeUpdateTask show the volume
	static void updateVolume(CreateTopicActivity activity, double volume) {
		activity.updateVolumeIcon(volume);
	}

	// lets the sync prompt's listeners go on with the save that opened it: resume saves the
	// topic before the new capture, the save button all topics
	static void continueSaving(CreateTopicActivity activity) {
		if (activity.resuming)
			activity.saveTopic(activity.selectedTopic);
		else
			activity.saveAllTopics();
	}

	/**
	 * Removed in stopRecording along with volumeUpdateTask.
	 */
	private Runnable hideVolumeTask = new HideVolumeTask(this);

	Runnable volumeUpdateTask = new VolumeUpdateTask(this);

	@Override
	public void initData() {}

	/**
	 * Receives message 258 after a question bitmap is decoded and 259 after an answer bitmap.
	 */
	public Handler uiHandler = new CreateTopicHandler(this);

	/**
	 * The result returns as request 18, which decodes temp_croped_mosaic.jpg and opens the type
	 * selector.
	 */
	private void openMosaicEditor() {
		Intent intent = new Intent(this, ProMosaic.class);
		intent.putExtra("original_fileName", "temp.jpg");
		intent.putExtra("croped_filename", "temp_croped.jpg");
		startActivityForResult(intent, 18);
	}

	/**
	 * The photo is written to temp.jpg in IMAGE_TEMP_DIR, the file ProMosaic is told to read as
	 * its original.
	 */
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants.IMAGE_TEMP_DIR, "temp.jpg")));
		// Request 38 sends the photo on to ProMosaic.
		startActivityForResult(intent, 38);
	}

	// returns the visible row view, or builds one from the adapter when the row is off screen
	public View getListItemView(int position, ListView lv) {
		int first = lv.getFirstVisiblePosition();
		// With first visible position 5 and 4 children, last is 8: position 6 returns
		// getChildAt(1), while position 9 gets a new view built by the adapter.
		int last = first + lv.getChildCount() - 1;
		return (position < first || position > last) ? lv.getAdapter().getView(position, null, lv) : lv.getChildAt(
				position - first);
	}

	/**
	 * Asks a crop activity to write a JPEG named filename into IMAGE_TEMP_DIR rather than return
	 * data in the intent; the result comes back under requestCode.
	 */
	public void startCrop(Uri imageUri, int requestCode, String filename) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants.IMAGE_TEMP_DIR, filename)));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Dispatches every sub-screen result by request code; cancelled results may end the screen or
	 * drop the empty newest row, and successful ones update currentTopic or start the next step of
	 * the capture chain.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any cancelled result ends the screen when only one row exists and it has no image yet.
		if (resultCode != RESULT_OK) {
			if (topicInfos.size() <= 1 && TextUtils.isEmpty(currentTopic.topUrlKey)) {
				finish();
			}
			if (requestCode == 260 && topicInfos.size() <= 1 && TextUtils.isEmpty(currentTopic.topUrlKey)) {
				finish();
			}
			// A cancelled camera or editor step removes the row created for it if it never got an
			// image, and the previous row becomes current; with no rows left the screen finishes.
			if (requestCode == 38 || requestCode == 18) {
				if (TextUtils.isEmpty(currentTopic.topUrlKey)) {
					topicInfos.remove(currentTopic);
					int size = topicInfos.size();
					if (size > 0) {
						currentTopic = topicInfos.get(size - 1);
						topicAdapter.notifyDataSetChanged();
					} else {
						finish();
					}
				}
			}
		}
		if (resultCode == RESULT_OK) {
			// The camera result is handed to ProMosaic, and its result comes back as request
			// 18. The return keeps the remaining branches from treating this intent as a crop
			// result.
			if (requestCode == 38) {
				Intent editIntent = new Intent(this, ProMosaic.class);
				editIntent.putExtra("original_fileName", "temp.jpg");
				editIntent.putExtra("croped_filename", "temp_croped.jpg");
				editIntent.putExtra("action", "resumeCapture");
				startActivityForResult(editIntent, 18);
				return;
			}
			// Joins the "result" list with commas, so ["a", "b"] becomes "a,b"; a single entry has
			// no comma.
			String result = "";
			if (intent != null) {
				resultList = (List) intent.getSerializableExtra("result");
				if (resultList != null) {
					for (int i = 0; i < resultList.size(); i++) {
						if (i == 0) {
							result = result + resultList.get(i);
						} else {
							result = result + "," + resultList.get(i);
						}
					}
				}
			}
			// The joined result is matched to a subject by name; with no match selectedSubject
			// stays null, and that null is still stored and passed to requestKnowledgeTree.
			if (requestCode == 33) {
				List<Subject> subjectList = DataManager.getInstance().getSubjects();
				Subject selectedSubject = null;
				for (int m = 0; m < subjectList.size(); m++) {
					if (subjectList.get(m).name.equals(result)) {
						currentTopic.subjectId = subjectList.get(m).id;
						Draft draft = (Draft) intent.getSerializableExtra("topicInfo");
						if (draft != null) {
							draft.subjectId = subjectList.get(m).id;
						}
						selectedSubject = subjectList.get(m);
					}
				}
				topicAdapter.notifyDataSetChanged();
				// Grades recognised as senior or junior high are replaced by the school-level
				// string before the tree is requested; other grades pass unchanged.
				String grade = "";
				if (userInfo != null) {
					grade = userInfo.grade;
				}
				if (!TextUtils.isEmpty(grade)) {
					if (DialogUtils.isSeniorHigh(this, grade)) {
						grade = getResources().getString(R.string.str_senior_high_school);
					} else if (DialogUtils.isJuniorHigh(this, grade)) {
						grade = getResources().getString(R.string.str_junior_high_school);
					}
				}
				this.selectedSubject = selectedSubject;
				topicDb.requestKnowledgeTree(this, selectedSubject, grade, requestListener);
			} else if (requestCode == 53 || requestCode == 21 || requestCode == 23 || requestCode == 24
					|| requestCode == 54) {
				// Each extra is copied only when present, so one sub-screen can return a single
				// field without clearing the others.
				if (intent != null) {
					String topicSource = intent.getStringExtra("topicSource");
					if (topicSource != null)
						currentTopic.topicSource = topicSource;
					String topicType = intent.getStringExtra("topicType");
					if (topicType != null)
						currentTopic.topicType = topicType;
					String errorAnalyse = intent.getStringExtra("errorAnalyse");
					if (errorAnalyse != null)
						currentTopic.errorAnalyse = errorAnalyse;
					String importance = intent.getStringExtra("importance");
					if (importance != null)
						currentTopic.importance = importance;
					String customTag = intent.getStringExtra("custom_tag");
					if (customTag != null)
						currentTopic.customTag = customTag;
					topicAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == 22) {
				// The knowledge field takes the comma-joined selection from the "result" list.
				currentTopic.knowledge = result;
				topicAdapter.notifyDataSetChanged();
			}
		}
		// The camera photo at temp.jpg is cropped next, and that result comes back as request 18.
		if (resultCode == RESULT_OK && requestCode == 17) {
			Uri originalUri = Uri.fromFile(new File(Constants.IMAGE_TEMP_DIR, "temp.jpg"));
			startCrop(originalUri, 18, "temp_cropped.jpg");
		}
		// After the editor, the mosaic image is decoded, and the type selector opens as request
		// 260 before message 258 is sent.
		if (resultCode == RESULT_OK && requestCode == 18) {
			questionBitmap = decodeUriBitmap(Uri.fromFile(new File(Constants.IMAGE_TEMP_DIR, "temp_croped_mosaic.jpg")));
			if (questionBitmap == null)
				return;
			if (intent != null) {
				pendingImageUri = intent.getData();
			}
			showTypeSelect(pendingImageUri);
			Message message = new Message();
			Log.d("jiangbiao", "---------------show topic 1");
			message.what = 258;
			uiHandler.sendMessage(message);
		}
		// Same chain for the answer photo: its crop returns as request 20, which decodes the
		// answer mosaic and sends message 259.
		if (resultCode == RESULT_OK && requestCode == 19) {
			Uri uri = Uri.fromFile(new File(Constants.IMAGE_TEMP_DIR, "answer_temp.jpg"));
			startCrop(uri, 20, "answer_temp_cropped.jpg");
		}
		if (resultCode == RESULT_OK && requestCode == 20) {
			answerBitmap = decodeUriBitmap(Uri.fromFile(new File(Constants.IMAGE_TEMP_DIR, "answer_temp_croped_mosaic.jpg")));
			if (answerBitmap == null)
				return;
			Message message = new Message();
			Log.d("jiangbiao", "---------------show answer 1");
			message.what = 259;
			uiHandler.sendMessage(message);
		}
		// Stores the chosen answer type and text answer, redisplays the question and, when
		// flagged, the answer image, then reloads the knowledge tree if a subject is set.
		if (resultCode == RESULT_OK && requestCode == 260) {
			if (intent != null) {
				String topType = intent.getStringExtra("topicType");
				currentTopic.answerType = topType;
				String words = "";
				// For singleOption the selections are joined with no separator, so ["A", "C"]
				// becomes "AC"; any other type takes the textAnswer string as is.
				if ("singleOption".equals(topType)) {
					ArrayList<String> selection = intent.getStringArrayListExtra("textAnswer");
					if (selection != null)
						for (int i = 0; i < selection.size(); i++) {
							words += selection.get(i);
						}

				} else {
					words = intent.getStringExtra("textAnswer");
				}
				currentTopic.textAnswer = words;

			}
			questionBitmap = decodeUriBitmap(Uri.fromFile(new File(Constants.IMAGE_TEMP_DIR, "temp_croped_mosaic.jpg")));
			if (questionBitmap != null) {
				Message message = new Message();
				message.what = 258;
				uiHandler.sendMessage(message);
			}
			// Unlike the question image, the answer bitmap is not checked for null before message
			// 259 is sent.
			if (intent != null && intent.getBooleanExtra("hasAnswerBitmap", false)) {
				answerBitmap = decodeUriBitmap(Uri.fromFile(new File(Constants.IMAGE_TEMP_DIR,
						"answer_temp_croped_mosaic.jpg")));
				Message message = new Message();
				message.what = 259;
				uiHandler.sendMessage(message);
			}
			// The subject is matched by id here, unlike request 33, which matches by name.
			if (!TextUtils.isEmpty(currentTopic.subjectId)) {
				List<Subject> subjectList = DataManager.getInstance().getSubjects();
				Subject selectedSubject = null;
				for (int m = 0; m < subjectList.size(); m++) {
					if (subjectList.get(m).id.equals(currentTopic.subjectId)) {
						selectedSubject = subjectList.get(m);
					}
				}
				String grade = "";
				if (userInfo != null) {
					grade = userInfo.grade;
				}
				if (!TextUtils.isEmpty(grade)) {
					if (DialogUtils.isSeniorHigh(this, grade)) {
						grade = getResources().getString(R.string.str_senior_high_school);
					} else if (DialogUtils.isJuniorHigh(this, grade)) {
						grade = getResources().getString(R.string.str_junior_high_school);
					}
				}
				this.selectedSubject = selectedSubject;
				topicDb.requestKnowledgeTree(this, selectedSubject, grade, requestListener);
			}
		}
	}

	/**
	 * Opens the type selector as request 260 and passes the current action; the image URI is
	 * attached only when known.
	 */
	private void showTypeSelect(Uri targetUri) {
		Intent intent = new Intent(this, TopicTypeSelectActivity.class);
		intent.putExtra("original_fileName", "temp.jpg");
		intent.putExtra("croped_filename", "temp_croped.jpg");
		intent.putExtra("action", action);
		if (targetUri != null) {
			intent.setData(targetUri);
		}
		startActivityForResult(intent, 260);
	}

	/**
	 * Returns 1 when the image already fits; otherwise it divides the shorter side by its matching
	 * target. A 4000 wide, 3000 high image with target 800x600 takes the height branch, and
	 * round(3000 / 600) gives 5.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight, width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Two-pass decode: the first reads only the bounds to choose a sample size, and the second
	 * decodes. The stream is opened twice because the first pass consumes it. A missing file
	 * yields null.
	 */
	private Bitmap decodeSampledUri(Uri imageUri, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns null when the URI cannot be opened or read, or when decoding runs out of memory;
	 * callers test for null and stop their step.
	 */
	private Bitmap decodeUriBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			InputStream stream = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Decodes temp_cropped.jpg from IMAGE_TEMP_DIR and returns null if the file cannot be opened
	 * or read.
	 */
	public static Bitmap loadCroppedBitmap(String filePath) {
		Bitmap bitmap = null;
		try {
			FileInputStream stream = new FileInputStream(new File(Constants.IMAGE_TEMP_DIR, "temp_cropped.jpg"));
			bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Copies in chunks of Constants.BUFFER_SIZE until read returns -1, writing only the bytes
	 * actually read; neither stream is closed.
	 */
	@SuppressWarnings("unused")
	private static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[Constants.BUFFER_SIZE];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Samples by the larger ratio, truncated, then scales to exactly reqWidth by reqHeight, so the
	 * aspect ratio is not kept.
	 */
	@SuppressWarnings("unused")
	private Bitmap decodeSampledFile(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(filePath, options);
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		float widthSampleSize = 0;
		float heightSampleSize = 0;
		if (imageWidth > reqWidth || imageHeight > reqHeight) {
			widthSampleSize = (float) imageWidth / reqWidth;
			heightSampleSize = (float) imageHeight / reqHeight;
		}
		options.inJustDecodeBounds = false;
		// 4000x3000 into 1000x1000 gives ratios 4.0 and 3.0 and a sample size of 4; an image
		// already inside the target leaves 0, which BitmapFactory treats like 1.
		options.inSampleSize = (int) Math.max(widthSampleSize, heightSampleSize);
		Bitmap bitmap = new WeakReference<Bitmap>(BitmapFactory.decodeFile(filePath, options)).get();
		bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
		return bitmap;
	}

	/**
	 * Lets other classes redirect which row later sub-screen results edit.
	 */
	public void setCurrentTopic(Draft topicInfo) {
		currentTopic = topicInfo;
	}

	public Draft getCurrentTopic() {
		return currentTopic;
	}

	/**
	 * Temp images go with the activity, so any save must have copied them into DRAFT_DIR
	 * beforehand.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FileUtils.deleteDir(Constants.TOPIC_TEMP_DIR);
		FileUtils.deleteDir(Constants.IMAGE_TEMP_DIR);
		if (topicAdapter != null)
			topicAdapter.release();
		ClientApplication.getInstance().clearCache(Constants.DRAFT_DIR);
	}

	/**
	 * Keeps the newest row as a draft on exit, but only if it has an image key; rows without an
	 * image are dropped.
	 */
	private void saveTopicOnExit(Draft topicInfo) {
		if (!TextUtils.isEmpty(topicInfo.topUrlKey)) {
			if (TextUtils.isEmpty(topicInfo.topicSource)) {
				topicInfo.topicSource = getString(R.string.default_topic_source);
			}
			// Marked as a draft so it is stored as a draft, unlike saveAllTopics, which keeps the
			// row's own flag.
			topicInfo.isDraft = 1;
			topicInfo.createTime = System.currentTimeMillis();
			topicInfo.updateTime = topicInfo.createTime;
			if (userInfo.userType == 1)
				topicInfo.accountFlag = 0;
			else
				topicInfo.accountFlag = 1;
			topicInfo.userId = userInfo.userId;
			boolean topicSaved = topicDb.isTopicSaved(this, topicInfo.topUrlKey);
			// Exit saving never asks about mobile data: it uploads only on Wi-Fi and otherwise
			// flags the draft for later upload.
			if (NetworkUtils.isWifiConnected(this)) {
				UploadTopicRequest uploadTask = new UploadTopicRequest(this, topicInfo, userInfo);
				if (topicSaved)
					uploadTask.setUploadType(2);
				else
					uploadTask.setUploadType(1);
				sendRequest(uploadTask, this);
				if (!topicSaved) {
					String fileKey = FileUtils.getFileName(topicInfo.topUrlKey);
					File imageFile = new File(Constants.TOPIC_TEMP_DIR + fileKey);
					new Thread(new FileUploadTask(this, imageFile, topicInfo)).start();
					if (topicInfo.answerUrlKey != null) {
						fileKey = FileUtils.getFileName(topicInfo.answerUrlKey);
						imageFile = new File(Constants.TOPIC_TEMP_DIR + fileKey);
						new Thread(new FileUploadTask(this, imageFile, topicInfo)).start();
					}
				}
			} else
				topicInfo.needUpload = "true";
			// Unlike saveTopic, a stored topic is always updated in place and no count request is
			// sent.
			if (topicSaved) {
				topicDb.updateTopic(this, topicInfo, false);
			} else {
				topicDb.insertTopic(this, topicInfo, false);
			}
			// Must run before onClick deletes TOPIC_TEMP_DIR, or the draft's images would be lost.
			FileUtils.copyFiles(Constants.TOPIC_TEMP_DIR, Constants.DRAFT_DIR);
		}
	}
}
