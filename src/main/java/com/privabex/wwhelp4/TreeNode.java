package com.privabex.wwhelp4;

import java.awt.Image;

/**
 * A node of the Contents tree (TreeView): its text, its images for the collapsed and expanded
 * states, the link record it opens, and the links to its parent, first child and next sibling.
 */
public class TreeNode {
	// Image file names from the TOC, kept until the end tag shows whether the item has children.
	public String collapsedIcon;
	public String expandedIcon;
	String mText;
	Image mCollapsedImage;
	Image mExpandedImage;
	boolean mExpanded;
	TreeNode mParent;
	TreeNode mChild;
	TreeNode mSibling;
	private Object mDataObject;

	public TreeNode() {
		this("");
	}
	public TreeNode(String text) {
		mText = text;
	}
	public TreeNode(String text, TreeView tree) {
		this(text);
	}
	public TreeNode getParent() {
		return mParent;
	}
	public TreeNode getChild() {
		return mChild;
	}
	public TreeNode getSibling() {
		return mSibling;
	}
	/**
	 * Opens the node; the tree shows its children when it next repaints.
	 */
	public void expand() {
		mExpanded = true;
	}
	public Object getDataObject() {
		return mDataObject;
	}
	public void setDataObject(Object data) {
		mDataObject = data;
	}
	public void setText(String text) {
		mText = text;
	}
	public void setCollapsedImage(Image image) {
		mCollapsedImage = image;
	}
	public void setExpandedImage(Image image) {
		mExpandedImage = image;
	}
	Image getImage() {
		return mExpanded ? mExpandedImage : mCollapsedImage;
	}
	int getDepth() {
		int depth = 0;
		for (TreeNode p = mParent; p != null; p = p.mParent) {
			depth++;
		}
		return depth;
	}
}
