/*
 * Shows the record selected in a shared ListGrid in two tabs: a read-only DetailViewer, and an
 * edit form with Save, Clear, Fetch and Delete buttons that act on that grid. updateUI rebinds the
 * pane, form and viewer to one data source, sets whether the buttons and grid may edit, and
 * rebuilds the toolbar. Parent-type sources (project, view, molecule, feature and the five
 * libraries) get a single show-children button instead of the edit buttons. That button sends the
 * form's id over RPC, reads back child ids, switches the grid to the child data source and fetches
 * only those ids. updateDetails refreshes whichever tab is showing from the grid's current
 * selection.
 */
package com.brirador.NC3DBbro.client;

import com.google.gwt.user.client.Window;
import com.brirador.NC3DBbro.client.ds.BDataSource;
import com.brirador.NC3DBbro.client.ds.DSFactory;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.rpc.RPCCallback;
import com.smartgwt.client.rpc.RPCManager;
import com.smartgwt.client.rpc.RPCRequest;
import com.smartgwt.client.rpc.RPCResponse;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.KeyDownEvent;
import com.smartgwt.client.widgets.events.KeyDownHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.events.ItemChangedEvent;
import com.smartgwt.client.widgets.form.events.ItemChangedHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.VStack;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.viewer.DetailViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TabSet for the details viewer & editor for item selected from the ItemList
 */
public class ItemDetailTabPane extends TabSet
{
	/**
	 * The grid is the one passed in by the caller, so setDataSource or fetchData called on it here
	 * changes what that list shows.
	 */
	public DetailViewer itemViewer;
	public DynamicForm	editorForm;
	public ListGrid	itemListGrid;

	public BDataSource	dataSource;

	RightSection	fatherSection;

	private IButton saveBtn,clearBtn,fetchBtn,deleteBtn;

	/**
	 * Holds the ids parsed from the latest show-children reply. Each reply overwrites them, and
	 * they are used only to build that reply's criteria.
	 */
	private Integer[] childIDs;
	/**
	 * Created with an empty title. updateToolbar gives it a title that matches the current parent
	 * data source before adding it to the toolbar.
	 */
	private IButton	showChildBtn	= new IButton("");

	ToolStrip toolbar;

	/**
	 * Stores the owning RightSection before init builds the tabs.
	 */
	public ItemDetailTabPane(BDataSource datasource, ListGrid listGrid, RightSection rs)
	{
		super();
		fatherSection = rs;
		init(datasource, listGrid);

	}

	/**
	 * Called by the constructor. Builds both tabs around the given data source and grid, and
	 * creates every button except showChildBtn, which is made at field initialisation.
	 */
	public void init(BDataSource datasource, ListGrid listGrid)
	{
		dataSource = datasource;
		itemListGrid = listGrid;

		// viewer tab
		Tab viewTab = new Tab("View");
		viewTab.setIcon("silk/application_form.png");
		itemViewer = new DetailViewer();
		itemViewer.setDataSource(datasource);
		itemViewer.setWidth100();
		itemViewer.setMargin(25);
		itemViewer.setEmptyMessage("Select an item to view its details");

		viewTab.setPane(itemViewer);

		// editor tab
		Tab editTab = new Tab("Edit");
		editTab.setIcon("silk/icon_edit.png");

		// The form comes from the data source's own getEditForm; the lines below only set its
		// layout, with four columns and 25px margins.
		editorForm = datasource.getEditForm(datasource);
		editorForm.setWidth(650);
		editorForm.setMargin(25);
		editorForm.setNumCols(4);
		editorForm.setCellPadding(5);
		editorForm.setAutoFocus(false);
		editorForm.setUseAllDataSourceFields(true);    // use all the fields of the datasource

		// whenever there is any changes in the form, enable the save button
		editorForm.addKeyDownHandler(new KeyDownHandler()
		{

			// Two handlers enable Save. Key presses catch typing as it happens, and item-changed
			// also covers values set without the keyboard.
			public void onKeyDown(KeyDownEvent event) {
				saveBtn.enable();
			}
		});

                // whenever there is any changes in the form, enable the save button
                editorForm.addItemChangedHandler(new ItemChangedHandler()
                {

                        @Override
                        public void onItemChanged(ItemChangedEvent event)
                        {
                                saveBtn.enable();
                        }
                });


		toolbar = new ToolStrip();
		toolbar.setLayoutAlign(Alignment.CENTER);
		toolbar.setMembersMargin(10);
		toolbar.setHeight(22);
		toolbar.setAutoWidth();

		saveBtn = new IButton("Save");
		saveBtn.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{

				// validate() marks field errors on the form first. The form is cleared and Save
				// disabled only when no errors remain, so a rejected entry stays visible for
				// correcting.
				editorForm.validate();
				editorForm.saveData();

				if (!editorForm.hasErrors())
				{
					editorForm.clearValues();
					saveBtn.disable();
				}

			}
		});

		toolbar.addMember(saveBtn);


		clearBtn = new IButton("Clear");
		clearBtn.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				editorForm.clearValues();
			}
		});

		toolbar.addMember(clearBtn);


		fetchBtn = new IButton("Fetch");
		fetchBtn.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Loads into the grid the records whose id equals the id now in the form; for
				// example, form id 12 shows the record with id 12.
				Criteria c = new Criteria("id", editorForm.getValueAsString("id"));
				itemListGrid.fetchData(c);
			}
		});

		toolbar.addMember(fetchBtn);

		deleteBtn = new IButton("Delete");
		deleteBtn.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				ListGridRecord record = itemListGrid.getSelectedRecord();
						// removeSelectedData removes the selected rows through the grid's data
						// source. Deselecting afterwards leaves no selection for the detail tabs
						// to show.
						itemListGrid.removeSelectedData();             // remove from the list
				itemListGrid.deselectAllRecords();
			}
		});

		toolbar.addMember(deleteBtn);


                // Drills down from the record in the form to its children. Only the parent sources
                // listed in updateToolbar put this button on the toolbar.
                showChildBtn.addClickHandler(new ClickHandler()
                {

                        @Override
                        public void onClick(ClickEvent event)
                        {

                                String 	strPID	= editorForm.getValueAsString("id");

							// With no id in the form, nothing is sent and the user is asked to
							// select a record.
							if(strPID==null || "".equals(strPID))
							{
								Window.alert("Please select one record");
								return;	
							}	
														
							String 	key			= editorForm.getDataSource().getID();
							String	id			= editorForm.getDataSource().getID();
                                
                                // The request sets no URL of its own, so it goes to the action URL
                                // that DatabaseBrowser sets on RPCManager at module load.
                                RPCRequest request = new RPCRequest();
                                Map params = new HashMap();
                                // The parent ID is keyed by the current datasource ID, e.g.
                                // project=12. It goes as a form parameter: this edition sends
                                // no request data to a server of one's own.
                                params.put(key, strPID);

                                request.setParams(params);
                                // The reply is handled asynchronously: everything in execute runs
                                // only once the response arrives.
                                RPCManager.sendRequest(request,new RPCCallback()
                                {
                                        public void execute(RPCResponse response, Object rawData, RPCRequest request)
                                        {

                                        	// When the reply is missing, the user is told there is
                                        	// no match, and the grid keeps its current source and
                                        	// records.
                                        	if(rawData==null || rawData.equals("foo") || rawData.toString()==null)
                                        	{
		                     						Window.alert("There is no matched record");
		                     					return;
                                        	}


                                                // child ids come as one string separated by '='
                                                String[] strChildIDs = rawData.toString().split("=");
                                                // For a reply of "3=7=9" this gives [3, 7, 9]. A
                                                // non-numeric piece makes Integer.parseInt throw
                                                // NumberFormatException, which ends the callback
                                                // before the grid changes.
                                                int size = strChildIDs.length;
                                                childIDs=new Integer[size];
                                                for(int i=0;i<size;i++)
                                                {
                                                        System.out.println("strChildIDs[i]---"+strChildIDs[i]);
                                                        childIDs[i]=Integer.parseInt(strChildIDs[i]);
                                                }

                                                 // One criterion with an array of values, so the
                                                 // fetch matches records whose id is any of the
                                                 // listed children.
                                                 Criteria c = new Criteria();
                                           			c.addCriteria("id", childIDs);

                                                BDataSource ds = null;

                                                // The child source follows from the parent's ID:
                                                // project gives view, view gives molecule, molecule
                                                // gives feature, feature gives featureQualifier, and
                                                // each library gives its items (enzymeLib gives
                                                // enzyme). Any other ID shows an alert and stops.
                                                if(editorForm.getDataSource().getID().equals("project")){
                                                	ds	= DSFactory.getDataSource(DSFactory.viewDataSource);
                                                }else if( editorForm.getDataSource().getID().equals("view")){
                                                	ds	= DSFactory.getDataSource(DSFactory.moleculeDataSource);
                                                }else if( editorForm.getDataSource().getID().equals("molecule")){
                                                	ds	= DSFactory.getDataSource(DSFactory.featureDataSource);
                                                }else if( editorForm.getDataSource().getID().equals("feature")){
                                                	ds	= DSFactory.getDataSource(DSFactory.featureQualifierDataSource);
                                                }else if( editorForm.getDataSource().getID().equals("enzymeLib")){
                                                	ds	= DSFactory.getDataSource(DSFactory.enzymeDataSource);
                                                }else if( editorForm.getDataSource().getID().equals("primerLib")){
                                                	ds	= DSFactory.getDataSource(DSFactory.primerDataSource);
                                                }else if( editorForm.getDataSource().getID().equals("primerSetLib")){
                                                	ds	= DSFactory.getDataSource(DSFactory.primerSetDataSource);
                                                }else if( editorForm.getDataSource().getID().equals("adaptorLib")){
                                                	ds	= DSFactory.getDataSource(DSFactory.adaptorDataSource);
                                                }else if( editorForm.getDataSource().getID().equals("motifLib")){
                                                	ds	= DSFactory.getDataSource(DSFactory.motifDataSource);
                                                }
                                                else{
                                                	Window.alert("please select one item");
                                                	return;
                                                }
                                              // The grid and tabs are switched to the child source
                                              // before fetching, so the criteria run against child
                                              // records rather than the parent source.
                                              itemListGrid.setDataSource(ds);
                                               // Passing false disables the edit buttons and grid
                                               // editing, and the toolbar then follows the child
                                               // ID. After project, the view source shows one
                                               // button titled show molecules; after enzymeLib, the
                                               // enzyme source gets the four edit buttons,
                                               // disabled.
                                               updateUI(ds,false);
                                              itemListGrid.fetchData(c);
                                              		itemListGrid.redraw();

                                        }
                                });

                        }
                });


		VStack vlayout= new VStack();
		vlayout.addMember(editorForm);
		vlayout.addMember(toolbar);
		editTab.setPane(vlayout);


		// View is tab 0 and Edit is tab 1, and updateDetails relies on this order.
		setTabs(viewTab, editTab);
	}

	/**
	 * After selection some detail-info has to be changed
	 */
	public void updateDetails()
	{
		// Tab 0 shows the grid's selection in the viewer. Any other tab loads the selected record
		// into the form for editing.
		ListGridRecord selectedRecord = itemListGrid.getSelectedRecord();

		int selectedTab = this.getSelectedTabNumber();

		if (selectedTab == 0)    // view tab
		{
			itemViewer.viewSelectedData(itemListGrid);
		} else
		{
			editorForm.editRecord(selectedRecord);
		}

	}

	/**
	 * Rebinds the pane, form and viewer to one data source, sets editing, then rebuilds the
	 * toolbar. The dataSource field must be set first, because updateToolbar reads it to choose
	 * the buttons. True enables the four edit buttons and grid editing; false disables both.
	 */
	public void updateUI(BDataSource dataSource, boolean buttonEditable)
	{
		setDataSource(dataSource);

		editorForm.setDataSource(dataSource);
		itemViewer.setDataSource(dataSource);

		if (buttonEditable)
		{
			enableButtons();
			itemListGrid.setCanEdit(true);
		}else{
			disableButtons();
			itemListGrid.setCanEdit(false);
		}


		// different buttons for different libraries
		updateToolbar(toolbar);

		redraw();
	}

	/**
	 * These two methods touch only the four edit buttons; showChildBtn is never disabled here.
	 */
	public void disableButtons() {
		saveBtn.disable();
		clearBtn.disable();
		fetchBtn.disable();
		deleteBtn.disable();

	}
	public void enableButtons() {
		saveBtn.enable();
		clearBtn.enable();
		fetchBtn.enable();
		deleteBtn.enable();

	}
	/**
	 * Rebuilds the toolbar by data source ID. A parent source gets only the show-children button;
	 * any other source gets Save, Clear, Fetch and Delete, in that order. For example, "primerLib"
	 * gives one button titled show primers, while "primer" gives the four buttons. The ID is read
	 * from the dataSource field, not from the toolbar argument.
	 */
	public void updateToolbar(ToolStrip toolbar) {

		List<String> IDList = new ArrayList<String>();
		IDList.add("project");
		IDList.add("view");
		IDList.add("molecule");
		IDList.add("feature");
		IDList.add("enzymeLib");
		IDList.add("primerLib");
		IDList.add("primerSetLib");
		IDList.add("adaptorLib");
		IDList.add("motifLib");

		if(	IDList.contains(dataSource.getID())){
			// Clearing all members first means the same button is never added twice when a source
			// of the same kind is chosen again.
			toolbar.removeMembers(toolbar.getMembers());

			if("project".equals(dataSource.getID())){
				showChildBtn.setTitle("show views");
			}else if("view".equals(dataSource.getID())){
				showChildBtn.setTitle("show molecules");
			}else if("molecule".equals(dataSource.getID())){
				showChildBtn.setTitle("show features");
			}else if("feature".equals(dataSource.getID())){
				showChildBtn.setTitle("featureNotes");
			}else if("enzymeLib".equals(dataSource.getID())){
				showChildBtn.setTitle("show enzymes");
			}else if("primerLib".equals(dataSource.getID())){
				showChildBtn.setTitle("show primers");
			}else if("primerSetLib".equals(dataSource.getID())){
				showChildBtn.setTitle("show primerSets");
			}else if("adaptorLib".equals(dataSource.getID())){
				showChildBtn.setTitle("show adapters");
			}else if("motifLib".equals(dataSource.getID())){
				showChildBtn.setTitle("show motifs");
			}

		toolbar.addMember(showChildBtn);
		toolbar.redraw();

		}else{

			// The edit buttons are re-added after clearing, so they return when a parent source
			// had replaced them with the show-children button.
			toolbar.removeMembers(toolbar.getMembers());
			toolbar.addMember(saveBtn);
			toolbar.addMember(clearBtn);
			toolbar.addMember(fetchBtn);
			toolbar.addMember(deleteBtn);
			toolbar.redraw();

		}

	}



	/**
	 * setDataSource changes only this field. The form, viewer and grid are rebound only through
	 * updateUI.
	 */
	public BDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(BDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public ListGrid getItemListGrid() {
		return itemListGrid;
	}

	public void setItemListGrid(ListGrid itemListGrid) {
		this.itemListGrid = itemListGrid;
	}

	public DynamicForm getEditorForm() {
		return editorForm;
	}

	public void setEditorForm(DynamicForm editorForm) {
		this.editorForm = editorForm;
	}



}
