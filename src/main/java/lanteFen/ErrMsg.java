/*
 * Builds a fixed-size error dialog showing the message with a Close button, and displays it from
 * the constructor; Close only hides it.
 */
package lanteFen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class ErrMsg extends JDialog {

	private static final long serialVersionUID = 1L;

	public ErrMsg(String message){ // Error Frame, shows itself

		JLabel text = new JLabel(message);
		JButton button = new JButton("Close");

		this.setTitle("Error");
		this.setSize(400, 130);
		// With no layout manager, the setBounds calls below fix each component's position and
		// size.
		this.setLayout(null);
		this.getContentPane().add(text);
		this.getContentPane().add(button);

		text.setBounds(20, 10, 360, 30);
		// The button is centred: 148 + 104 / 2 = 200, half of the 400 px width.
		button.setBounds(148, 50, 104, 25);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ErrMsg.this.setVisible(false);
			}
		}
		);
		this.setVisible(true);
	}
}
