/*
 * Builds one or more mistake-question drafts from photos, then saves them. Each entry starts in
 * the ProMosaic editor (request 18). Its image is decoded and a type selector opens (request 260),
 * and both steps post messages to handler. Picker results (requests 21 to 24 and 33) write into
 * currentTopic, and the rows of topicListView show the topics list by index. Saving pairs each
 * draft with the Draft tagged on its row, stores it locally and, when syncing, uploads it and its
 * images. It then copies the temp images to DRAFT_DIR and opens TopicViewActivity, because
 * onDestroy deletes the temp directories.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TopicTypeSelectActivity;
import com.pridevio.activity.TopicViewActivity;
import com.pridevio.adapter.TopicAdapter;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.http.request.TopicCountRequest;
import com.pridevio.http.request.UploadTopicRequest;
import com.pridevio.cuotiben.R;
import com.pridevio.model.Constants;
import com.pridevio.model.DataManager;
import com.pridevio.model.Draft;
import com.pridevio.model.Subject;
import com.pridevio.model.UserInfo;
import com.pridevio.network.NetworkUtils;
import com.pridevio.promosaic.ProMosaic;
import com.pridevio.service.AppService;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CreateSelfExamAnswerActivity extends BaseActivity {

	/**
	 * Dialog id shown on mobile data in place of saving at once; onCreateDialog builds the sync
	 * confirm dialog for it.
	 */
	static final int SYNC_DIALOG_ID = 1;
	private TextView backButton;
	private TextView titleView;
	TopicAdapter topicAdapter;
	private AppService topicDao;
	private Subject subject;
	private Bitmap cropBitmap;
	private Bitmap scratchBitmap;
	private Button resumeButton;
	private Button saveButton;
	private Button cancelButton;
	UserInfo userAccount;
    /**
     * One Draft per list row, kept in row order; initViews adds the first and each resume click
     * adds one more.
     */
    List<Draft> topics = new ArrayList<Draft>();
	ListView topicListView;
	/**
	 * Draft that picker results in onActivityResult write into; it is set to the newest draft on
	 * create and resume, or through setCurrentTopic.
	 */
	Draft currentTopic;
	FileUtils fileUtils;
	/**
	 * Read by saveAllTopics to choose between uploading now and marking for later upload; it is
	 * reset to false once saving is done.
	 */
	boolean syncToCloud = true;
	Bitmap questionBitmap;
	Bitmap answerBitmap;
	private List<String> selectedTexts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_topic_activity);
		initViews();
	}

	@Override
	public void onClick(View v) {

		// Back and cancel both drop every unsaved draft: the temp photo directories are deleted
		// before the screen closes.
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.btn_cancel_create:
			FileUtils.deleteDir(Constants.TOPIC_TEMP_DIR);
			FileUtils.deleteDir(Constants.IMAGE_TEMP_DIR);
			finish();
			break;
		case R.id.btn_save_create:
			// Mobile data is checked before Wi-Fi, so a mobile connection always brings up the
			// dialog rather than saving here.
			if (NetworkUtils.isMobileConnected(this)) {
				showDialog(SYNC_DIALOG_ID, null);
			} else if (NetworkUtils.isWifiConnected(this)) {
				syncToCloud = true;
				saveAllTopics();
			} else {
				syncToCloud = false;
				saveAllTopics();
			}
			break;
		case R.id.btn_resume_create:
			// state 1 and the subject are the values initViews gives the first draft.
			Draft newTopic = new Draft();
			newTopic.state = 1;
			if (subject != null)
				newTopic.subjectId = subject.id;
			
			topics.add(newTopic);
			this.currentTopic = newTopic;
			// Text shown in the rows is read into topics before the adapter refreshes, so what the
			// user typed is captured before the rows are rebuilt.
			readTopicsFromViews();
			topicAdapter.notifyDataSetChanged();
			// the new answer's photo is taken anew, not the last one's
			new File(Constants.IMAGE_TEMP_DIR, "temp.jpg").delete();
			startMosaicEditor();
			
			break;
		}
	}

	/**
	 * For each index, the Draft tagged on that row receives the fields of topics.get(i), and it is
	 * that tagged object which is uploaded and saved. Its topUrlKey and answerUrlKey therefore
	 * name the image files.
	 */
	final void saveAllTopics() {

		int topicCount = topics.size();
		Draft lastTopic = null;
		for (int i = 0; i < topicCount; i++) {
			// Rows scrolled off screen are built anew through the adapter, so every index from 0
			// to topicCount - 1 yields a view.
			View itemView = getItemView(i, topicListView);

			Draft topic = topics.get(i);

			Draft recordedTopic = (Draft) itemView
					.getTag(R.id.tag_topic_type);

			recordedTopic.textAnswer = topic.textAnswer;
			recordedTopic.topicType = topic.topicType;
			recordedTopic.knowledge = topic.knowledge;
			recordedTopic.errorAnalyse = topic.errorAnalyse;
			recordedTopic.importance = topic.importance;
			recordedTopic.state = topic.state;
			recordedTopic.remark = topic.remark;
			recordedTopic.subjectId = topic.subjectId;
			// Each draft takes its own clock reading, so drafts saved in one pass get
			// non-decreasing createTime values, and updateTime starts equal to createTime.
			recordedTopic.createTime = System.currentTimeMillis();
			recordedTopic.updateTime = recordedTopic.createTime;
			
			if (syncToCloud) {
				// needUpload holds the strings "false" and "true", not a boolean.
				recordedTopic.needUpload = "false";

				// The record goes out as a request, while each image goes up on its own new
				// thread: the question image always, the answer image only when answerUrlKey is
				// set.
				sendRequest(new UploadTopicRequest(this, recordedTopic, userAccount), this);
				
				String questionBmpName = FileUtils.getFileName(recordedTopic.topUrlKey);
				// The path is built by plain concatenation, so TOPIC_TEMP_DIR must end with a
				// separator.
				File questionBmpFile = new File(Constants.TOPIC_TEMP_DIR+questionBmpName);

				new Thread(new ImageUploadTask(this, questionBmpFile)).start();
				if(recordedTopic.answerUrlKey != null){
					String answerBmpName = FileUtils.getFileName(recordedTopic.answerUrlKey);
					File answerBmpFile = new File(Constants.TOPIC_TEMP_DIR + answerBmpName);
					new Thread(new ImageUploadTask(this, answerBmpFile)).start();
				}
			} else {
				recordedTopic.needUpload = "true";
			}
			
			// Drafts are stored locally in both branches; needUpload marks the ones still to be
			// sent.
			topicDao.saveDraft(this, recordedTopic, false);

			// The tagged draft at the last index is the one TopicViewActivity will show.
			if (i == topicCount - 1) {
				lastTopic = recordedTopic;
			}
		}
		
        // The count request carries the number of drafts saved in this pass, whatever syncToCloud
        // holds.
        TopicCountRequest request = new TopicCountRequest(userAccount.account, 2);
        request.setCount(topicCount);
		sendRequest(request, this);
		
		// Images are copied to DRAFT_DIR before the activity finishes, because onDestroy deletes
		// TOPIC_TEMP_DIR.
		FileUtils.copyFiles(Constants.TOPIC_TEMP_DIR, Constants.DRAFT_DIR);

		syncToCloud = false;

		// This screen closes before the view screen opens, and its onDestroy then clears the temp
		// directories.
		finish();

		Intent intent = new Intent(this, TopicViewActivity.class);

		if (lastTopic != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("topicInfo", lastTopic);
			List<Subject> subjectList = DataManager.getInstance().getSubjects();
			if (subjectList != null) {
				int size = subjectList.size();
				// If several subjects match, the last one wins; with no match, or a null
				// subjectId, "subjectInfo" is left out.
				for (int i = 0; i < size; i++) {
					Subject temp = subjectList.get(i);
					if (temp.id
							.equals(lastTopic.subjectId)) {
						bundle.putSerializable("subjectInfo", temp);
					}
				}
			}
			intent.putExtras(bundle);
		}

		startActivity(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case SYNC_DIALOG_ID:
			// Shown on mobile data; the confirm and cancel handlers receive this activity.
			dialog = DialogUtils.createConfirmDialog(this, "同步提示", "是否同步错题到云端",
					new OnSyncConfirm(this), new OnSyncCancel(this));
			dialog.setOnDismissListener(new SyncDialogDismissListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	// Robolectric's showDialog asks onCreateDialog(int) where Android asks the form above.
	@Override
	protected Dialog onCreateDialog(int id) {
		return onCreateDialog(id, null);
	}

	@Override
	public void handleResponse(int code, ApiCallback api) {

	}

	@Override
	public void initViews() {
		Intent intent = getIntent();

		if (intent != null)
			subject = (Subject) intent
					.getSerializableExtra("key_subject_info");

		topicDao = ClientApplication.getInstance().getAppService();
		userAccount = topicDao.getUserInfo(this);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);

		if (subject != null)
			titleView.setText(subject.name);
		else {
			titleView.setText(R.string.add_new_topics);
		}
		// The editor starts before the list and the first draft exist, but its result only arrives
		// after onCreate returns, so they are ready by then.
		startMosaicEditor();

		fileUtils = new FileUtils(this);
		fileUtils.setDirectory(Constants.DRAFT_DIR);
        
		topicListView = (ListView) findViewById(R.id.create_topic_list);
		
		// The first draft gets state 1 and the intent's subject, if any, and becomes currentTopic.
		Draft topic = new Draft();
		topic.state = 1;
		currentTopic = topic;
		if (subject != null)
			topic.subjectId = subject.id;
		
		topics.add(topic);
		
		resumeButton = (Button) findViewById(R.id.btn_resume_create);
		resumeButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.btn_save_create);
		saveButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel_create);
		cancelButton.setOnClickListener(this);
		
	}
	
	private void startMosaicEditor() {
		// Request 18: a result other than OK closes this screen, and on OK temp_croped_mosaic.jpg
		// is decoded from IMAGE_TEMP_DIR.
		Intent mosaic = new Intent(this, ProMosaic.class);
		mosaic.putExtra("original_fileName", "temp.jpg");
		mosaic.putExtra("croped_filename", "temp_croped.jpg");
		startActivityForResult(mosaic, 18);
	}
	
	@Override
	public void initData() {
	}

	/**
	 * Example: first visible position 3 with 4 children gives last = 6. Position 5 returns child
	 * 2, while position 8 returns a fresh, unattached view from adapter.getView(8, null,
	 * listView).
	 */
	public View getItemView(int pos, ListView listView) {

		final int first = listView.getFirstVisiblePosition();
		final int last = first + listView.getChildCount() - 1;
		if (pos >= first && pos <= last) {
			return listView.getChildAt(pos - first);
		} else {
			return listView.getAdapter().getView(pos, null, listView);
		}
	}
	
	/**
	 * Asks the system crop activity to write a JPEG to IMAGE_TEMP_DIR/outputName. The result comes
	 * back under requestCode.
	 */
	public void cropImage(Uri imageUri, int requestCode, String outputName){
 	   
		Intent intent = new Intent("com.android.camera.action.CROP");  
	    intent.setDataAndType(imageUri, "image/*"); 
	    intent.putExtra("crop", "true");  
	    intent.putExtra("scale", true);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants.IMAGE_TEMP_DIR, outputName)));
	    // With return-data false, the cropped image is written only to the EXTRA_OUTPUT file in
	    // IMAGE_TEMP_DIR and not returned in the Intent.
	    intent.putExtra("return-data", false);  
	    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); //jpeg
	    intent.putExtra("noFaceDetection", true); // no face detection  
	    startActivityForResult(intent, requestCode);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// A cancelled or failed image edit closes the whole screen, the first one included. A
		// picker backed out of leaves the screen and its answers as they were.
		if (resultCode != RESULT_OK) {
			if (requestCode == 18)
				finish();
			return;
		}

		// Always true here, since every other resultCode returned above.
		if (resultCode == RESULT_OK) { // success
			
			// Multiple selections are joined with commas: ["a","b","c"] becomes "a,b,c", and no
			// data or no "result" extra gives "".
			String selectText = "";
			if(data != null){
				selectedTexts = (List<String>) data.getSerializableExtra("result");
				if(selectedTexts != null){
					int selectedSize = selectedTexts.size();
					for(int i = 0; i < selectedSize; i++){
						
						if(i == 0){
							selectText += selectedTexts.get(i);
						}else{
							selectText += ","+selectedTexts.get(i);
						}
					}
				}
			}
			
			// Subjects are matched by exact name, so a comma-joined multi-selection matches none
			// and leaves subjectId unchanged; with duplicate names the last match wins.
			if(requestCode == 33){ // Select subject.
				
				Log.d("devuser", "----------selectText:"+selectText);
	        	List<Subject> dataList = DataManager.getInstance().getSubjects();
				for(int i = 0; i < dataList.size(); i++){
					if(dataList.get(i).name.equals(selectText)){
						currentTopic.subjectId = dataList.get(i).id;
					}
				}
				topicAdapter.notifyDataSetChanged();
			
			} else if(requestCode == 22){ // Select knowledge.
				currentTopic.knowledge = selectText;
				topicAdapter.notifyDataSetChanged();
			}else if(requestCode == 21){ // Select topic type.
				currentTopic.topicType = selectText;
				topicAdapter.notifyDataSetChanged();
			}else if(requestCode == 23){ // Select error analysis.
				currentTopic.errorAnalyse = selectText;
				topicAdapter.notifyDataSetChanged();
			}else if(requestCode == 24){ // Select importance.
				currentTopic.importance = selectText;
				topicAdapter.notifyDataSetChanged();
			}
		}
 		
		// The crop from request 17 is started as request 18, so its result goes through the
		// question-image branch below.
		if(requestCode == 17){
			cropImage(Uri.fromFile(new File(Constants.IMAGE_TEMP_DIR, "temp.jpg")), 18, "temp_cropped.jpg");
		}
		
		// A missing or undecodable image stops here without opening the type selector or posting
		// 0x0102.
		if (requestCode == 18) {
			questionBitmap = decodeBitmap(Uri.fromFile(new File(
					Constants.IMAGE_TEMP_DIR, "temp_croped_mosaic.jpg")));
			if (questionBitmap == null)
				return;
			openTopicTypeSelector();
			Message msg = new Message();
			msg.what = 0x0102;
			handler.sendMessage(msg);
			
		}
		// Same chain for the answer photo: request 19 crops as request 20.
		if (requestCode == 19) {
			cropImage(Uri.fromFile(new File(Constants.IMAGE_TEMP_DIR, "answer_temp.jpg")), 20, "answer_temp_cropped.jpg");
		}
		if (requestCode == 20) {
			answerBitmap = decodeBitmap(Uri.fromFile(new File(Constants.IMAGE_TEMP_DIR, "answer_temp_croped_mosaic.jpg")));

			if (answerBitmap == null)
				return;
			
			Message msg = new Message();
			msg.what = 0x0103;
			handler.sendMessage(msg);
			
		}
		// The type selector's result sets the answer type and text of currentTopic, then posts
		// 0x0103 whether or not an answer photo came with it.
		if(requestCode == 260){
			if(data != null){
				String topicType = data.getStringExtra("topicType");
				currentTopic.answerType = topicType;
				String textAnswer = "";
				// Single-option answers are concatenated without separators: ["A","C"] gives "AC".
				// Other types take the "textAnswer" string as it is.
				if("singleOption".equals(topicType)){
					ArrayList<String> singleTextAnswer = data.getStringArrayListExtra("textAnswer");
					if(singleTextAnswer != null){
						int answerCount = singleTextAnswer.size();
						for(int t = 0; t < answerCount; t++){
							textAnswer += singleTextAnswer.get(t);
						}
					}
				}else{
					textAnswer = data.getStringExtra("textAnswer");
				}
				currentTopic.textAnswer = textAnswer;
			}
			
			// an answer photo left from an earlier answer is not this one's
			answerBitmap = data != null && data.getBooleanExtra("hasAnswerBitmap", false) ? decodeBitmap(Uri.fromFile(new File(Constants.IMAGE_TEMP_DIR, "answer_temp_croped_mosaic.jpg"))) : null;
			Message msg = new Message();
			msg.what = 0x0103;
			handler.sendMessage(msg);
		}
	    
	}

	private void openTopicTypeSelector(){
        Intent intent = new Intent(this, TopicTypeSelectActivity.class);
        startActivityForResult(intent, 260);
	}
	
	/**
	 * The ratio is taken on the shorter side. For example, 4000x3000 with 800x600 requested: width
	 * is greater, so round(3000/600) = 5. An image within both limits gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
	    // 源图片的高度和宽度
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) {
	            inSampleSize = Math.round((float)height / (float)reqHeight);
	        } else {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	        }
	    }
	    return inSampleSize;
	}
	   
	/**
	 * Decodes in two passes over two streams opened on the same Uri: the first reads only the
	 * bounds into options, the second decodes at the computed sample size. Returns null if the Uri
	 * cannot be opened.
	 */
	private Bitmap decodeSampledBitmap(Uri imageUri, int width, int height){
	      
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		Bitmap scaleBitmap = null;
        try {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(
						this.getContentResolver().openInputStream(imageUri), null,
						options);
			    // 调用上面定义的方法计算inSampleSize值
				options.inSampleSize = calculateInSampleSize(options, width, height);
			    // 使用获取到的inSampleSize值再次解析图片
			    options.inJustDecodeBounds = false;
			    scaleBitmap = BitmapFactory.decodeStream(
						this.getContentResolver().openInputStream(imageUri), null,
						options);
		} catch (FileNotFoundException e) {
				e.printStackTrace();
		}
		return scaleBitmap;
		
	}
	
	/**
	 * Decodes at full size; returns null if the file cannot be opened (FileNotFoundException is an
	 * IOException) or cannot be decoded.
	 */
	private Bitmap decodeBitmap(Uri imageUri){
	      
		Bitmap bitmap = null;
        try {
				InputStream input = this.getContentResolver().openInputStream(imageUri);
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
		} catch (IOException e) {
				e.printStackTrace();
		}
		
		return bitmap;
		
	}
	
	/**
	 * Reads IMAGE_TEMP_DIR/temp_cropped.jpg and returns null if it cannot be opened or decoded.
	 */
	public static Bitmap loadCroppedBitmap(String filePath) {

		Bitmap croppedBitmap = null;
		try {
			InputStream input = new FileInputStream(new File(Constants.IMAGE_TEMP_DIR,
					"temp_cropped.jpg"));
			croppedBitmap = BitmapFactory.decodeStream(input);
			input.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return croppedBitmap;

	}
	
	/**
	 * Only bytesRead bytes are written per pass, so short reads are copied correctly. Neither
	 * stream is closed here; the caller keeps them.
	 */
	private static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[Constants.BUFFER_SIZE];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
	
	/**
	 * Example: 3000x2000 into 600x400 gives scales 5 and 5, so inSampleSize 5 decodes about
	 * 600x400, which is then scaled to exactly 600x400. An image already within bounds leaves both
	 * scales at 0, which BitmapFactory treats as 1.
	 */
	private Bitmap decodeScaledFile(String filePath, int width, int height) {

		BitmapFactory.Options imageOptions = new BitmapFactory.Options();

		imageOptions.inJustDecodeBounds = true;
		imageOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(filePath, imageOptions);

		int imageWidth = imageOptions.outWidth;
		int imageHeight = imageOptions.outHeight;

		float widthScale = 0;
		float heightScale = 0;

		if (imageWidth > width || imageHeight > height) {
			widthScale = (float) imageWidth / (float) width;
			heightScale = (float) imageHeight / (float) height;
		}

		imageOptions.inJustDecodeBounds = false;
		imageOptions.inSampleSize = (int) Math.max(widthScale, heightScale);

		WeakReference<Bitmap> weakBitmap = new WeakReference<Bitmap>(BitmapFactory.decodeFile(filePath, imageOptions));

		return Bitmap.createScaledBitmap(weakBitmap.get(), width, height, true);
	}
	
	public void setCurrentTopic(Draft currentTopic){
		this.currentTopic = currentTopic;
	}
	
	/**
	 * Receives 0x0102 after a question image is decoded and 0x0103 after the answer step, both
	 * posted from onActivityResult.
	 */
	public Handler handler = new CreateTopicHandler(this);
	
	@Override
	protected void onDestroy() {
	    	super.onDestroy();
	    	FileUtils.deleteDir(Constants.TOPIC_TEMP_DIR);
	    	FileUtils.deleteDir(Constants.IMAGE_TEMP_DIR);
	}
	
	/**
	 * Copies each row's shown values into the draft at the same index. The subject name is mapped
	 * back to an id by exact match (last match wins, none leaves it unchanged); type, knowledge,
	 * error analysis, importance and remark are copied as text.
	 */
	private void readTopicsFromViews(){
		int topicCount = topics.size();
		List<Subject> dataList = DataManager.getInstance().getSubjects();
        for (int i = 0; i < topicCount; i++) {
        	View itemView = getItemView(i, topicListView);
			TopicAdapter.ViewHolder viewHolder = (TopicAdapter.ViewHolder) itemView.getTag();
			Draft topic = topics.get(i);
			for(int y = 0; y < dataList.size(); y++){
				String subjectName = ((TextView) viewHolder.subjectView.findViewById(R.id.topic_subject)).getText()
						.toString();
		        	if(dataList.get(y).name.equals(subjectName)){
		        		topic.subjectId= dataList.get(y).id;
		        }
			}
			topic.topicType = ((TextView) viewHolder.typeView.findViewById(R.id.topic_type)).getText()
					.toString();
			topic.knowledge = ((TextView) viewHolder.knowledgeView.findViewById(R.id.topic_knowledge)).getText()
					.toString();
			topic.errorAnalyse = ((TextView) viewHolder.errorAnalyseView.findViewById(R.id.topic_error_analyse)).getText()
					.toString();
			topic.importance = ((TextView) viewHolder.importanceView.findViewById(R.id.topic_importance)).getText()
					.toString();
			
			topic.remark = viewHolder.remarkText.getText().toString();
        	
        }
	}
	
    
}
