/*
 * Loads the panel's items into its table model, then sets the four column widths and the header
 * renderers.
 */
package com.elrorio.ftpapplet;

class ShowItemsTask implements Runnable {

	final FileTablePanel panel;


	ShowItemsTask(FileTablePanel panel){
		this.panel=panel;
	}
	

	public void run(){
		panel.tableModel.setItems(panel.items);
		double[] col = new double[4];
		col[0]=8;
		col[1]=48;
		col[2]=19;
		col[3]=25;
		panel.setColumnWidths(col);
		panel.applyHeaderRenderers();

	}
}
