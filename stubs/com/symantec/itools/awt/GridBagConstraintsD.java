// Stand-in for the GUI builder's GridBagConstraintsD (a vendor library not on any registry).
package com.symantec.itools.awt;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * GridBagConstraints made in one call with all eleven values, as fSetup lays out the tabs.
 */
public class GridBagConstraintsD extends GridBagConstraints {
	public GridBagConstraintsD(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty,
			int anchor, int fill, Insets insets, int ipadx, int ipady) {
		super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
	}
}
