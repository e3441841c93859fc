/* Stand-in for the host platform: framework collections (Treex). */
package com.fenvoza.framework.collection;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;

/**
 * Tree under a root node that holds no data; iterated depth first, root first.
 */
public class Treex<T> implements Iterable<Treex.TreeNode<T>> {
	private final TreeNode<T> root = new TreeNode<>(null, null);

	/** Rows linked by ID/ParentID; a row whose parent is not in the table hangs from the root. */
	public static Treex<DataRow> dataTableToTree(DataTable dt) {
		Treex<DataRow> tree = new Treex<>();
		Map<String, DataRow> rows = new Mapx<>();
		for (DataRow dr : dt) {
			rows.put(dr.getString("ID"), dr);
		}
		Map<String, TreeNode<DataRow>> nodes = new Mapx<>();
		for (DataRow dr : dt) {
			addNode(tree, dr, rows, nodes);
		}
		return tree;
	}

	private static TreeNode<DataRow> addNode(Treex<DataRow> tree, DataRow dr, Map<String, DataRow> rows,
			Map<String, TreeNode<DataRow>> nodes) {
		TreeNode<DataRow> node = nodes.get(dr.getString("ID"));
		if (node == null) {
			DataRow parentRow = rows.get(dr.getString("ParentID"));
			TreeNode<DataRow> parent = parentRow == null || parentRow == dr ? tree.getRoot()
					: addNode(tree, parentRow, rows, nodes);
			node = parent.addChild(dr);
			nodes.put(dr.getString("ID"), node);
		}
		return node;
	}

	public TreeNode<T> getRoot() {
		return root;
	}

	@Override
	public TreeIterator<T> iterator() {
		return new TreeIterator<>(root);
	}

	/** A node: its data and its children in order. */
	public static class TreeNode<T> {
		private final T data;
		private final TreeNode<T> parent;
		private final TreeNodeList<T> children = new TreeNodeList<>();

		private TreeNode(T data, TreeNode<T> parent) {
			this.data = data;
			this.parent = parent;
		}

		public T getData() {
			return data;
		}

		public TreeNodeList<T> getChildren() {
			return children;
		}

		public boolean isRoot() {
			return parent == null;
		}

		/** Appends a child holding data and returns it. */
		public TreeNode<T> addChild(T data) {
			TreeNode<T> child = new TreeNode<>(data, this);
			children.add(child);
			return child;
		}
	}

	/** The children of a node. */
	public static class TreeNodeList<T> extends ArrayList<TreeNode<T>> {
		private static final long serialVersionUID = 1L;
	}

	/** Depth-first walk, usable directly in a for-each. */
	public static class TreeIterator<T> implements Iterator<TreeNode<T>>, Iterable<TreeNode<T>> {
		private final Deque<TreeNode<T>> stack = new ArrayDeque<>();

		TreeIterator(TreeNode<T> root) {
			stack.push(root);
		}

		@Override
		public boolean hasNext() {
			return !stack.isEmpty();
		}

		@Override
		public TreeNode<T> next() {
			if (stack.isEmpty()) {
				throw new NoSuchElementException();
			}
			TreeNode<T> node = stack.pop();
			for (int i = node.children.size() - 1; i >= 0; i--) {
				stack.push(node.children.get(i));
			}
			return node;
		}

		@Override
		public Iterator<TreeNode<T>> iterator() {
			return this;
		}
	}
}
