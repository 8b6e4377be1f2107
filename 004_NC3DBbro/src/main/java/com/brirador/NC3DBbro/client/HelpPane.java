/*
 * Shows the help page data/dbbro_helpText.html in a bordered, padded pane that scrolls when the
 * text overflows. MainPanel places it under Instructions.
 */
package com.brirador.NC3DBbro.client;

import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.widgets.HTMLPane;

/**
 * Instructions help html
 */
public class HelpPane extends HTMLPane
{
        public HelpPane() {
                super();
                this.setOverflow(Overflow.AUTO);
                this.setStyleName("defaultBorder");
                this.setContentsURL("data/dbbro_helpText.html");
                this.setPadding(10);
        }


}
