package lanteFen;

import javax.swing.text.html.HTMLEditorKit;

public class HtmlRenderer extends HTMLEditorKit { // Editor kit of the page view
	private static final long serialVersionUID = 1L;
}
