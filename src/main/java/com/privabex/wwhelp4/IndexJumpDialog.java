package com.privabex.wwhelp4;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The modal dialog that lets the user pick one of the links of an index entry, listed by document
 * title and book name. The constructor shows it and returns when it closes.
 */
public class IndexJumpDialog extends Dialog implements ActionListener {
	private List mList;
	private Vector mLinks = new Vector();
	private WWHLinkBase mSelectedLink;

	/**
	 * Lists the links whose book index is not -1; the book name is left out when singleBook and
	 * searchNoBook is null or true, as in the search results.
	 */
	public IndexJumpDialog(Frame parent, WWHelp.MasterHandler strings, WWHColl coll, Vector links, boolean singleBook, Boolean searchNoBook) {
		super(parent, strings.getString("IndexDisplayButtonLabel"), true);
		boolean noBook = singleBook && (searchNoBook == null || searchNoBook.booleanValue());
		mList = new List(Math.min(links.size(), 10)) {
			public Dimension getPreferredSize() {
				Dimension size = super.getPreferredSize();
				FontMetrics fm = getFontMetrics(getFont());
				for (int i = 0; i < getItemCount(); i++) {
					size.width = Math.max(size.width, fm.stringWidth(getItem(i)) + 40);
				}
				return size;
			}
		};
		for (Enumeration e = links.elements(); e.hasMoreElements();) {
			WWHLinkBase link = (WWHLinkBase)e.nextElement();
			if (link.mBookIndex != -1) {
				WWHBook book = (WWHBook)coll.mBooks.elementAt(link.mBookIndex);
				String title = (String)book.mDocuments.get(link.mBookIndex + "," + link.mFileIndex);
				mList.add(noBook ? title : title + " - " + book.mName);
				mLinks.addElement(link);
			}
		}
		mList.select(0);
		mList.addActionListener(this);
		Button button = new Button(getTitle());
		button.addActionListener(this);
		Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(button);
		add(mList, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	/**
	 * The button, or a double click on a row, chooses the selected link.
	 */
	public void actionPerformed(ActionEvent e) {
		int i = mList.getSelectedIndex();
		if (i != -1) {
			mSelectedLink = (WWHLinkBase)mLinks.elementAt(i);
			dispose();
		}
	}

	public boolean completed() {
		return mSelectedLink != null;
	}

	public WWHLinkBase getSelectedLink() {
		return mSelectedLink;
	}
}
