/*
 * Builds a fixed-size about dialog with a read-only HTML pane showing an image, a name and version
 * text, and a Close button that hides the dialog.
 */
package lanteFen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;

public class Info extends JDialog {

	private static final long serialVersionUID = 1L;

	public Info(){ // Info Frame

		JEditorPane text = new JEditorPane();
		JButton button = new JButton("Close");

		this.setSize(400, 300);
		this.setLayout(null);
		this.getContentPane().add(text);
		this.getContentPane().add(button);
		
		text.setEditable(false);
		text.setContentType("text/html");
		text.setBounds(40, 5, 320, 200);
		// The image is found as a classpath resource and its URL string is put into the HTML, so
		// the pane loads it from wherever that resource lives.
		URL world = this.getClass().getResource("/img/world.gif");
		
		text.setText("<br><center><img src='"+world.toString()+"'><h2>lanteFen</h2><br><font color='gray'>"
				+" v0.3<br>"
				+"made by Alex Sample</font></center>");

		button.setBounds(148, 230, 104, 25);
		button.setVisible(true);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only hides the dialog, so the same instance can be shown again later.
				Info.this.setVisible(false);
			}
		}
		);
	}
}
