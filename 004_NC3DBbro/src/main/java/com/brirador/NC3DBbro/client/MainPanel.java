/*
 * Builds the whole screen as a horizontal layout: a resizable left SectionStack holding the
 * category tree and the help pane, and a RightSection on the right. At start the right side is
 * bound to the project data source and its list is fetched. Clicking a tree node reads the node's
 * Name attribute and passes it to findItems. findItems maps that name to a DSFactory data source
 * and a flag for editing, hands both to the right side, then redraws.
 */
package com.brirador.NC3DBbro.client;

import com.brirador.NC3DBbro.client.ds.DSFactory;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.tree.events.NodeClickEvent;
import com.smartgwt.client.widgets.tree.events.NodeClickHandler;

/**
 * The Main Layout
 */
public class MainPanel extends HLayout
{
	
	private CategoryTreeGrid navigateTree;
	private RightSection rightStack;

	public MainPanel()
	{

		this.setWidth100();
		this.setHeight100();


		// The click handler relies on the Name attribute set by NC3TreeNode; for example, clicking
		// the Primer node passes "Primer" to findItems.
		navigateTree = new CategoryTreeGrid();
		navigateTree.addNodeClickHandler(new NodeClickHandler()
		{
			@Override
			public void onNodeClick(NodeClickEvent event)
			{
				String categoryName = event.getNode().getAttribute("Name");
				findItems(categoryName);
			}
		});

		SectionStack leftSideLayout = new SectionStack();  // Left Layout, including navigate-tree and help html
		leftSideLayout.setWidth("28%");
		leftSideLayout.setShowResizeBar(true);
		// MULTIPLE lets both sections stay expanded together, so navigation and instructions are
		// visible at the same time.
		leftSideLayout.setVisibilityMode(VisibilityMode.MULTIPLE);
		leftSideLayout.setAnimateSections(true);

		SectionStackSection navigateSection = new SectionStackSection("Navigate");
		navigateSection.setExpanded(true);
		navigateSection.setItems(new Canvas[] { navigateTree });

		SectionStackSection instructionsSection = new SectionStackSection("Instructions");
		instructionsSection.setItems(new Canvas[] { new HelpPane() });
		instructionsSection.setExpanded(true);

		leftSideLayout.setSections(navigateSection, instructionsSection);       // sections

		// The right side starts on the project data source, the tree's first category. Its list is
		// fetched once here, and the false flag matches what a later click on Project passes.
		rightStack	= new RightSection(DSFactory.getDataSource(DSFactory.projectDataSource));
		rightStack.getItemList().fetchData();
		rightStack.updateUI(DSFactory.getDataSource(DSFactory.projectDataSource), false);

		setMembers(new Canvas[] { leftSideLayout, rightStack });

		this.setWidth100();
		this.setHeight100();

		this.draw();
	}

	/**
	 * Maps a category Name to its data source with a fixed flag: false for Project, View and
	 * Molecule, true for every library and item, PrimerOrders and Vendor. A name with no match
	 * changes nothing but still redraws. The name must not be null, because equals is called on
	 * it.
	 */
	public void findItems(String name)
	{
		if (name.equals("Project"))
		{
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.projectDataSource), false);
		}
		else if (name.equals("Adaptor"))
		{
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.adaptorDataSource), true);
		}
		else if (name.equals("View"))
		{
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.viewDataSource), false);
		}
		else if (name.equals("Molecule"))
		{
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.moleculeDataSource), false);
		}
		else if (name.equals("Feature"))
		{
			// Feature likewise gets false.
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.featureDataSource), false);
		}
		else if (name.equals("EnzymeLib"))
		{
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.enzymeLibDataSource), true);
		}
		else if (name.equals("Enzyme"))
		{
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.enzymeDataSource), true);
		}
		else if (name.equals("PrimerLib"))
		{
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.primerLibDataSource), true);
		}
		else if (name.equals("Primer"))
		{
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.primerDataSource), true);
		}
		else if (name.equals("PrimerSetLib"))
		{
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.primerSetLibDataSource), true);
		}
		else if (name.equals("PrimerSet"))
		{
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.primerSetDataSource), true);
		}
		else if (name.equals("AdaptorLib"))
		{
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.adaptorLibDataSource), true);
		}
		else if (name.equals("MotifLib"))
		{
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.motifLibDataSource), true);
		}
		else if (name.equals("Motif"))
		{
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.motifDataSource), true);
		}
		else if (name.equals("PrimerOrders"))
		{
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.primerOrderDataSource), true);
		}
		else if (name.equals("Vendor"))
		{
			rightStack.updateUI(DSFactory.getDataSource(DSFactory.vendorDataSource), true);
		}

		redraw();
	}
}
