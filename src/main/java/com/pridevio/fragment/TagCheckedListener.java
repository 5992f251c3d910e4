package com.pridevio.fragment;

import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pridevio.cuotiben.R;
import com.pridevio.model.Subject;

/**
 * Shows the checked subject's tab of MyTopicFragment: hides the other tabs and makes the
 * subject's SubjectChineseFragment the first time it is checked. The radio ids are
 * MyTopicFragment's subject ids, 0 (chinese) to 8 (geography).
 */
class TagCheckedListener implements RadioGroup.OnCheckedChangeListener {
	private final MyTopicFragment owner;

	TagCheckedListener(MyTopicFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId < 0 || checkedId > 8)
			return;
		owner.currentIndex = checkedId;
		Subject subject = null;
		String name = ((RadioButton) group.findViewById(checkedId)).getText().toString();
		for (Subject each : owner.subjects)
			if (each.name.equals(name))
				subject = each;
		FragmentTransaction transaction = owner.childFragmentManager.beginTransaction();
		MyTopicFragment.hideChildren(owner, transaction);
		switch (checkedId) {
		case 0:
			owner.chineseFragment = show(transaction, owner.chineseFragment, subject);
			break;
		case 1:
			owner.mathFragment = show(transaction, owner.mathFragment, subject);
			break;
		case 2:
			owner.englishFragment = show(transaction, owner.englishFragment, subject);
			break;
		case 3:
			owner.physicsFragment = show(transaction, owner.physicsFragment, subject);
			break;
		case 4:
			owner.chemistryFragment = show(transaction, owner.chemistryFragment, subject);
			break;
		case 5:
			owner.biologyFragment = show(transaction, owner.biologyFragment, subject);
			break;
		case 6:
			owner.politicsFragment = show(transaction, owner.politicsFragment, subject);
			break;
		case 7:
			owner.historyFragment = show(transaction, owner.historyFragment, subject);
			break;
		default:
			owner.geographyFragment = show(transaction, owner.geographyFragment, subject);
			break;
		}
		transaction.commit();
	}

	/** Shows the tab, adding it to the container first if it does not exist yet. */
	private static SubjectChineseFragment show(FragmentTransaction transaction,
			SubjectChineseFragment child, Subject subject) {
		if (child == null) {
			child = SubjectChineseFragment.newInstance(subject);
			transaction.add(R.id.my_topic_container, child);
		}
		transaction.show(child);
		return child;
	}
}
