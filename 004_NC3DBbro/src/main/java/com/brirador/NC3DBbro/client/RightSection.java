/*
 * Builds a two-part panel for one data source: a grid listing its records above a details pane for
 * the clicked record. The constructor connects the grid's click handler to the pane's editor form
 * and viewer, stacks the two sections, starts the first fetch and draws itself. updateUI later
 * swaps in another data source and reloads both parts, so the stored field, the grid and the pane
 * stay on the same source.
 */
package com.brirador.NC3DBbro.client;

import com.brirador.NC3DBbro.client.ds.BDataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

public class RightSection extends SectionStack {
	
	private ListGrid itemList;
	private ItemDetailTabPane detailPane;
	
	BDataSource dataSource;
	
	public RightSection(final BDataSource dataSource){
		this.dataSource = dataSource;

		//init list grid
		this.itemList = new ListGrid();
		this.itemList.setDataSource(dataSource);
	
		//config detail pane
		this.itemList.addRecordClickHandler(new RecordClickHandler() {
		  public void onRecordClick(RecordClickEvent event) {
			  // load the clicked record into the editor form and the viewer
			  final Record record = event.getRecord();
			  detailPane.editorForm.editRecord(record);
			detailPane.itemViewer.viewSelectedData(itemList);

		  }
		}); 
	  
		this.detailPane= new ItemDetailTabPane(dataSource,this.itemList,this);	
	
	    // MULTIPLE lets both sections stay expanded at once, so the list and the details show
	    // together.
	    setVisibilityMode(VisibilityMode.MULTIPLE);
	    setAnimateSections(true);
	    setOverflow(Overflow.HIDDEN);
	    
	    SectionStackSection listSection = new SectionStackSection();
	    listSection.setTitle("Items List");
	    listSection.setExpanded(true);
	    listSection.setItems(itemList);

	    SectionStackSection detailsSection = new SectionStackSection();
	    detailsSection.setTitle("Details");
	    detailsSection.setExpanded(true);
	    detailsSection.setItems(detailPane);

	    this.setSections(listSection, detailsSection);
	    
	    // Fetches with no criteria, so the grid asks the source for all of its records.
	    itemList.fetchData();
	   	
	    draw();
	}
	
	public void updateUI(BDataSource dataSource,boolean buttonEditable){
		//set data source
		this.setDataSource(dataSource);
		this.itemList.setDataSource(dataSource);
		
		this.detailPane.setDataSource(dataSource);
		
		//reflush list
		itemList.refreshFields();
		itemList.filterData();
		itemList.fetchData();
		
		itemList.redraw();
		
		//reflush detail
		detailPane.updateUI(dataSource,buttonEditable);
		detailPane.redraw();
	}

	public BDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(BDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public ListGrid getItemList() {
		return itemList;
	}

	public void setItemList(ListGrid itemList) {
		this.itemList = itemList;
	}

	public ItemDetailTabPane getDetailPane() {
		return detailPane;
	}

	public void setDetailPane(ItemDetailTabPane detailPane) {
		this.detailPane = detailPane;
	}
}
