/*
 * Lets the user mark one subject in a grid and then open CreateTopicActivity with that subject and
 * a topicType of singleOption or otherOption. initViews takes the subject list from DataManager,
 * the default subjects for a guest. When none are cached, it sends a LoadRequest whose callback
 * reloads them and calls initData. initData builds the name list, one checked flag per subject and
 * the grid adapter. onItemClick keeps at most one flag set, and onClick reads that flag to fill
 * the intent, while the back view just finishes.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.model.DataManager;
import com.pridevio.model.RequestListener;
import com.pridevio.model.Subject;
import com.pridevio.model.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.LoadRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one subject from a grid, then opens CreateTopicActivity with that subject
 * and a question type.
 */
public class SelectSubjectAndQuestionTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private GridView gridView;
    /**
     * Parallel to subjectNames and subjectChecked: index i in each refers to the same subject.
     */
    private List<Subject> subjects;
    private List<String> subjectNames = new ArrayList<>();
    // empty until the subjects are known, so a tap while they load finds none checked
    private boolean[] subjectChecked = new boolean[0];
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_sub_and_question_type);
        initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		String subjectName = "";
		Intent intent = new Intent(context, CreateTopicActivity.class);
		// Takes the subject at the set flag; if several were set the last would win, though
		// onItemClick leaves at most one. Example: flags false, true, false put
		// subjectNames.get(1) in subjectName and subjects.get(1) in the extra.
		for(int i = 0 ; i < subjectChecked.length; i++){
			if(subjectChecked[i]){
				subjectName = subjectNames.get(i);
				intent.putExtra("key_subject_info", subjects.get(i));
			}
		}
		switch (v.getId()) {
		case R.id.tv_select_single_option:
			// With no flag set, subjectName stays empty and a toast asks the user to choose a
			// subject; a chosen subject whose name is empty is handled the same way.
			if(TextUtils.isEmpty(subjectName)){
				Toast.makeText(context, "请选择学科", Toast.LENGTH_SHORT).show();
			}else{
				intent.putExtra("topicType", "singleOption");
				this.startActivity(intent);
			}
			break;
		case R.id.tv_select_other_option:
			if(TextUtils.isEmpty(subjectName)){
				Toast.makeText(context, "请选择学科", Toast.LENGTH_SHORT).show();
			}else{
				intent.putExtra("topicType", "otherOption");
				this.startActivity(intent);
			}
			break;
		case R.id.tv_select_back:
			finish();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView  tv = (TextView) view;
		// A tap toggles the cell, so a second tap on the checked subject clears it and leaves none
		// chosen.
		subjectChecked[position] = !subjectChecked[position];
		if(subjectChecked[position]){
			tv.setTextColor(this.getResources().getColor(R.color.blue));
			for(int i = 0 ; i < subjectChecked.length; i++){
				if(i != position && subjectChecked[i]){
					// The flag is cleared even when the cell is off screen; only a visible cell
					// has its color reset. Example: with position 4 the first visible cell,
					// subject 6 is child 2.
					subjectChecked[i] = false;
					// getChildAt takes a visible-child index; a cell scrolled out of sight has none.
					TextView hideTv = (TextView) gridView.getChildAt(i - gridView.getFirstVisiblePosition());
					if (hideTv != null)
						hideTv.setTextColor(this.getResources().getColor(R.color.black));
				}
			}
		}else{
			tv.setTextColor(this.getResources().getColor(R.color.black));
		}

	}

	@Override
	public void handleResponse(int action, ApiCallback result) {

	}

	@Override
	public void initViews() {
		context = this;
        // Must be loaded before initData, which reads subjects to build the names. A guest gets
        // the default subjects; a signed-in user's are loaded first when none are cached.
        UserInfo user = ClientApplication.getInstance().getAppService().getUserInfo(this);
        subjects = user == null ? DataManager.getInstance().getDefaultSubjects()
                : DataManager.getInstance().getSubjects();
        if (subjects == null)
            sendRequest(new LoadRequest(user.userId, 1, user), new RequestListener() {
                @Override
                public void handleResponse(int code, ApiCallback request) {
                    // Runs once the load request answers: subjects is read again from DataManager
                    // and initData fills the grid. If it is still null, initData returns and the
                    // grid stays empty.
                    subjects = DataManager.getInstance().getSubjects();
                    initData();
                }
            });
        ((TextView)findViewById(R.id.tv_select_back)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_select_single_option)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_select_other_option)).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gv_create_topic);

        gridView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
        if (subjects == null)
            return;
        // Names are appended, not replaced, so each call adds to whatever subjectNames already
        // holds.
        for(int i = 0 ; i < subjects.size(); i++){
            subjectNames.add(subjects.get(i).name);
        }
        // Recreating the array clears any earlier choice and sizes it to the names; for example, 5
        // names give 5 unchecked flags.
        subjectChecked = new boolean[subjectNames.size()];
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
        		this, R.layout.dialog_text_view, subjectNames);
        gridView.setAdapter(adapter);
	}

}
