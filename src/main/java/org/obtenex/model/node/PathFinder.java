/*
 * Computes the state of one ReferenceNode relative to another through their shared ancestor in the
 * node tree. getLocalStateInternal takes two shortcuts, then chains parent-relative states down
 * each branch below that ancestor and joins the reversed base branch to the target branch.
 */
package org.obtenex.model.node;

import java.util.ArrayList;
import java.util.List;

import org.obtenex.model.ModelException;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.unit.StateVector;

public class PathFinder {

	/**
	 * Returns the chain root first and rn last, because each insert at index 0 reverses the upward
	 * walk.
	 */
	private static List<ReferenceNode> getAncestorPath(ReferenceNode rn) {
		List<ReferenceNode> path = new ArrayList<ReferenceNode>();
		path.add(0, rn);
		while (rn.getBase() != null) {
			rn = rn.getBase();
			path.add(0, rn);
		}
		return path;
	}

	public static StateVector getLocalState(ReferenceNode base, ReferenceNode target, JulianDate time)
			throws ModelException {
		return getLocalStateInternal(base, target, time);
	}

	private static StateVector getLocalStateInternal(ReferenceNode base, ReferenceNode target, JulianDate time)
			throws ModelException {
		if (target == base) {
			return StateVector.nullState();
		}

		if (target.getBase() == base) {
			return target.getState(time);
		}

		List<ReferenceNode> ourPath = getAncestorPath(base);
		List<ReferenceNode> remotePath = getAncestorPath(target);
		int commonParentLevel = 0;
		// Keeps the deepest index where both chains hold the same node; for Sun→Earth and Sun→Mars
		// it stays 0.
		for (int i = 0; i < Math.min(ourPath.size(), remotePath.size()); i++) {
			if (ourPath.get(i) == remotePath.get(i)) {
				commonParentLevel = i;
			} else {
				break;
			}
		}

		// Stays null when the target is itself an ancestor of base, since no target-branch nodes
		// lie below the common level.
		StateVector remote = null;
		for (int i = commonParentLevel + 1; i < remotePath.size(); i++) {
			StateVector tmp = remotePath.get(i).getState(time);
			remote = StateVector.coalesce(remote, tmp);
		}

		StateVector local = null;
		for (int i = commonParentLevel + 1; i < ourPath.size(); i++) {
			StateVector tmp = ourPath.get(i).getState(time);
			local = StateVector.coalesce(local, tmp);
		}

		local = StateVector.reverse(local);

		return StateVector.coalesce(local, remote);
	}
}
