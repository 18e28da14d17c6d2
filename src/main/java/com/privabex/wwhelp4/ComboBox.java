package com.privabex.wwhelp4;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.Vector;

/**
 * The search query box: a text field, and an arrow button at its right that drops down the
 * earlier queries; choosing one puts it in the box. Enter in the box starts the search as the
 * Go button does.
 */
public class ComboBox extends Panel {
	public TextField editBox = new TextField();
	public Button arrow = new Button("v");
	public Vector list = new Vector();
	PopupMenu mMenu = new PopupMenu();
	WWHelp mOwner;
	ActionListener mPick = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			editBox.setText(e.getActionCommand());
		}
	};

	public ComboBox(WWHelp owner) {
		mOwner = owner;
		setLayout(new BorderLayout());
		add(editBox, BorderLayout.CENTER);
		add(arrow, BorderLayout.EAST);
		add(mMenu);
		editBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mOwner.SGoButton_ActionPerformed(null);
			}
		});
		arrow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mMenu.show(editBox, 0, editBox.getSize().height);
			}
		});
	}
	public void setEditable(boolean editable) throws PropertyVetoException {
		editBox.setEditable(editable);
	}
	public String getText() {
		return editBox.getText();
	}
	public void addItem(String item) {
		list.addElement(item);
		MenuItem menuItem = new MenuItem(item);
		menuItem.addActionListener(mPick);
		mMenu.add(menuItem);
	}
}
