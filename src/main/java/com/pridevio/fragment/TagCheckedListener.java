/*
 * On a radio check, records the index and finds the Subject whose name equals the button's text.
 * In one transaction it hides every child tab, then shows the tab for that id, creating it on
 * first use. The fragment returned is stored back in the matching MyTopicFragment field, so each
 * subject's tab is made once and reused afterwards.
 */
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
		// Ids outside 0 to GEOGRAPHY_ID are ignored, such as -1 when the group is cleared.
		if (checkedId < 0 || checkedId > MyTopicFragment.GEOGRAPHY_ID)
			return;
		owner.currentIndex = checkedId;
		Subject subject = null;
		String name = ((RadioButton) group.findViewById(checkedId)).getText().toString();
		// The last subject with a matching name wins; with none, subject stays null and is what a
		// newly made tab receives.
		for (Subject each : owner.subjects)
			if (each.name.equals(name))
				subject = each;
		FragmentTransaction transaction = owner.childFragmentManager.beginTransaction();
		// Hiding all tabs first leaves only the tab shown below visible once the transaction
		// commits.
		MyTopicFragment.hideChildren(owner, transaction);
		switch (checkedId) {
		case MyTopicFragment.CHINESE_ID:
			owner.chineseFragment = show(transaction, owner.chineseFragment, subject);
			break;
		case MyTopicFragment.MATH_ID:
			owner.mathFragment = show(transaction, owner.mathFragment, subject);
			break;
		case MyTopicFragment.ENGLISH_ID:
			owner.englishFragment = show(transaction, owner.englishFragment, subject);
			break;
		case MyTopicFragment.PHYSICS_ID:
			owner.physicsFragment = show(transaction, owner.physicsFragment, subject);
			break;
		case MyTopicFragment.CHEMISTRY_ID:
			owner.chemistryFragment = show(transaction, owner.chemistryFragment, subject);
			break;
		case MyTopicFragment.BIOLOGY_ID:
			owner.biologyFragment = show(transaction, owner.biologyFragment, subject);
			break;
		case MyTopicFragment.POLITICS_ID:
			owner.politicsFragment = show(transaction, owner.politicsFragment, subject);
			break;
		case MyTopicFragment.HISTORY_ID:
			owner.historyFragment = show(transaction, owner.historyFragment, subject);
			break;
		// With the nine ids 0 to 8, only GEOGRAPHY_ID is left for the default case after the range
		// check.
		default:
			owner.geographyFragment = show(transaction, owner.geographyFragment, subject);
			break;
		}
		transaction.commit();
	}

	/** Shows the tab, adding it to the container first if it does not exist yet. */
	private static SubjectChineseFragment show(FragmentTransaction transaction,
			SubjectChineseFragment child, Subject subject) {
		// subject is used only when the tab is created; an existing tab keeps the subject it was
		// made with.
		if (child == null) {
			child = SubjectChineseFragment.newInstance(subject);
			transaction.add(R.id.my_topic_container, child);
		}
		transaction.show(child);
		return child;
	}
}
