/*
 * Tree node holding the three attributes the category tree works from: NC3ID and parent, which
 * link nodes together, and Name, which MainPanel reads on click.
 */
package com.brirador.NC3DBbro.client;

import com.smartgwt.client.widgets.tree.TreeNode;

/**
 * The nodes(categories) in the Tree
 */
class NC3TreeNode extends TreeNode
{
	public NC3TreeNode(String ID, String parent, String name)
	{
		super();
		setNC3Id(ID);
		setReportsTo(parent);
		setName(name);

	}

	public void setNC3Id(String value) {
		setAttribute("NC3ID", value);
	}

	public void setReportsTo(String value) {
		setAttribute("parent", value);
	}

	public void setName(String name){
		setAttribute("Name", name);
	}
}
