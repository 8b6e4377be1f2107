/*
 * Builds the fixed navigation tree of categories shown in the left pane. Sixteen NC3TreeNode
 * records are linked by parent ID into a Tree, which the grid shows with no header and no visible
 * root. Each node carries a Name attribute, which MainPanel reads on click to pick a data source.
 * Project, View, Molecule and Feature form one chain, each library node holds one item node, and
 * PrimerOrders and Vendor stand alone.
 */
package com.brirador.NC3DBbro.client;

import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.TreeModelType;
import com.smartgwt.client.widgets.events.DrawEvent;
import com.smartgwt.client.widgets.events.DrawHandler;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;

/**
 * The Category List Tree
 */
public class CategoryTreeGrid extends TreeGrid
{
        public CategoryTreeGrid() {
        super();
        setShowHeader(false);
        setLeaveScrollbarGap(false);
        setAnimateFolders(true);
        setSelectionType(SelectionStyle.SINGLE);
        setHeight("70%");

        final Tree tree = new Tree();
        // With the PARENT model the Tree works out the hierarchy from each node's parent-ID
        // attribute, so the nodes can be handed over as one flat array.
        tree.setModelType(TreeModelType.PARENT);

        // These names must match the attributes that NC3TreeNode sets, NC3ID and parent, or no
        // node would link to its parent.
        tree.setIdField("NC3ID");
        tree.setParentIdField("parent");

        tree.setShowRoot(false);

        // The arguments are ID, parent ID and display Name. Top-level categories use "root" as
        // parent, and children name their parent's ID: for example View has parent Project, and
        // Molecule has parent View.
        final NC3TreeNode projectNode = new NC3TreeNode("Project","root","Project");
        final NC3TreeNode viewNode = new NC3TreeNode("View","Project","View");
        final NC3TreeNode moleculeNode = new NC3TreeNode("Molecule","View","Molecule");
        final  NC3TreeNode featureNode = new NC3TreeNode("Feature","Molecule","Feature");
        final NC3TreeNode enzymeLibNode = new NC3TreeNode("EnzymeLib","root","EnzymeLib");
        final NC3TreeNode enzymeNode = new NC3TreeNode("Enzyme","EnzymeLib","Enzyme");
        final NC3TreeNode primerLibNode = new NC3TreeNode("PrimerLib","root","PrimerLib");
        final NC3TreeNode primerNode = new NC3TreeNode("Primer","PrimerLib","Primer");
        final NC3TreeNode primerSetLibNode = new NC3TreeNode("PrimerSetLib","root","PrimerSetLib");
        final NC3TreeNode primerSetNode = new NC3TreeNode("PrimerSet","PrimerSetLib","PrimerSet");
        final NC3TreeNode adaptorLibNode = new NC3TreeNode("AdaptorLib","root","AdaptorLib");
        final NC3TreeNode adaptorNode = new NC3TreeNode("Adaptor","AdaptorLib","Adaptor");
        final NC3TreeNode motifLibNode = new NC3TreeNode("MotifLib","root","MotifLib");
        final NC3TreeNode motifNode = new NC3TreeNode("Motif","MotifLib","Motif");
        final NC3TreeNode primerOrdersNode = new NC3TreeNode("PrimerOrders","root","PrimerOrders");
        final NC3TreeNode vendorNode = new NC3TreeNode("Vendor","root","Vendor");

          tree.setData(new TreeNode[] { projectNode,
                viewNode,moleculeNode,featureNode,
                enzymeLibNode,enzymeNode,
                primerLibNode, primerNode,
                primerSetLibNode, primerSetNode,
                adaptorLibNode, adaptorNode,
                motifLibNode,
                motifNode,
                primerOrdersNode,vendorNode
            });


        // Once the grid is drawn, all folders are opened, so every category is visible without
        // clicking, even Feature below Project, View and Molecule.
        this.addDrawHandler(new DrawHandler() {
            @Override
            public void onDraw(DrawEvent event) {
                tree.openAll();
            }
        });
        // The tree is set before draw(), so the draw handler finds the nodes already loaded when
        // it opens them.
        this.setData(tree);
        this.draw();
    }

}
