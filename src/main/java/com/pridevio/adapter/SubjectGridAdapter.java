/*
 * Fills the subject grid with one TextView cell per subject, showing its name and an icon chosen
 * from its id, followed by one extra "add" cell. The list is shown by reference, so the cell count
 * follows its size plus one. Cells come from two layouts, and a recycled cell is reused only when
 * it is of the kind needed, which its tag tells: the Subject for a subject cell, null for the add
 * cell.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.model.Subject;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the subject grid. A null entry stands for the "add" cell rather than a subject;
 * the grid ends with that cell.
 */
public class SubjectGridAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so before setSubjects the grid has a single cell, the "add" cell.
     * Package-private, so code in this package can replace it directly.
     */
    List<Subject> subjects = new ArrayList<Subject>();

    private final LayoutInflater inflater;

    /**
     * Used only to load the icons.
     */
    private Context context;

    public SubjectGridAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * A null argument is ignored and the current list stays. The caller's list is kept by
     * reference, so later changes to it show up here.
     */
    public void setSubjects(List<Subject> subjects) {
        if (subjects != null)
            this.subjects = subjects;

    }

    @Override
    public int getCount() {
        // For three subjects the count is 4: positions 0 to 2 are subjects and position 3 is the
        // "add" cell. A null list gives no cells at all.
        return subjects != null ? subjects.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // The "add" cell, past the subjects, has no item.
        return subjects != null && position < subjects.size() ? subjects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a subject when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Logged at verbose level on every call, so it fires once for each cell drawn.
        Log.v("Bill", "getView posintion");
        // Unlike getCount, this expects subjects to be non-null; any position at or past the size
        // becomes the "add" cell.
        Subject subject = position < subjects.size() ? subjects.get(position) : null;
        // A recycled view of the other kind (its tag null for the "add" cell) is not reused, so
        // each cell gets the layout of what it shows.
        if (view == null || (subject == null) != (view.getTag() == null)) {
            if (subject == null) {
                view = inflater.inflate(R.layout.subject_add_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.subject_item, parent, false);
            }
        }
        // Both layouts must have a TextView as their root view, or this cast fails.
        TextView txtView = (TextView) view;

        if (subject != null) {
            // The subject's id, not its name, selects the icon.
            applySubjectIcon(txtView, subject.id);
            txtView.setText(subject.name);
        } else {
            // A null entry stands for the "add" item
            txtView.setText("添加");
        }
        // The tag holds the row's Subject, or null for the "add" cell.
        view.setTag(subject);
        return view;
    }

    /**
     * Sets the top drawable from the subject type string. A null or unknown type gets the
     * subject_new icon, the same as "new". Type "parent" maps to subject_parents.
     */
    private void applySubjectIcon(TextView txtView, String subjectType) {
        // Each comparison calls equals on the constant, so a null type reaches the last branch
        // without an exception. Matching is case-sensitive: "math" gets subject_math, while "Math"
        // gets subject_new.
        if ("chinese".equals(subjectType)) {
            txtView.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.subject_chinese), null, null);
        } else if ("math".equals(subjectType)) {
            txtView.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.subject_math), null, null);
        } else if ("physics".equals(subjectType)) {
            txtView.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.subject_physics), null, null);
        } else if ("english".equals(subjectType)) {
            txtView.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.subject_english), null, null);
        } else if ("chemistry".equals(subjectType)) {
            txtView.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.subject_chemistry), null, null);
        } else if ("geography".equals(subjectType)) {
            txtView.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.subject_geography), null, null);
        } else if ("biology".equals(subjectType)) {
            txtView.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.subject_biology), null, null);
        } else if ("history".equals(subjectType)) {
            txtView.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.subject_history), null, null);
        } else if ("politics".equals(subjectType)) {
            txtView.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.subject_politics), null, null);
        } else if ("new".equals(subjectType)) {
            txtView.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.subject_new), null, null);
        } else if ("parent".equals(subjectType)) {
            txtView.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.subject_parents), null, null);
        } else if ("number_one".equals(subjectType)) {
            txtView.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.subject_number_one), null, null);
        } else {
            txtView.setCompoundDrawablesWithIntrinsicBounds(null,
                    context.getResources().getDrawable(R.drawable.subject_new), null, null);
        }
    }

}
