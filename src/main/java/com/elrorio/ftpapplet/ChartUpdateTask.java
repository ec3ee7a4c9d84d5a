package com.elrorio.ftpapplet;

class ChartUpdateTask implements Runnable {

	final FileTablePanel chartPanel;


	ChartUpdateTask(FileTablePanel chartPanel){
		this.chartPanel=chartPanel;
	}
	

	public void run(){
		chartPanel.tableModel.setItems(chartPanel.items);
		double[] col = new double[4];
		col[0]=8;
		col[1]=48;
		col[2]=19;
		col[3]=25;
		chartPanel.setColumnWidths(col);
		chartPanel.applyHeaderRenderers();

	}
}
