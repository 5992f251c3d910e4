/*
 * Sends subject and grade to the knowledge path and turns the answer's nodes into IdNode entries
 * of id, parentId and name. getFailureCode also gives 151, so 152 alone marks success.
 */
package com.pridevio.http.request;

import com.pridevio.model.Subject;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.tree.IdNode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the knowledge points of a subject for a school level (the grade label, e.g. 高中): 152
 * with the nodes, 151 when there are none or they cannot be had.
 */
public class KnowledgeTreeRequest extends ApiCallback {
	private List<IdNode> knowledgeNodes;

	public KnowledgeTreeRequest(Subject subject, String grade) {
		// A null subject sends an empty subject id instead of failing.
		params.put("subject", subject != null ? subject.id : "");
		params.put("grade", grade);
	}

	@Override
	protected String getPath() {
		return "knowledge";
	}

	@Override
	protected int parseResponse(JSONObject answer) throws JSONException {
		JSONArray nodes = answer.optJSONArray("nodes");
		// An answer of result ok with an empty nodes array counts as 151, the same as a failed
		// request.
		if (!"ok".equals(answer.optString("result")) || nodes == null || nodes.length() == 0)
			return 151;
		knowledgeNodes = new ArrayList<IdNode>();
		for (int i = 0; i < nodes.length(); i++) {
			JSONObject node = nodes.getJSONObject(i);
			// getString throws JSONException when a node lacks id, parentId or name, so one bad
			// node fails the whole parse. The list built so far stays in knowledgeNodes.
			knowledgeNodes.add(new IdNode(node.getString("id"), node.getString("parentId"),
					node.getString("name")));
		}
		return 152;
	}

	@Override
	protected int getFailureCode() {
		return 151;
	}

	/** The nodes of the answer 152, in the server's order; null before. */
	public List<IdNode> getKnowledgeNodes() {
		return knowledgeNodes;
	}
}
